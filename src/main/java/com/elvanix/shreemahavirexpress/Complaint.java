/*
 * A complaint form fragment collects name, phone, AWB number and message, and sends them to the
 * AddComplaintRequest SOAP call on a background thread. The XML reply is parsed by a SAX handler
 * into DataModelHome rows. The last row's flags pick the toast shown, and results are posted back
 * to the UI thread through AppCommon. A progress dialog blocks input until the thread finishes,
 * and the form is cleared afterwards whatever the outcome.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class Complaint extends Fragment {

    EditText edtcmpname, edtcmpphone, edtcmpawbno, edtcmpmsg;
    Button btncmpsendmsg;

    View myView;
    /**
     * Reply flags from the most recent submission, held as "true"/"false" strings; they keep their
     * values between submissions until a new reply overwrites them.
     */
    String isAWbFound = "";
    String isDelivered = "";
    String isCompRegistered = "";
    String CompMsg = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_complaint, container, false);
        // A fresh AppCommon instance is created here and used only for its connectivity check.
        final AppCommon obj = new AppCommon();

        edtcmpname = (EditText) myView.findViewById(R.id.cmpyourname);
        edtcmpphone = (EditText) myView.findViewById(R.id.cmpphone);
        edtcmpawbno = (EditText) myView.findViewById(R.id.cmpawbno);
        edtcmpmsg = (EditText) myView.findViewById(R.id.cmpmessage);

        btncmpsendmsg = (Button) myView.findViewById(R.id.btnSendMessage);
        btncmpsendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection only a toast is shown and no validation or request happens.
                if (obj.isConnected(getActivity())) {
                    sendmessage();
                } else {
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_LONG).show();
                }
            }
        });

        return myView;
    }

    /**
     * Returns true once the request thread has been started, not when the server accepts the
     * complaint. Returns false if a field is blank (after a toast) or if an exception is thrown
     * before the thread starts.
     */
    public Boolean sendmessage() {
        Boolean b = false;
        try {
            // All four fields must hold non-blank text after trimming, otherwise nothing is sent.
            if (edtcmpname.getText().toString().trim().length() == 0 ||
                    edtcmpphone.getText().toString().trim().length() == 0 ||
                    edtcmpawbno.getText().toString().trim().length() == 0 ||
                    edtcmpmsg.getText().toString().trim().length() == 0) {
                Toast.makeText(getActivity(), R.string.nwErrorPickup, Toast.LENGTH_LONG).show();

            } else {
                edtcmpname.setError(null);
                InputMethodManager inputManager = (InputMethodManager) getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                // Indeterminate and not cancelable, so the user cannot dismiss it; only the
                // finally block below removes it.
                final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ... ", "Registering Your Complaint...",
                        true, false);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Names and values are matched by index, so both arrays must keep the
                            // same order and length.
                            final String[] paramname = {"paramName", "paramNumber", "paramAwbNo", "paramMsg"};
                            final String[] paramValue = {edtcmpname.getText().toString(),
                                    edtcmpphone.getText().toString(),
                                    edtcmpawbno.getText().toString(),
                                    edtcmpmsg.getText().toString()};

                            CallSoap cl = new CallSoap();
                            String result = cl.callWebService(paramname, paramValue, "AddComplaintRequest", "AddComplaintRequest");

                            BufferedReader br = new BufferedReader(new StringReader(result));
                            InputSource is = new InputSource(br);

                            //Create a parser for our XML content
                            XmlParserHome parser = new XmlParserHome();

                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            SAXParser sp = factory.newSAXParser();
                            XMLReader reader = sp.getXMLReader();
                            // External general and parameter entities are turned off, so the reply
                            // cannot pull in outside content while it is parsed.
                            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                            reader.setContentHandler(parser);

                            //Hand the input source over to the XML reader to parse
                            reader.parse(is);
                            List<DataModelHome> userData = parser.list;
                            if (userData != null) {
                                // Each non-null row overwrites the fields, so the last row in the
                                // reply decides the outcome.
                                for (DataModelHome xmlRowdata : userData) {
                                    if (xmlRowdata != null) {
                                        isAWbFound = xmlRowdata.getIsAWbFound();
                                        isDelivered = xmlRowdata.getIsDelivered();
                                        isCompRegistered = xmlRowdata.getIsCompRegistered();
                                        CompMsg = xmlRowdata.getCompMsg();
                                    }
                                }
                            }

                            // Only three flag combinations show the server's message; any other
                            // combination shows nothing except the form clearing below.
                            if (isAWbFound.equals("false")) {
                                AppCommon.runOnUiThread(Complaint.this, new Runnable() {
                                    public void run() {
                                        Toast.makeText(getActivity(), CompMsg, Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else if (isDelivered.equals("false") && isCompRegistered.equals("true")) {
                                AppCommon.runOnUiThread(Complaint.this, new Runnable() {
                                    public void run() {
                                        Toast.makeText(getActivity(), CompMsg, Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else if (isDelivered.equals("true") && isCompRegistered.equals("false")) {
                                // An exception anywhere in the request or parse, including a
                                // missing reply, lands in the catch block and shows the generic
                                // server error toast.
                                AppCommon.runOnUiThread(Complaint.this, new Runnable() {
                                    public void run() {
                                        Toast.makeText(getActivity(), CompMsg, Toast.LENGTH_LONG).show();
                                        edtcmpname.setText("");
                                        edtcmpphone.setText("");
                                        edtcmpawbno.setText("");
                                        edtcmpmsg.setText("");
                                    }
                                });
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                            AppCommon.runOnUiThread(Complaint.this, new Runnable() {
                                public void run() {
                                    Toast.makeText(getActivity(), "Cannot connect to Server.", Toast.LENGTH_LONG).show();
                                }
                            });
                        } finally {
                            // Runs after success or failure, so the dialog always closes and all
                            // four fields are emptied, even in the branches above that do not
                            // clear them.
                            AppCommon.dismiss(Loading);
                            AppCommon.runOnUiThread(Complaint.this, new Runnable() {
                                @Override
                                public void run() {
                                    edtcmpname.setText(null);
                                    edtcmpphone.setText(null);
                                    edtcmpawbno.setText(null);
                                    edtcmpmsg.setText(null);
                                }
                            });

                        }
                    }
                }).start();
                // Reached as soon as the thread is started, before any reply arrives.
                b = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            b = false;
        }
        return b;
    }
}
