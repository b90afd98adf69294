/*
 * Lets the delivery user type an AWB number and open its tracking view. The keyboard's editor
 * action and the tracking button both first check connectivity through AppCommon and show a toast
 * when offline. Otherwise they call callFunction, which checks the length, hides the keyboard,
 * replaces the content frame with DocTrackFull holding the number under "AwbNo", and retitles the
 * static DboyIndex toolbar.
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

public class DboyHome extends Fragment {
    View myView;
    EditText edtNo;
    Button btnNo;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         myView =inflater.inflate(R.layout.dboy_home, container, false);

        final AppCommon obj = new AppCommon();
        edtNo = (EditText) myView.findViewById(R.id.DboyHomeAWBNo);
        btnNo = (Button) myView.findViewById(R.id.DboyHomeBtnTracking);

        // Returning true consumes the editor action. A false return, after failed validation or
        // with no network, lets the default handling run.
        edtNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean b;
                if(obj.isConnected(getActivity()))
                {
                    b = callFunction();
                }
                else{
                    b=false;
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_LONG).show();
                }
                return b;
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(obj.isConnected(getActivity())) {
                    callFunction();
                }
                else{
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_LONG).show();
                }
            }
        });

        return myView;
    }

    public Boolean callFunction(){
        try{
            // Any trimmed input shorter than 12 characters is rejected: "12345678901" (11) fails,
            // and a 12-character number passes. The number passed on is the untrimmed text.
            if(edtNo.getText().toString().trim().length()==0 || edtNo.getText().toString().trim().length()<12) {
                edtNo.setError("Enter Valid AWB No.");
                return false;
            }else{
                edtNo.setError(null);
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus can be null. The resulting exception lands in the catch, so no
                // navigation happens and false is returned.
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                Bundle bundle = new Bundle();
                bundle.putString("AwbNo", edtNo.getText().toString());
                DocTrackFull obj = new DocTrackFull();
                obj.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.dboy_content_frame,obj).commit();
                DboyIndex.toolbar.setTitle("AWB TRACKING");
                return true;
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
    }
}
