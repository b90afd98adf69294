/*
 * Start screen for the branch manager. Both the keyboard's editor action on the AWB number field
 * and the tracking button check connectivity, then go through callFunction. When the trimmed
 * number has at least 12 characters, callFunction opens DocTrackFull in the activity's content
 * frame, passing the entered text as the "AwbNo" argument. The editor action reports the event as
 * handled only when that navigation took place.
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

public class BranchMgrHome extends Fragment {
    View myView;
    EditText edtNo;
    Button btnNo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        myView = inflater.inflate(R.layout.branchmgr_home, container, false);
        final AppCommon obj=new AppCommon();
        edtNo = (EditText) myView.findViewById(R.id.edt_br_AWBNo);
        btnNo = (Button) myView.findViewById(R.id.btn_br_Tracking);

        edtNo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled;
                // The return value tells the keyboard whether the action was consumed; false lets
                // default handling run when the device is offline or the input is rejected.
                if (obj.isConnected((getActivity())))
                {
                    handled = callFunction();
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_LONG).show();
                    handled = false;
                }
                return handled;
            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (obj.isConnected((getActivity())))
                {
                    callFunction();
                }
                else
                {
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_LONG).show();
                }
            }
        });


        return myView;
    }

    /**
     * Returns true only after the fragment replacement is committed. Short input sets an error on
     * the field and returns false, and any exception is printed and also gives false.
     */
    public Boolean callFunction()
    {
        Boolean result=false;
        try
        {
            // Any trimmed length below 12, including empty, is rejected: 11 characters shows the
            // error, and 12 passes.
            if((edtNo.getText().toString().trim().length()==0)||(edtNo.getText().toString().trim().length()<12))
            {
                edtNo.setError("Enter Valid AWB No.");
            }
            else
            {
                edtNo.setError(null);
                InputMethodManager inputManager1 = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before leaving; if getCurrentFocus returns null, the
                // exception goes to the catch and no navigation happens.
                inputManager1.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Initialize the Bundle
                Bundle bundle = new Bundle();
                // The untrimmed text is what DocTrackFull receives.
                bundle.putString("AwbNo", edtNo.getText().toString());

                // Initialize the DocTrackFull Fragment
                DocTrackFull obj = new DocTrackFull();
                obj.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                // Replaces the frame owned by BranchMgrIndex without adding to the back stack; the
                // activity's onBackPressed handles going back instead.
                fragmentManager.beginTransaction()
                        .replace(R.id.branchmgr_content_frame, obj)
                        .commit();
                // Sets the title through the activity's static toolbar; onBackPressed reads the
                // title to decide whether to return home.
                BranchMgrIndex.toolbar.setTitle("AWB TRACKING");
                result=true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
