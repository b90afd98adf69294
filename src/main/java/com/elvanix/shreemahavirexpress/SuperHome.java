/*
 * AWB tracking entry screen for the super-user area. Both the keyboard action and the button check
 * connectivity first, then run callFunction. callFunction rejects numbers shorter than 12
 * characters after trimming. Otherwise it hides the keyboard and replaces the super content frame
 * with HoDocTrackFull, passing the number under "AwbNo" and retitling the shared toolbar.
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

public class SuperHome extends Fragment {
    Button btnNo;
    EditText edtNo;
    View myView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.super_home, container, false);
        final AppCommon obj = new AppCommon();
        edtNo = (EditText) myView.findViewById(R.id.DboyHomeAWBNo);
        btnNo = (Button) myView.findViewById(R.id.DboyHomeBtnTracking);

        edtNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The returned value tells the editor whether the action was consumed. It stays
                // false when offline or when the number is rejected, so the default IME handling
                // still runs.
                Boolean handle = false;
                if (obj.isConnected(getActivity())) handle = callFunction();
                else Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_LONG).show();
                return handle;
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (obj.isConnected(getActivity())) callFunction();
                else Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_LONG).show();
            }
        });
        return myView;
    }

    public Boolean callFunction() {
        Boolean handle = false;
        try {
            // Both branches set the same error: trimmed length 0 is rejected, and so is a length
            // of 1 to 11 such as "12345". Twelve or more characters pass.
            if (edtNo.getText().toString().trim().length() == 0) {
                edtNo.setError("Enter Valid AWB No.");
            } else if (edtNo.getText().toString().trim().length() < 12) {
                edtNo.setError("Enter Valid AWB No.");
            } else {

                edtNo.setError(null);
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Uses the focused view's window token to close the soft keyboard before switching
                // screens.
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                Bundle bundle = new Bundle();
                // The untrimmed text is passed on, so surrounding spaces reach HoDocTrackFull.
                bundle.putString("AwbNo", edtNo.getText().toString());
                HoDocTrackFull obj = new HoDocTrackFull();
                obj.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.super_content_frame, obj).commit();
                SuperIndex.toolbar.setTitle("AWB TRACKING");
                // Set to true only after the transaction is committed and the title is set; an
                // exception leaves it false.
                handle = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handle;
    }
}
