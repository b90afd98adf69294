/*
 * Lets the user enter an AWB number and open its tracking screen, either from the keyboard's
 * editor action or from the tracking button. Both paths first check connectivity through
 * AppCommon.isConnected and show a network-error toast when offline. Otherwise they call
 * callFunction, which validates the number, hides the keyboard and swaps a RoDockTrackFull
 * fragment into the host's ro_content_frame, passing the number as an argument. It then retitles
 * the static ROIndex.toolbar, so it relies on ROIndex having set that toolbar up.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ROHome extends Fragment {
    /* RO Home */
    View myView;
    EditText edtNo;
    Button btnNo;

    public ROHome() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.ro_home, container, false);
        // A fresh AppCommon instance is used here only for the connectivity check, not the
        // application-wide session object.
        final AppCommon appCommon = new AppCommon();
        edtNo = (EditText) myView.findViewById(R.id.ROAWBNo);
        btnNo = (Button) myView.findViewById(R.id.ROBtnTracking);

        edtNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ischeck = false;
                if (appCommon.isConnected(getActivity())) {
                    ischeck = callFunction();
                } else {
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_LONG).show();
                }
                // Returning true tells the TextView the editor action was consumed; when offline
                // or when validation fails, false lets the default action handling run.
                return ischeck;
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appCommon.isConnected(getActivity())) {
                    callFunction();
                } else {
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_LONG).show();
                }
            }
        });
        return myView;
    }

    /*** Validates the AWB No. and opens the tracking screen ***/
    public Boolean callFunction() {
        boolean ischeck = false;
        try {
            // A trimmed length under 12 is rejected, so "12345678901" (11 characters) shows the
            // error, while " 123456789012 " (12 after trimming) passes.
            if (edtNo.getText().toString().trim().length() == 0 || edtNo.getText().toString().trim().length() < 12) {
                edtNo.setError("Enter Valid AWB No.");
                ischeck = false;
            } else {
                edtNo.setError(null);
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                Bundle args = new Bundle();
                // The untrimmed text is passed under the key "AwbNo", so any surrounding spaces
                // reach RoDockTrackFull.
                args.putString("AwbNo", edtNo.getText().toString());
                RoDockTrackFull roDockTrackFull = new RoDockTrackFull();
                roDockTrackFull.setArguments(args);
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.ro_content_frame,
                        roDockTrackFull).commit();
                ROIndex.toolbar.setTitle("AWB TRACKING");
                ischeck = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            ischeck = false;
        }
        return ischeck;
    }
}
