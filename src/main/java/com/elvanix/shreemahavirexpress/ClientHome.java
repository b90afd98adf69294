/*
 * Takes an AWB number and opens its tracking view. The keyboard action and the tracking button
 * both check connectivity first and then call callFunction. callFunction validates the number,
 * hides the keyboard and passes the number as "AwbNo" to DispTrackingData. That fragment replaces
 * the client content frame and the toolbar title changes.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ClientHome  extends Fragment {
	View myView;
	EditText edtNo;
	Button btnNo;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myView= inflater.inflate(R.layout.client_home, container, false);
		final AppCommon obj=new AppCommon();
		edtNo=(EditText)myView.findViewById(R.id.HomeAWBNo);
		btnNo=(Button)myView.findViewById(R.id.HomeBtnTracking);

		//Keypad ENter Button
		edtNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			// The keyboard action counts as handled only when callFunction opens the tracking
			// view; with no network it returns false after the toast.
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (obj.isConnected(getActivity())) {
					handled = callFunction();
				}else{
					Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_LONG).show();
				}
				return handled;
			}
		});

		//Button Tracking Click
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (obj.isConnected(getActivity())) {
					callFunction();
				}else{
					Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_LONG).show();
				}
			}
		});
		return myView;
	}
	public Boolean callFunction(){
		Boolean b;
		try{
			// Empty and short input get the same error; e.g. an 11-character number is rejected
			// because at least 12 characters are required after trimming.
			if(edtNo.getText().toString().trim().length()==0){
				edtNo.setError("Enter Valid AWB No.");
				b=false;
			}else if(edtNo.getText().toString().trim().length()<12) {
				edtNo.setError("Enter Valid AWB No.");
				b=false;
			}else{
				edtNo.setError(null);
				InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				Bundle bundle=new Bundle();
				// Length is checked on the trimmed text, but the untrimmed text is what gets
				// passed on.
				bundle.putString("AwbNo",edtNo.getText().toString());
				DispTrackingData obj=new DispTrackingData();
				obj.setArguments(bundle);
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction().replace(R.id.client_content_frame, obj).commit();
				// ClientIndex.toolbar is a static field, so the title is set directly on the
				// hosting activity's toolbar.
				ClientIndex.toolbar.setTitle("AWB TRACKING");
				b=true;
			}
		}catch(Exception ex){
			// Any exception during navigation, such as having no focused view when hiding the
			// keyboard, yields false.
			b=false;
			ex.printStackTrace();
		}
		return b;
	}
}
