/*
 * Takes an AWB number from the user and opens the tracking screen for it. Both the keyboard action
 * and the button first check connectivity through AppCommon. Then callFunction validates the
 * input, hides the keyboard and replaces content_frame with a DispTrackingData fragment that
 * receives the number.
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

public class Home extends Fragment {

    View myView;
    EditText edtNo;
    Button btnNo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.home, container, false);

        final AppCommon obj = new AppCommon();

        edtNo = (EditText) myView.findViewById(R.id.HomeAWBNo);
        btnNo = (Button) myView.findViewById(R.id.HomeBtnTracking);

        edtNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Returning callFunction's result marks the action as handled only when navigation
                // happened; otherwise the editor's default handling still runs.
                if (obj.isConnected(getActivity())) {
                    handled = callFunction();
                } else {
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_LONG).show();
                }
                return handled;
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (obj.isConnected(getActivity())) {
                    callFunction();
                } else {
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_LONG).show();
                }
            }
        });
        return myView;
    }

    public Boolean callFunction() {
        try {
            // The trimmed input must be at least 12 characters; "12345" fails, and an error is
            // shown on the field.
            if (edtNo.getText().toString().trim().length() == 0 || edtNo.getText().toString().trim().length() < 12) {
                edtNo.setError("Enter Valid AWB No.");
                return false;
            }
            edtNo.setError(null);
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            Bundle bundle = new Bundle();
            // The untrimmed text is passed, so any surrounding spaces reach DispTrackingData under
            // the AwbNo key.
            bundle.putString("AwbNo", edtNo.getText().toString());

            DispTrackingData obj = new DispTrackingData();
            obj.setArguments(bundle);
            FragmentManager fragmentManager = getFragmentManager();
            // The transaction is not added to the back stack.
            fragmentManager.beginTransaction().replace(R.id.content_frame, obj).commit();
            MainActivity.toolbar.setTitle("AWB TRACKING");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
