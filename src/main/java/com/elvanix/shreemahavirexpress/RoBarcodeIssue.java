/*
 * Lets a user pick one of the centers listed for the current RO, fetch the next barcode number for
 * that center and booking type, and issue a numbered series to it through SOAP calls. onCreateView
 * starts loading the center list once; after that, lookups by center name, the booking-type
 * spinner and the total field fill in the start and end numbers. Submit runs a chain:
 * ValidateSeries checks the fields locally, then asks the server to check the range, and only an
 * empty reply leads on to InsertBarcodeSeries. Each call parses its XML reply with
 * XmlParserSuperUser on a worker thread behind a non-cancelable progress dialog and hands view
 * updates back through AppCommon.runOnUiThread. arrCenter, centerId and BarcodeNo carry state
 * between these steps.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RoBarcodeIssue extends Fragment {

    /**
     * BarcodeNo holds the last value read from a GetNextBarcodeNo or AddNewBarcodeEntry reply; it
     * is written on a worker thread and read in the runnable posted afterwards. res plays the same
     * role for the ValidateBarcodeEntry reply.
     */
    String BarcodeNo = "", res="";
    EditText edtStartBarcodeNo, edtEndBarcodeNo, edtTotalBarcode;
    Spinner cmbBookingType;
    AutoCompleteTextView edtCenter;
    String Roname = "";
    ArrayAdapter<String> adpCenter;
    /**
     * Names shown in the center dropdown. fillCenters appends to this list without clearing it and
     * adds a trailing "Select One" entry.
     */
    List<String> lstCenter = new ArrayList<String>();
    // Empty until the center list arrives, so a lookup before then, or after a reply with no rows,
    // matches nothing.
    String[] arrCenter = new String[0];
    /**
     * Id of the last center matched by name. 0 means no center, which getNextBarcodeNo treats as
     * nothing to fetch and ValidateSeries rejects. ValidateSeries recomputes it before
     * InsertBarcodeSeries sends it.
     */
    Integer centerId = 0;
    Button btnReset, btnGet, btnSubmit;
    View myView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_ro_barcode_issue, container, false);

        // This instance serves only the connectivity check in the submit handler; the RO name
        // comes from the application-context instance below.
        final AppCommon appCommon = new AppCommon();
        // The RO name is the only input to the center list request, so it must be read before
        // fillCenters runs.
        AppCommon app = (AppCommon) getActivity().getApplicationContext();
        Roname = app.getStrRoname();

        edtCenter = (AutoCompleteTextView) myView.findViewById(R.id.edtHoBookBrCenter);
        cmbBookingType = (Spinner) myView.findViewById(R.id.cmbHoBookingType);
        edtStartBarcodeNo = (EditText) myView.findViewById(R.id.HoStartBarcodeNo);
        edtEndBarcodeNo = (EditText) myView.findViewById(R.id.HoEndBarcodeNo);
        edtTotalBarcode = (EditText) myView.findViewById(R.id.HoBarcodeTotal);
        btnGet = (Button) myView.findViewById(R.id.btnHoBookBrCenter);
        btnSubmit = (Button) myView.findViewById(R.id.btnSubmit);
        btnReset = (Button) myView.findViewById(R.id.btnReset);

        try {
            // Starts the background load and returns at once. Lookups made before the load
            // finishes see the empty arrCenter and clear the typed name.
            fillCenters("0");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInputs();
            }
        });


        edtCenter.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Each arrCenter entry has the form name|id, and the typed text must equal
                        // the name exactly. With an entry "A|12", typing "A" sets centerId to 12
                        // and fetches the next number, while "a" or "A " matches nothing and
                        // empties the field.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            Boolean isFound = false;
                            int len = arrCenter.length;
                            for (int i = 0; i < len; i++) {
                                // The pattern [|] splits on a literal pipe. A bare "|" is an empty
                                // alternation in a regex and would split between every character.
                                String[] tmp = arrCenter[i].split("[|]");
                                if (tmp[0].equals(edtCenter.getText().toString())) {
                                    isFound = true;
                                    centerId=Integer.parseInt(tmp[1]);
                                    getNextBarcodeNo(centerId,cmbBookingType.getSelectedItem().toString());
                                    break;
                                }
                            }
                            if (!isFound) {
                                edtCenter.setText("");
                            }
                        }
                        // Returning false lets the default Done handling, such as closing the
                        // keyboard, still run.
                        return false;
                    }
                });

        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same exact-name lookup as the Done action on the center field, started by
                // the Get button instead.
                Boolean isFound = false;
                int len = arrCenter.length;
                for (int i = 0; i < len; i++) {
                    String[] tmp = arrCenter[i].split("[|]");
                    if (tmp[0].equals(edtCenter.getText().toString())) {
                        isFound = true;
                        centerId=Integer.parseInt(tmp[1]);
                        getNextBarcodeNo(centerId,cmbBookingType.getSelectedItem().toString());
                        break;
                    }
                }
                if (!isFound) {
                    edtCenter.setText("");
                }

            }
        });

        cmbBookingType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Refetches only when a name is present. The call uses centerId from the last
                // lookup rather than the current text, and while centerId is 0 getNextBarcodeNo
                // only clears the number fields.
                if (!edtCenter.getText().toString().trim().equals(""))
                getNextBarcodeNo(centerId, parent.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        edtTotalBarcode.setOnEditorActionListener(
                new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // Empty fields count as 0, so the end is filled only once both numbers
                            // have been entered.
                            Long startBarcode = (edtStartBarcodeNo.getText().toString().equals("")) ? 0 : Long.parseLong(edtStartBarcodeNo.getText().toString());
                            Long total = (edtTotalBarcode.getText().toString().equals("")) ? 0 : Long.parseLong(edtTotalBarcode.getText().toString());

                            if (startBarcode == 0 || total == 0) {
                                // Returning true marks the action handled, so the default Done
                                // handling is skipped and the end field stays as it was.
                                return true;
                            }
                            // The end is inclusive: start 1001 with total 50 gives 1001 + 50 - 1 =
                            // 1050.
                            long endNo = Long.parseLong(edtStartBarcodeNo.getText().toString()) + Long.parseLong(edtTotalBarcode.getText().toString()) - 1;
                            edtEndBarcodeNo.setText(String.valueOf(endNo));
                        }
                        return false;
                    }
                });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                // Validation, and any insert that follows it, runs only when the connectivity
                // check passes; otherwise only the network error message appears.
                if (appCommon.isConnected(getActivity())) {
                    ValidateSeries();
                } else {
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_LONG).show();
                }
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "Error While Generating Barcode Series...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return myView;
    }

    public void fillCenters(String type) {
        try {
            // The dialog is non-cancelable, so it stays up until the finally block dismisses it
            // after either success or failure.
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Center List ...", true, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                            String[] paramName = new String[]{"paramRo"};
                            String[] paramValue = new String[]{Roname};

                            CallSoap callSoap = new CallSoap();
                            // The RO name is the only parameter. The reply holds entries separated
                            // by ~, each of the form name|id.
                            String requestData = callSoap.callWebService(paramName, paramValue, "RoWiseCenterList", "RoWiseCenterList");
                            BufferedReader br = new BufferedReader(new StringReader(requestData));
                            InputSource is = new InputSource(br);

                            XmlParserSuperUser MyXMLHandler = new XmlParserSuperUser();
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            XMLReader xr = sp.getXMLReader();
                            xr.setContentHandler(MyXMLHandler);
                            xr.parse(is);

                            List<DataModelSuperUser> data = MyXMLHandler.list;

                            if (data != null) {
                                // Each row replaces arrCenter, so only the last row's list is
                                // kept.
                                for (DataModelSuperUser xmlRowData : data) {
                                    arrCenter = xmlRowData.getRoWiseCenterListResult().split("[~]");
                                }

                            }
                            // The adapter must be attached on the UI thread. This also runs when
                            // data is null, in which case the list holds only "Select One".
                            AppCommon.runOnUiThread(RoBarcodeIssue.this, new Runnable() {
                                @Override
                                public void run() {
                                    int len = arrCenter.length;
                                    for (int i = 0; i < len; i++) {
                                        String[] tmp = arrCenter[i].split("[|]");
                                        lstCenter.add(tmp[0]);
                                    }
                                    lstCenter.add("Select One");

                                    adpCenter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_pickup_center_item, lstCenter);
                                    edtCenter.setAdapter(adpCenter);
                                    // Suggestions appear from the first typed character.
                                    edtCenter.setThreshold(1);
                               }
                            });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AppCommon.runOnUiThread(RoBarcodeIssue.this, new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Error while fetching Center list.Please try again.", Toast.LENGTH_SHORT).show();

                                // A failed load leaves this screen without centers, so the user is
                                // sent to ROIndex.
                                Intent intent = new Intent(getActivity(), ROIndex.class);
                                startActivity(intent);
                            }
                        });
                    } finally {
                        AppCommon.dismiss(Loading);
                    }
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the text fields are emptied; the booking type and centerId keep their values.
     */
    public void clearInputs() {
        edtStartBarcodeNo.setText("");
        edtEndBarcodeNo.setText("");
        edtCenter.setText("");
        edtTotalBarcode.setText("");
    }

    /**
     * Fills only the start field. The end is derived later from a total confirmed with Done.
     */
    private void getNextBarcodeNo(final Integer cntrId, final String BookType) {

        // The numbers are cleared first so that values from a previous center or booking type do
        // not remain, even when no request is made.
        edtStartBarcodeNo.setText(null);
        edtTotalBarcode.setText(null);
        edtEndBarcodeNo.setText(null);

        try {
            if (cntrId != 0 && !BookType.equals("")) {
                final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Next Barcode No ...", true, false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String[] paramName = new String[]{"paramCenterID", "paramBookingType"};
                            // The server receives "C" for CASH and "A" for any other booking type.
                            String[] paramValue = new String[]{cntrId.toString(), (BookType.equals("CASH") ? "C" : "A")};

                            CallSoap callSoap = new CallSoap();
                            String requestData = callSoap.callWebService(paramName, paramValue, "GetNextBarcodeNo", "GetNextBarcodeNo");
                            BufferedReader br = new BufferedReader(new StringReader(requestData));
                            InputSource is = new InputSource(br);

                            XmlParserSuperUser MyXMLHandler = new XmlParserSuperUser();
                            SAXParserFactory spf = SAXParserFactory.newInstance();
                            SAXParser sp = spf.newSAXParser();
                            XMLReader xr = sp.getXMLReader();
                            xr.setContentHandler(MyXMLHandler);
                            xr.parse(is);

                            List<DataModelSuperUser> data = MyXMLHandler.list;

                            if (data != null) {
                                // When several rows arrive, the number from the last row is shown.
                                for (DataModelSuperUser xmlRowData : data) {
                                    BarcodeNo = "";
                                    BarcodeNo = xmlRowData.getNextBarcodeNo();
                                    }
                            }
                            AppCommon.runOnUiThread(RoBarcodeIssue.this, new Runnable() {
                                        @Override
                                        public void run() {
                                                edtStartBarcodeNo.setText(BarcodeNo);
                                            }
                                    });

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            AppCommon.runOnUiThread(RoBarcodeIssue.this, new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), "Error While Fetching Next Barcode No...", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        } finally {
                            AppCommon.dismiss(Loading);
                        }
                    }
                }).start();
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Error While Fetching Next Barcode No...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every return path yields false. The outcome is reported only through toasts and through the
     * insert started when the server accepts the range.
     */
    private Boolean ValidateSeries() {
        try {
            res="";
            // Empty fields parse as 0, so the zero checks below catch missing numbers.
            Long startNo = (edtStartBarcodeNo.getText().toString().equals("")) ? 0 : Long.parseLong(edtStartBarcodeNo.getText().toString());
            Long endNo = (edtEndBarcodeNo.getText().toString().equals("")) ? 0 : Long.parseLong(edtEndBarcodeNo.getText().toString());

            // The series goes to the center shown, whether or not its name was confirmed with Get
            // or Done.
            centerId = 0;
            for (String center : arrCenter) {
                String[] tmp = center.split("[|]");
                if (tmp[0].equals(edtCenter.getText().toString()))
                    centerId = Integer.parseInt(tmp[1]);
            }
            // An empty name and a name that matches no center both fail here.
            if (edtCenter.getText().toString().trim().equals("") || centerId == 0) {
                Toast.makeText(getActivity(), "Specify Proper Center Name...", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (startNo == 0) {
                Toast.makeText(getActivity(), "Specify Start Barcode Number...", Toast.LENGTH_SHORT).show();
                return false;
            }
            if (endNo == 0) {
                Toast.makeText(getActivity(), "Specify End Barcode Number...", Toast.LENGTH_SHORT).show();
                return false;
            }
            // A series needs at least two numbers: start 1001 with end 1001 is rejected, while end
            // 1002 passes.
            if (endNo <= startNo) {
                Toast.makeText(getActivity(), "End Barcode Number Shoud Be Greater Than Start Barcode Number....", Toast.LENGTH_SHORT).show();
                return false;
            }

        final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Varifing Barcode Series...", true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String[] paramName = new String[]{"paramStartNo", "paramEndNo"};
                    // Only the range is sent for validation; the center and booking type are sent
                    // later with the insert.
                    String[] paramValue = new String[]{edtStartBarcodeNo.getText().toString(), edtEndBarcodeNo.getText().toString()};

                    CallSoap callSoap = new CallSoap();
                    String requestData = callSoap.callWebService(paramName, paramValue, "ValidateBarcodeEntry", "ValidateBarcodeEntry");
                    BufferedReader br = new BufferedReader(new StringReader(requestData));
                    InputSource is = new InputSource(br);

                    XmlParserSuperUser MyXMLHandler = new XmlParserSuperUser();
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setContentHandler(MyXMLHandler);
                    xr.parse(is);

                    List<DataModelSuperUser> data = MyXMLHandler.list;

                    if (data != null) {
                        for (DataModelSuperUser xmlRowData : data) {
                            // The reply text is read through getNextBarcodeNo, the same accessor
                            // the other calls use.
                            res = xmlRowData.getNextBarcodeNo();

                            // a non-empty result is the server's rejection message
                            if(res == null || !res.equals("")) {
                                AppCommon.runOnUiThread(RoBarcodeIssue.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), res, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                            else{
                                AppCommon.runOnUiThread(RoBarcodeIssue.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        // The insert is started from the UI thread because it
                                        // opens its own progress dialog there.
                                        InsertBarcodeSeries(cmbBookingType.getSelectedItem().toString());
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppCommon.runOnUiThread(RoBarcodeIssue.this, new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "Error While Varifying Barcode Series...", Toast.LENGTH_SHORT).show();
                        }
                    });
                } finally {
                    AppCommon.dismiss(Loading);
                }
            }
        }).start();
        }  catch (Exception ex) {
            Toast.makeText(getActivity(), "Error While Varifying Barcode Series...", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * The last step of the submit chain, reached only after the server has accepted the range.
     */
    private void InsertBarcodeSeries(final String BookType) {
        try {
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Generating Barcode Series...", true, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String[] paramName = new String[]{"paramCenterID", "paramStartNo", "paramEndNo", "paramTotalBarcode", "paramBookingType"};
                        // centerId is the value ValidateSeries has just recomputed from the center
                        // text. The booking type is mapped to C or A as in getNextBarcodeNo.
                        String[] paramValue = new String[]{String.valueOf(centerId), edtStartBarcodeNo.getText().toString(), edtEndBarcodeNo.getText().toString(), edtTotalBarcode.getText().toString(), (BookType.equals("CASH") ? "C" : "A")};

                        CallSoap callSoap = new CallSoap();
                        String requestData = callSoap.callWebService(paramName, paramValue, "AddNewBarcodeEntry", "AddNewBarcodeEntry");
                        BufferedReader br = new BufferedReader(new StringReader(requestData));
                        InputSource is = new InputSource(br);

                        XmlParserSuperUser MyXMLHandler = new XmlParserSuperUser();
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        SAXParser sp = spf.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        xr.setContentHandler(MyXMLHandler);
                        xr.parse(is);

                        List<DataModelSuperUser> data = MyXMLHandler.list;

                        // When the parser returns no list at all, no message is shown; only the
                        // dialog closes, in the finally block.
                        if (data != null) {
                            // A reply with no rows confirms nothing; the start number fetched
                            // earlier must not read as success.
                            BarcodeNo = "";
                            for (DataModelSuperUser xmlRowData : data) {
                                BarcodeNo = "";
                                BarcodeNo = xmlRowData.getNextBarcodeNo();

                            }
                            AppCommon.runOnUiThread(RoBarcodeIssue.this, new Runnable() {
                                @Override
                                public void run() {
                                    // A non-empty or null reply counts as success, the reverse of
                                    // the validation rule. Success clears the fields for the next
                                    // series.
                                    if (BarcodeNo == null || !BarcodeNo.equals("")) {
                                        Toast.makeText(getActivity(), "New Barcode Series Issued Successfully....", Toast.LENGTH_SHORT).show();
                                        clearInputs();
                                    }
                                    else {
                                        Toast.makeText(getActivity(), "Error While Generating Barcode Series...", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AppCommon.runOnUiThread(RoBarcodeIssue.this, new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Error While Generating Barcode Series...", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        // Dismissing here closes the dialog whether the insert succeeded, failed
                        // or returned no list.
                        AppCommon.dismiss(Loading);
                    }
                }
            }).start();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Error While Generating Barcode Series...", Toast.LENGTH_SHORT).show();
        }
    }
}
