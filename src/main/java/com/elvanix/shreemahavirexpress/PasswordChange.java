/*
 * Changes the signed-in user's password. The typed old password is checked against the password
 * cached in the application object. The new password and the user's entry id are then sent to the
 * ChangePassword web service on a background thread. The XML reply's message is shown as a toast.
 * A non-empty message also updates the cached password and, for delivery designations, the local
 * database copy, and clears the form on the UI thread. The update button or the keyboard action on
 * the new-password field starts this flow; the reset button clears both fields, and the check box
 * shows or masks the new password.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class PasswordChange extends Fragment {

    View myView;
    Button btnUpdatePass, btnReset;
    EditText edtOldPass, edtNewPass;
    /**
     * Entry id of the signed-in user, read from the application object when the view is created
     * and sent with every change request.
     */
    Integer intEntryid = 0;
    CheckBox chkShowPass;

    /**
     * Cached current password that the old-password field is checked against. It is replaced after
     * a successful change, so a second change in the same view is checked against the new
     * password.
     */
    String Oldpass = "";
    /**
     * Written on the worker thread and read by the toast runnable. When the reply has no non-null
     * rows it keeps its previous value, which starts empty.
     */
    String strMsg = "";

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_password_change,container, false);
        btnUpdatePass = (Button) myView.findViewById(R.id.btnUpdatePass);
        btnReset = (Button) myView.findViewById(R.id.btnReset);
        edtOldPass = (EditText) myView.findViewById(R.id.edtOldPassword);
        edtNewPass = (EditText) myView.findViewById(R.id.edtNewPassword);
        chkShowPass = (CheckBox) myView.findViewById(R.id.chkChangeShowPass);
        // The application context is cast to AppCommon, which holds the session values; this same
        // object does the connectivity check in the button handler.
        final AppCommon tmpobjAppCommon = ((AppCommon) (getActivity().getApplicationContext()));
        intEntryid = tmpobjAppCommon.getIntEntryId();
        Oldpass = tmpobjAppCommon.getStrPassword();

        btnUpdatePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When offline the click is ignored without a message, because ChagePassword,
                // which would show the network toast, is never reached.
                if (tmpobjAppCommon.isConnected(getActivity())) {
                    ChagePassword();
                }
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInputs();
            }
        });

        edtNewPass.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action on the new-password field submits, and the action is always
                // consumed whatever ChagePassword returns.
                ChagePassword();
                return true;
            }
        });

        chkShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the new-password field is toggled; a null transformation shows its text in
                // plain form.
                if (isChecked) {
                    edtNewPass.setTransformationMethod(null);
                } else {
                    edtNewPass.setTransformationMethod(new PasswordTransformationMethod());
                }
            }
        });

        return myView;
    }

    /**
     * Returns true once the request thread is started, not when the change succeeds. Returns false
     * when offline or when validation fails. The checks run in order: empty old password, empty
     * new password, then the old password against Oldpass, and the first failure shows its toast.
     */
    public boolean ChagePassword() {
        AppCommon objAppCommon = new AppCommon();
        if (objAppCommon.isConnected(getActivity())) {
            //Validate Filled data
            if (edtOldPass.getText().toString().trim().length() == 0) {
                Toast.makeText(getActivity(), "Enter Old Password",
                        Toast.LENGTH_SHORT).show();
            } else if (edtNewPass.getText().toString().trim().length() == 0) {
                Toast.makeText(getActivity(), "Enter New Password",
                        Toast.LENGTH_SHORT).show();
            } else if (!edtOldPass.getText().toString()
                    .equalsIgnoreCase(Oldpass)) {
                // The comparison ignores case and uses untrimmed text, so "Secret" matches a
                // cached "secret" but "secret " does not.
                Toast.makeText(
                        getActivity(),
                        "Old Password does not match",
                        Toast.LENGTH_SHORT).show();
            } else {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // The last argument makes this dialog non-cancelable; the worker's finally closes
                // it on every path.
                final ProgressDialog Loading = ProgressDialog.show(
                        getActivity(), "Please Wait ... ",
                        "Changing Your Password...", true, false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The untrimmed new password and the entry id are sent as
                            // paramPassword and paramEntryId.
                            String paramName[] = {"paramPassword", "paramEntryId" };
                            String paramValue[] = {edtNewPass.getText().toString(),
                                    intEntryid.toString()};

                            CallSoap objCallSoap = new CallSoap();
                            String xmlResult = objCallSoap.callWebService(paramName, paramValue,
                                    "ChangePassword", "ChangePassword");
                            BufferedReader br = new BufferedReader(new StringReader(
                                    xmlResult));
                            InputSource is = new InputSource(br);
                            //call XMl parser class
                            XmlParserCustomer parser = new XmlParserCustomer();
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            SAXParser sp = factory.newSAXParser();
                            XMLReader reader = sp.getXMLReader();
                            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                            reader.setContentHandler(parser);
                            reader.parse(is);
                            //rows collected by the parser
                            List<DataModelC> data = parser.list;
                            if (data != null) {
                                for (DataModelC xmlRowdata : data) {
                                    if (xmlRowdata != null) {
                                        // An empty message is treated as failure; any other
                                        // message counts as success and is shown as the reply's
                                        // text.
                                        if (xmlRowdata.getChngPassMsg().equals("")) {
                                            strMsg = "Error While Changing Password...";
                                        } else {
                                            strMsg = xmlRowdata.getChngPassMsg();
                                            AppCommon.runOnUiThread(PasswordChange.this, 
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The runnable reads the new-password field again
                                                            // when it runs, so the cached and stored password is
                                                            // whatever the field holds at that moment.
                                                            final AppCommon tmpObj = ((AppCommon) (getActivity().getApplicationContext()));
                                                            tmpObj.setStrPassword(edtNewPass.getText().toString());
                                                            Oldpass = edtNewPass.getText().toString();
                                                            // The local database password is updated only for
                                                            // these two designations.
                                                            if(tmpObj.getStrDesignation().equals("Delivery Boy") ||
                                                                    tmpObj.getStrDesignation().equals("Delivery Boy NC")){
                                                                DbHelper obj = new DbHelper(getActivity());
                                                                obj.changePassword(edtNewPass.getText().toString(),
                                                                        tmpObj.getIntEntryId().toString());
                                                            }
                                                            clearInputs();
                                                        }
                                                    });
                                        }
                                    }
                                }
                                // Posted after the loop, so a single toast shows strMsg as set by
                                // the last non-null row.
                                AppCommon.runOnUiThread(PasswordChange.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), strMsg,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Dropped, like the update above, once the fragment is detached.
                            AppCommon.runOnUiThread(PasswordChange.this, 
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(),
                                                    "Error While Changing Password...",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        } finally {
                            // Runs after success, failure and exceptions alike, so the blocking
                            // dialog always goes away.
                            AppCommon.dismiss(Loading);
                        }
                    }
                }).start();
                return true;
            }
            // Reached after one of the validation toasts was shown.
            return false;
        } else {
            Toast.makeText(getActivity(),
                    R.string.nwErrorName, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
    }

    /**
     * Empties both password fields; the show-password check box keeps its state.
     */
    public void clearInputs() {
        edtOldPass.setText("");
        edtNewPass.setText("");
    }
}
