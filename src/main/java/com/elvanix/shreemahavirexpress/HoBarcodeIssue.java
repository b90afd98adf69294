/*
 * Lets a head-office user issue a range of barcode numbers to a center by picking a center by name
 * and a booking type, then a start and end number, and submitting. On creation it loads center
 * names from the RetreiveCenters SOAP call into the autocomplete field. Picking a center with Get
 * or Done looks up its id and fetches the next barcode number for that center and booking type;
 * changing the spinner refetches it, and entering a total fills in the end number. Submit checks
 * connectivity and the fields, asks ValidateBarcodeEntry about the range, and only when that reply
 * is empty sends AddNewBarcodeEntry. Each of the four service calls runs on its own thread behind
 * a non-cancelable progress dialog, parses the XML reply with XmlParserSuperUser and posts results
 * back to the UI thread, and they share arrCenter, centerId, BarcodeNo and res.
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

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Every view is looked up in onCreateView, so the listeners and helpers below all assume it has
 * already run.
 */
public class HoBarcodeIssue extends Fragment {
    // Keeps the response parser from loading external entities
    private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // Any external entity, whatever its public or system id, resolves to an empty stream,
            // so the parser reads no content for it and opens no file or URL.
            return new InputSource(new StringReader(""));
        }
    };

    /**
     * Root view inflated in onCreateView; its children are looked up once and kept in the fields
     * below.
     */
    View myView;
    //Center Command Area Strat
    AutoCompleteTextView edtCenter;
    Spinner cmbBookingType;
    EditText edtStartBarcodeNo;
    EditText edtEndBarcodeNo;
    EditText edtTotalBarcode;
    Button btnGet;
    Button btnSubmit;
    Button btnReset;

    //Center Command Area End

    String BarcodeNo = "";
    /**
     * Filled by fillCenters from the service reply. Each entry is "name,id", and entries come from
     * a '|' separated string. It stays empty until that reply arrives, and the center lookups below
     * then match nothing.
     */
    String[] arrCenter = new String[0];
    /**
     * Built once the center list arrives; it shows the names held in lstCenter.
     */
    ArrayAdapter<String> adpCenter;
    /**
     * Message from the last ValidateBarcodeEntry reply. It is written on the worker thread and
     * read by the toast posted to the UI thread; an empty value means the range was accepted.
     */
    String res = "";

    /**
     * Id of the chosen center, with 0 meaning none. Get, Done and ValidateSeries set it; the
     * spinner listener and InsertBarcodeSeries read it.
     */
    Integer centerId = 0;
    /**
     * Center names only, the part before the comma in each arrCenter entry, with "Select One"
     * appended at the end.
     */
    List<String> lstCenter = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_ho_barcode_issue, container, false);
        // Declared final so the Submit listener can use it for the connectivity check.
        final AppCommon appCommon = new AppCommon();
        //Center Command Area Strat
        edtCenter = (AutoCompleteTextView) myView.findViewById(R.id.edtHoBookBrCenter);
        cmbBookingType = (Spinner) myView.findViewById(R.id.cmbHoBookingType);
        edtStartBarcodeNo = (EditText) myView.findViewById(R.id.HoStartBarcodeNo);
        edtEndBarcodeNo = (EditText) myView.findViewById(R.id.HoEndBarcodeNo);
        edtTotalBarcode = (EditText) myView.findViewById(R.id.HoBarcodeTotal);
        btnGet = (Button) myView.findViewById(R.id.btnHoBookBrCenter);
        btnSubmit = (Button) myView.findViewById(R.id.btnSubmit);
        btnReset = (Button) myView.findViewById(R.id.btnReset);
        //Center Command Area End
        try {
            // Returns at once and fills the list later on another thread. Until the reply arrives
            // arrCenter is empty, so Get or Done finds no match and clears the center field.
            fillCenters("0");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        btnReset.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInputs();
            }
        });
          edtCenter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action triggers a lookup; any other editor action falls through
                // and returns false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    int len = arrCenter.length;
                    Boolean isFound = false;

                    // Matches the typed text against the name part exactly, with no trimming or
                    // case folding, and stops at the first match. For example, the entry
                    // "Surat,12" matched by "Surat" sets centerId to 12 and fetches the next
                    // number for the selected booking type.
                    for (int i = 0; i < len; i++) {
                        String[] tmp = arrCenter[i].split("[,]");
                        if (tmp[0].equals(edtCenter.getText().toString())) {
                            isFound = true;
                            centerId = Integer.parseInt(tmp[1]);
                            getNextBarcodeNo(centerId, cmbBookingType.getSelectedItem().toString());
                            break;
                        }

                    }
                    // On no match only the text is cleared; centerId keeps whatever an earlier
                    // match set.
                    if (!isFound) {
                       edtCenter.setText("");
                    }
                    // Returning false lets the framework also apply its default handling for Done.
                    return false;
                }
                return false;
            }
        });

        btnGet.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int len = arrCenter.length;
                Boolean isFound = false;

                // Same lookup as the Done handler, so pressing Get and pressing Done on the center
                // field behave alike.
                for (int i = 0; i < len; i++) {
                    String[] tmp = arrCenter[i].split("[,]");
                    if (tmp[0].equals(edtCenter.getText().toString())) {
                        isFound = true;
                        centerId = Integer.parseInt(tmp[1]);
                        getNextBarcodeNo(centerId, cmbBookingType.getSelectedItem().toString());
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
                // Android also calls onItemSelected when the spinner is first laid out. The text
                // check skips that call while no center is entered. The id used is the one from
                // the last Get, Done or submit match, not a fresh lookup of the current text.
                if (edtCenter.getText().toString().trim().length() != 0) {
                    getNextBarcodeNo(centerId, parent.getItemAtPosition(position).toString());
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }


        });

        edtTotalBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // An empty field counts as 0. A ternary with the int 0 and a long widens to
                    // long before boxing, so the comparison below unboxes cleanly.
                    Long startBarcode = edtStartBarcodeNo.getText().toString().equals("") ? 0 : Long.parseLong(edtStartBarcodeNo.getText().toString());
                    Long total = edtTotalBarcode.getText().toString().equals("") ? 0 : Long.parseLong(edtTotalBarcode.getText().toString());
                    // Returning true consumes Done and leaves the end field as it was when either
                    // value is missing.
                    if (startBarcode == 0 || total == 0) {
                        return true;
                    }
                    // The range includes both ends. For example, start 1001 with total 50 gives
                    // 1001 + 50 - 1 = 1050.
                    long endNo = Long.parseLong(edtStartBarcodeNo.getText().toString()) + Long.parseLong(edtTotalBarcode.getText().toString()) - 1;
                    edtEndBarcodeNo.setText(String.valueOf(endNo));
                    return false;
                }
                return false;
            }
        });

        btnSubmit.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Nothing is validated or sent while offline; only the network error toast
                    // shows.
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

    /**
     * Fetches the center list on a worker thread and, on the UI thread, fills arrCenter, lstCenter
     * and the autocomplete adapter. Type "1" skips all three and only the dialog and error
     * handling still apply.
     */
    public void fillCenters(final String type) {
        try {
            // Indeterminate and not cancelable; the finally block below dismisses it on success
            // and on failure.
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Center List ...", true, false);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The type string is passed straight through as the isRo parameter.
                        String[] paramName = new String[]{"isRo"};
                        String[] paramValue = new String[]{type};
                        String xmlResult = new CallSoap().callWebService(paramName, paramValue, "RetreiveCenters", "RetreiveCenters");
                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                        InputSource is = new InputSource(br);
                        XmlParserSuperUser parser = new XmlParserSuperUser();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        reader.setContentHandler(parser);
                        reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
                        reader.parse(is);
                        List<DataModelSuperUser> data = parser.list;
                        if (data != null) {
                            // Each row overwrites arrCenter, so the centers of the last row are
                            // kept.
                            for (DataModelSuperUser xmlRowData : data) {
                                if (!type.equals("1")) {
                                    arrCenter = xmlRowData.getCenters().split("[|]");
                                }
                            }

                        }

                        // Dropped if the screen was left before the call returned.
                        AppCommon.runOnUiThread(HoBarcodeIssue.this, new Runnable() {
                            @Override
                            public void run() {

                                // Builds the names on the UI thread, since lstCenter backs a view
                                // adapter.
                                int length = 0;
                                if (!type.equals("1"))
                                    length = arrCenter.length;

                                for (int i = 0; i < length; i++) {
                                    if (!type.equals("1")) {
                                        String[] tmp = arrCenter[i].split(",");
                                        lstCenter.add(tmp[0]);
                                    }
                                }
                                if (!type.equals("1")) {
                                    lstCenter.add("Select One");
                                    adpCenter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_pickup_center_item, lstCenter);
                                    edtCenter.setAdapter(adpCenter);
                                    // A threshold of 1 starts suggestions from the first typed
                                    // character.
                                    edtCenter.setThreshold(1);

                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        AppCommon.runOnUiThread(HoBarcodeIssue.this, new Runnable() {
                            @Override
                            public void run() {
                                // A failed fetch leaves this screen for SuperIndex rather than
                                // showing an empty center list.
                                Toast.makeText(getActivity(), "Error while fetching R.O. list.Please try again.", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getActivity(), SuperIndex.class);
                                startActivity(intent);
                            }
                        });
                    } finally {
                        AppCommon.dismiss(Loading);
                    }
                }
            });
            thread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears only the text fields. centerId and the spinner keep their values, but ValidateSeries
     * derives centerId again from the center text on submit.
     */
    public void clearInputs() {
        edtStartBarcodeNo.setText("");
        edtEndBarcodeNo.setText("");
        edtCenter.setText("");
       edtTotalBarcode.setText("");
    }

    /**
     * Clears the three number fields, then, for a real center and a non-empty booking type,
     * fetches the next barcode number on a worker thread and puts it in the start field.
     */
    private void getNextBarcodeNo(final Integer cntrId, final String BookType)
    {
        // Clearing comes before the guard, so even a skipped fetch leaves no range from the
        // previous center or type on screen.
        edtStartBarcodeNo.setText(null);
        edtTotalBarcode.setText(null);
        edtEndBarcodeNo.setText(null);

        try {
            if (cntrId != 0 && !BookType.equals("")) {

                final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Next Barcode No ...", true, false);

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            String[] paramName = new String[]{"paramCenterID", "paramBookingType"};
                            // "CASH" is sent as "C"; any other spinner text is sent as "A".
                            String[] paramValue = new String[]{cntrId.toString(), BookType.equals("CASH") ? "C" : "A"};
                            String xmlResult = new CallSoap().callWebService(paramName, paramValue, "GetNextBarcodeNo", "GetNextBarcodeNo");
                            BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                            InputSource is = new InputSource(br);
                            XmlParserSuperUser parser = new XmlParserSuperUser();
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            SAXParser sp = factory.newSAXParser();
                            XMLReader reader = sp.getXMLReader();
                            reader.setContentHandler(parser);
                            reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
                            reader.parse(is);
                            List<DataModelSuperUser> data = parser.list;
                            if (data != null) {
                                // When there are several rows, the value from the last row is the
                                // one kept.
                                for (DataModelSuperUser xmlRowData : data) {
                                    BarcodeNo = "";
                                    BarcodeNo = xmlRowData.getNextBarcodeNo();
                                }
                            }

                            AppCommon.runOnUiThread(HoBarcodeIssue.this, new Runnable() {
                                @Override
                                public void run() {
                                    // Only the start number is filled; the end number comes from
                                    // the total entered afterwards or from typing it directly.
                                    edtStartBarcodeNo.setText(BarcodeNo);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                            AppCommon.runOnUiThread(HoBarcodeIssue.this, new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "Error While Fetching Next Barcode No...", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } finally {
                            AppCommon.dismiss(Loading);
                        }
                    }

                });
                thread.start();
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Error While Fetching Next Barcode No...", Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Checks the fields in order (center, start, end, end above start), stopping at the first
     * failure with a toast. It then asks the service to verify the range and, if accepted, starts
     * InsertBarcodeSeries. It returns false on every path, so callers learn the outcome only from
     * the toasts.
     */
    private Boolean ValidateSeries() {

        try {
            res="";
            // Empty fields count as 0, and the checks below reject them.
            Long startNo = edtStartBarcodeNo.getText().toString().equals("") ? 0 : Long.parseLong(edtStartBarcodeNo.getText().toString());
            Long endNo = edtEndBarcodeNo.getText().toString().equals("") ? 0 : Long.parseLong(edtEndBarcodeNo.getText().toString());
            // The series goes to the center shown, whether or not its name was confirmed with Get
            // or Done.
            centerId = 0;
            // No break here, so if two entries share a name the id of the last one is kept.
            for (String center : arrCenter) {
                String[] tmp = center.split("[,]");
                if (tmp[0].equals(edtCenter.getText().toString()))
                    centerId = Integer.parseInt(tmp[1]);
            }
            if (edtCenter.getText().toString().trim().equals("") || centerId == 0) {
                Toast.makeText(getActivity(), "Specify Proper Center Name...", Toast.LENGTH_SHORT).show();
                return false;
            } else if (startNo == 0) {
                Toast.makeText(getActivity(), "Specify Start Barcode Number...", Toast.LENGTH_SHORT).show();
                return false;
            } else if (endNo == 0) {
                Toast.makeText(getActivity(), "Specify End Barcode Number...", Toast.LENGTH_SHORT).show();
                return false;
            } else if (endNo <= startNo) {
                Toast.makeText(getActivity(), "End Barcode Number Shoud Be Greater Than Start Barcode Number....", Toast.LENGTH_SHORT).show();
                return false;
            } else {
                final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Varifing Barcode Series...", true, false);

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String[] paramName = new String[]{"paramStartNo", "paramEndNo"};
                            // Only the range is sent for verification; center and booking type
                            // play no part in this call.
                            String[] paramValue = new String[]{edtStartBarcodeNo.getText().toString(), edtEndBarcodeNo.getText().toString()};
                            String xmlResult = new CallSoap().callWebService(paramName, paramValue, "ValidateBarcodeEntry", "ValidateBarcodeEntry");
                            BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                            InputSource is = new InputSource(br);
                            XmlParserSuperUser parser = new XmlParserSuperUser();
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            SAXParser sp = factory.newSAXParser();
                            XMLReader reader = sp.getXMLReader();
                            reader.setContentHandler(parser);
                            reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
                            reader.parse(is);
                            List<DataModelSuperUser> data = parser.list;
                            if (data != null) {
                                // Each row posts its own result: a non-empty reply is shown as the
                                // reason for refusal and no insert follows, while an empty reply
                                // starts the insert.
                                for (DataModelSuperUser xmlRowData : data) {
                                    res = xmlRowData.getNextBarcodeNo();
                                    if(!"".equals(res))
                                        AppCommon.runOnUiThread(HoBarcodeIssue.this, new Runnable() {
                                            @Override
                                            public void run() {
                                             Toast.makeText(getActivity(),res,Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    else
                                        AppCommon.runOnUiThread(HoBarcodeIssue.this, new Runnable() {
                                            @Override
                                            public void run() {
                                                // The booking type is read from the spinner at the
                                                // moment the insert is posted.
                                                InsertBarcodeSeries(cmbBookingType.getSelectedItem().toString());
                                            }
                                        });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppCommon.runOnUiThread(HoBarcodeIssue.this, new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), "Error While Varifying Barcode Series...", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } finally {
                            AppCommon.dismiss(Loading);
                        }
                    }
                });
                thread.start();

            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Error While Varifying Barcode Series...", Toast.LENGTH_SHORT).show();
        }
        return false;
    }
    /**
     * Sends the verified series to AddNewBarcodeEntry on a worker thread. A non-empty returned
     * value counts as success and clears the form; an empty one shows an error.
     */
    private void InsertBarcodeSeries(final String BookType) {
        try {
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Generating Barcode Series...", true, false);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Names and values pair by position. The total is sent as the text in the
                        // total field, which is empty when the end number was typed directly. The
                        // booking type maps to "C" or "A" as in getNextBarcodeNo.
                        String[] paramName = new String[]{"paramCenterID", "paramStartNo", "paramEndNo", "paramTotalBarcode", "paramBookingType"};
                        // centerId is the match ValidateSeries made for the text in the center
                        // field.
                        String[] paramValue = new String[]{String.valueOf(centerId), edtStartBarcodeNo.getText().toString(), edtEndBarcodeNo.getText().toString(),edtTotalBarcode.getText().toString(),BookType.equals("CASH") ? "C" : "A"};
                        String xmlResult = new CallSoap().callWebService(paramName, paramValue, "AddNewBarcodeEntry", "AddNewBarcodeEntry");
                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                        InputSource is = new InputSource(br);
                        XmlParserSuperUser parser = new XmlParserSuperUser();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        reader.setContentHandler(parser);
                        reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
                        reader.parse(is);
                        List<DataModelSuperUser> data = parser.list;
                        if (data != null) {
                            // A reply with no rows confirms nothing; the start number fetched
                            // earlier must not read as success.
                            BarcodeNo = "";
                            // As in getNextBarcodeNo, the value from the last row is the one kept.
                            for (DataModelSuperUser xmlRowData : data) {
                                BarcodeNo = "";
                                BarcodeNo = xmlRowData.getNextBarcodeNo();
                            }

                            AppCommon.runOnUiThread(HoBarcodeIssue.this, new Runnable() {
                                @Override
                                public void run() {
                                    // Success clears the inputs so the next series starts from an
                                    // empty form.
                                    if(!"".equals(BarcodeNo)){
                                        Toast.makeText(getActivity(), "New Barcode Series Issued Successfully....", Toast.LENGTH_SHORT).show();
                                        clearInputs();
                                    }
                                    else
                                        Toast.makeText(getActivity(), "Error While Generating Barcode Series...", Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppCommon.runOnUiThread(HoBarcodeIssue.this, new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Error While Generating Barcode Series...", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        // Runs on every outcome, so the non-cancelable dialog never stays on
                        // screen.
                        AppCommon.dismiss(Loading);

                    }
                }
            });
            thread.start();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Error While Generating Barcode Series...", Toast.LENGTH_SHORT).show();
        }
    }
}
