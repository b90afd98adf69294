/*
 * Collects a pickup request: name, phone, goods, weight, address, and a center picked through
 * autocomplete. The request is submitted to the AddPickUpRequest web service. Opening the view
 * starts a background fetch of RetreiveCenters behind a blocking dialog, and the reply is parsed
 * into center names for the autocomplete list. The send button checks connectivity, then send
 * makes sure all six fields are filled and posts the request on its own thread. The reply's
 * message is toasted, and a non-empty message also clears the form. Both threads write the shared
 * field res, and their UI work is posted through AppCommon.runOnUiThread.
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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

public class PickupRequest extends Fragment {

    EditText edtpickname,edtpickphone,edtpickgoods,edtpickweight,edtpickaddress;
    AutoCompleteTextView edtpicklocation;
    Button btnpicksend;
    /**
     * Raw center entries of one row, split on |; each entry holds a center name before its first
     * comma.
     */
    String[] tmparr;
    /**
     * Center names handed to the autocomplete adapter.
     */
    String[] locations;
    /**
     * Scratch string shared by the center fetch, where it holds the joined names, and by send,
     * where it holds the service reply. The success toast reads it only when its runnable runs.
     */
    String res = "";


    View myView;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_pickup_request,container, false);
        final AppCommon obj = new AppCommon();
        edtpickname = (EditText)myView.findViewById(R.id.pickyourname);
        edtpickphone = (EditText)myView.findViewById(R.id.pickphone);
        edtpickgoods = (EditText)myView.findViewById(R.id.pickgoods);
        edtpickweight = (EditText)myView.findViewById(R.id.pickweight);
        edtpickaddress = (EditText)myView.findViewById(R.id.pickaddress);
        edtpicklocation = (AutoCompleteTextView) myView.findViewById(R.id.picklocation);

        btnpicksend = (Button)myView.findViewById(R.id.btnSendInquiry);
        // Shown before the fetch thread starts and not cancelable; the thread's finally closes it.
        final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ... ",
                "Fetching Center List...", true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // The center list is requested with isRo set to "0".
                    String paramname[] = { "isRo"};
                    String paramValue[] = { "0" };
                    CallSoap objCallSoap = new CallSoap();
                    String result = objCallSoap.callWebService(paramname,
                            paramValue, "RetreiveCenters",
                            "RetreiveCenters");
                    BufferedReader br = new BufferedReader(new StringReader(result));
                    InputSource is = new InputSource(br);
                    //call XMl parser class
                    XmlParserHome parser = new XmlParserHome();
                    //Factory design pattern is used to parsing programmatically
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    //Use a SAXParser interface
                    SAXParser sp = factory.newSAXParser();
                    //Create Reader
                    XMLReader reader = sp.getXMLReader();
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    reader.setContentHandler(parser);
                    reader.parse(is);
                    //rows collected by the parser
                    List<DataModelHome> userData = parser.list;
                    // A reply with no rows gives no suggestions.
                    locations = new String[0];
                    if (userData != null) {
                        for (DataModelHome xmlRowdata : userData) {
                            if(xmlRowdata!=null) {
                                res = xmlRowdata.getCenters();
                                // The pattern "[|]" is a character class, so the pipe is split on
                                // literally rather than read as alternation. For example,
                                // "Surat,12|Pune,34" gives {"Surat,12", "Pune,34"}.
                                tmparr = res.split("[|]");}

                            res = "";
                            // Every entry is read, as the other callers of RetreiveCenters do. An
                            // entry with no "," makes indexOf -1 and substring throw.
                            for (int i = 0; i < tmparr.length; i++) {
                                // res was just reset to the literal "", so this reference
                                // comparison is true only before the first name is appended, which
                                // keeps a | from leading the string.
                                if (res != "")
                                    res = res + "|";
                                // Keeps the text before the first comma, so the example above
                                // joins to "Surat|Pune".
                                res = res + tmparr[i].substring(0, tmparr[i].indexOf(","));
                            }
                            // Each row replaces locations, so the suggestions come from the last
                            // row; the example yields {"Surat", "Pune"}.
                            locations = res.split("[|]");
                        }
                    }

                    AppCommon.runOnUiThread(PickupRequest.this, new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is built on the UI thread from whatever locations holds
                            // once the loop ends.
                            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.simple_list_pickup_center_item,locations);
                            edtpicklocation.setAdapter(adapter);
                            // A threshold of 1 shows suggestions after the first typed character.
                            edtpicklocation.setThreshold(1);
                        }
                    });
                }
                catch (Exception e)
                {
                    // Network and parse failures both end here and show the same toast, and the
                    // field gets no new adapter.
                    e.printStackTrace();
                    AppCommon.runOnUiThread(PickupRequest.this, new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "Cannot connect to Server.",
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }
                finally {
                    AppCommon.dismiss(Loading);
                }
            }
        }).start();

        // send is called only when connected; otherwise the network error toast is shown.
        btnpicksend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(obj.isConnected(getActivity())){
                    send();
                }
                else{
                    Toast.makeText(getActivity(), R.string.nwErrorName,Toast.LENGTH_LONG).show();
                }
            }
        });

        return myView;
    }

    /**
     * Returns true when the request thread was started. Returns false when a field is blank or an
     * exception is thrown while starting the request. Fields are checked after trimming, so
     * whitespace-only input counts as blank, but they are sent untrimmed.
     */
    public Boolean send(){
        try {
            if (edtpickname.getText().toString().trim().length() == 0 ||
                    edtpickphone.getText().toString().trim().length() == 0 ||
                    edtpickgoods.getText().toString().trim().length() == 0 ||
                    edtpickweight.getText().toString().trim().length() == 0 ||
                    edtpickaddress.getText().toString().trim().length() == 0 ||
                    edtpicklocation.getText().toString().trim().length() == 0) {

                Toast.makeText(getActivity(), R.string.nwErrorPickup,
                        Toast.LENGTH_LONG).show();
            } else {
                // Clears any error previously shown on the name field before the request starts.
                edtpickname.setError(null);
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ... ",
                        "Registering Pickup Request...", true, false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            String paramname[] = {"paramName", "paramNumber",
                                    "paramGoods","paramwght","paramAddr","paramCenter"};
                            // Values line up one to one with the names in paramname, including the
                            // center typed or picked from the suggestions.
                            String paramValue[] = {edtpickname.getText().toString(),
                                    edtpickphone.getText().toString(),
                                    edtpickgoods.getText().toString(),
                                    edtpickweight.getText().toString(),
                                    edtpickaddress.getText().toString(),
                                    edtpicklocation.getText().toString()};
                            CallSoap objCallSoap = new CallSoap();
                            String result = objCallSoap.callWebService(paramname,paramValue,
                                    "AddPickUpRequest", "AddPickUpRequest");
                            BufferedReader br = new BufferedReader(new StringReader(
                                    result));
                            InputSource is = new InputSource(br);
                            //call XMl parser class
                            XmlParserHome parser = new XmlParserHome();
                            //Factory design pattern is used to parsing programmatically
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            //Use a SAXParser interface
                            SAXParser sp = factory.newSAXParser();
                            //Create Reader
                            XMLReader reader = sp.getXMLReader();
                            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                            reader.setContentHandler(parser);
                            reader.parse(is);
                            //rows collected by the parser
                            List<DataModelHome> userData = parser.list;
                            if (userData != null) {
                                for (DataModelHome xmlRowdata : userData) {
                                    if (xmlRowdata != null) {
                                        // The reply's message is stored in the shared res. An
                                        // empty message is shown as an error, and any other
                                        // message is itself the confirmation text.
                                        res = xmlRowdata.getPkpRes();

                                        if (res.equals("")) {
                                            AppCommon.runOnUiThread(PickupRequest.this, new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getActivity(),
                                                            "Error While Submiting request...",
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        } else {
                                            // The form is cleared only after a non-empty reply, so
                                            // after an error the typed values stay in place.
                                            AppCommon.runOnUiThread(PickupRequest.this, new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getActivity(), res,
                                                            Toast.LENGTH_LONG).show();
                                                    edtpickname.setText("");
                                                    edtpickphone.setText("");
                                                    edtpickgoods.setText("");
                                                    edtpickweight.setText("");
                                                    edtpickaddress.setText("");
                                                    edtpicklocation.setText("");
                                                }
                                            });
                                        }
                                    }
                                }

                            }


                        } catch (Exception e) {
                            // A network or parse failure leaves the form untouched and shows a
                            // connection toast.
                            e.printStackTrace();
                            AppCommon.runOnUiThread(PickupRequest.this, new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "Cannot connect to Server.",
                                            Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                        finally {
                            // Closes the dialog on success, on a reported error and on an
                            // exception.
                            AppCommon.dismiss(Loading);
                        }
                    }
                }).start();

                return true;
            }
        }
        catch (Exception e)
        {
            // Only failures thrown before the thread starts reach here, such as a failure to hide
            // the keyboard or show the dialog.
            e.printStackTrace();
            return false;
        }

        return false;

    }
}
