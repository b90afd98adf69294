/*
 * Builds the head-office booking analysis filter form. It fills zone, R.O., center and product
 * choices from four SOAP calls, lets the user pick a date range, and on Show packs the chosen
 * filters into a Bundle for HoBookingAnalysisDisplay, which then replaces the content frame. Each
 * list is fetched and parsed on its own worker thread, stored as raw delimited strings in the arr
 * fields, and reduced to display names on the UI thread. The Show handler later maps the selection
 * back to those raw strings to pull out names and ids. The date labels are shared through static
 * fields with the nested SelectDateFragment, which writes the picked date into whichever label
 * isFromDate names.
 */
package com.elvanix.shreemahavirexpress;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Extends the framework android.app.Fragment, so getFragmentManager() and the DialogFragment used
 * here come from that package, not the support library.
 */
public class HoBookingAnalysis extends Fragment {

    View myView;
    /**
     * radioRpt chooses ZONE or RO grouping and radioData chooses cash or credit bookings; on Show
     * both are read by the checked button's label text.
     */
    RadioGroup radioRpt, radioData;
    /**
     * Static so the static SelectDateFragment can reach them; they hold the labels bound by the
     * most recent onCreateView.
     */
    static TextView lblFromDate, lblToDate;
    Spinner cmbZone, cmbRo, cmbProduct;
    AutoCompleteTextView edtCenter;
    CheckBox chkAmt;
    Button btnShow;
    /**
     * Set by each label's click handler just before the date dialog opens, and read when a date is
     * picked.
     */
    static Boolean isFromDate = false;
    /**
     * Last date string built by the picker, in dd/MM/yyyy.
     */
    static String currentDate;

    /**
     * Display names only, the first field of each raw entry, in the same order as the matching arr
     * field; lstRo and lstCenter also get a trailing "Select One".
     */
    List<String> lstZone = new ArrayList<>();
    List<String> lstRo = new ArrayList<>();
    List<String> lstCenter = new ArrayList<>();
    List<String> lstProduct = new ArrayList<>();

    ArrayAdapter<String> adpZone;
    ArrayAdapter<String> adpRo;
    ArrayAdapter<String> adpCenter;
    ArrayAdapter<String> adpProduct;

    // Empty until their lists arrive, so a lookup before then, or after a reply with no rows,
    // matches nothing.
    String[] arrZone = new String[0], arrRo = new String[0], arrCenter = new String[0], arrProduct = new String[0];

    /**
     * Binds the widgets, sets the default range to the current month, starts the four list loads,
     * and wires the date labels, the center field and the Show button. The loads run in the
     * background, so this returns before any list is filled; the Show handler copes through its
     * null selection checks and the empty starting arrays.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myView = inflater.inflate(R.layout.layout_ho_booking_analysis, container, false);

        radioRpt = (RadioGroup) myView.findViewById(R.id.radioGrpHoBookSummaryWiseFilter);
        radioData = (RadioGroup) myView.findViewById(R.id.radioGrpHoBookSummaryDataFilter);
        lblFromDate = (TextView) myView.findViewById(R.id.lblHoBookSummaryFromDate);
        lblToDate = (TextView) myView.findViewById(R.id.lblHoBookSummaryToDate);
        cmbZone = (Spinner) myView.findViewById(R.id.cmbHoBookSumamryZone);
        cmbRo = (Spinner) myView.findViewById(R.id.cmbHoBookSumamryRO);
        edtCenter = (AutoCompleteTextView) myView.findViewById(R.id.edtHoBookSumamryCenter);
        cmbProduct = (Spinner) myView.findViewById(R.id.cmbHoBookSumamryProduct);
        chkAmt = (CheckBox) myView.findViewById(R.id.chkHoDataAmt);
        btnShow = (Button) myView.findViewById(R.id.btnHoRptBookRegisterShow);

        //Set Default From Date & To Date
        Calendar c = Calendar.getInstance();

        // Calendar.MONTH is zero-based, hence the +1 and two-digit padding: index 3 prints as 04.
        // The to-date day comes from getActualMaximum, so it is always 28 to 31 and needs no
        // padding. Both strings use the dd/MM/yyyy form that isValidDate parses.
        lblFromDate.setText("01/" + new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
        lblToDate.setText(c.getActualMaximum(Calendar.DAY_OF_MONTH) + "/" + new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));

        // fillCenters runs twice: "1" loads the R.O. list into arrRo, and "0" loads the center
        // list into arrCenter. Each call starts its own thread and progress dialog, so the four
        // loads overlap and may finish in any order.
        try {
            fillZone();

            fillCenters("1");

            fillCenters("0");

            fillProductType();

        } catch (Exception e) {
            e.printStackTrace();
        }

        lblFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before the dialog shows, because SelectDateFragment reads this
                // static flag to pick which label receives the date.
                isFromDate = true;

                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        lblToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFromDate = false;

                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        edtCenter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action validates here; a name typed without pressing Done is
                // checked again on Show. Returning false lets the default Done handling still run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    int len = arrCenter.length;
                    String[] tmp;
                    Boolean isFound = false;
                    // The typed text must exactly equal, case included, the first comma field of
                    // some arrCenter entry. Any other text is cleared, and so is all text while
                    // arrCenter is still empty.
                    for (int i = 0; i < len; i++) {
                        tmp = arrCenter[i].split("[,]");
                        if (tmp[0].equals(edtCenter.getText().toString())) {
                            isFound = true;
                            break;
                        }
                    }
                    if (!isFound) {
                        edtCenter.setText("");
                    }
                }
                return false;
            }
        });

        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int select;
                RadioButton radio;
                Boolean isInternetPresent;
                // Every filter starts as an empty string, so a filter left unset still goes into
                // the Bundle as an empty value.
                String bookType = "", filterType = "", fromDate = "", toDate = "";
                String zone = "", zoneId = "", ro = "", center = "", centerId = "", product = "", amtorder = "0";
                //set filter Parameter
                if (isValidDate(lblFromDate.getText().toString(), lblToDate.getText().toString())) {

                    AppCommon obj = new AppCommon();
                    // Connectivity is checked only after the dates pass, so a bad range reports
                    // the date error first and never the network one.
                    isInternetPresent = obj.isConnected(getActivity().getApplicationContext());
                    if (isInternetPresent) {

                        select = radioRpt.getCheckedRadioButtonId();
                        // The checked button is found through the activity's view tree and mapped
                        // by its visible label. A label matching neither string leaves bookType
                        // empty, so renaming a button in the layout changes what is sent.
                        radio = (RadioButton) getActivity().findViewById(select);
                        if (radio.getText().toString().equals("Zone Wise")) {
                            bookType = "ZONE";
                        } else if (radio.getText().toString().equals("R.O. Wise")) {
                            bookType = "RO";
                        }

                        // filterType is sent as "1" for cash bookings and "2" for credit bookings.
                        select = radioData.getCheckedRadioButtonId();
                        radio = (RadioButton) getActivity().findViewById(select);
                        if (radio.getText().toString().equals("Cash Booking")) {
                            filterType = "1";
                        } else if (radio.getText().toString().equals("Credit Booking")) {
                            filterType = "2";
                        }

                        // Sent exactly as the labels show them, in dd/MM/yyyy.
                        fromDate = lblFromDate.getText().toString();
                        toDate = lblToDate.getText().toString();

                        // Spinner positions index straight into arrZone because lstZone was built
                        // from arrZone in the same order. Each zone entry has the form "name|id".
                        // A list that has not loaded chooses nothing.
                        if (cmbZone.getSelectedItem() != null && !cmbZone.getSelectedItem().equals("Select One")) {
                            zone = arrZone[cmbZone.getSelectedItemPosition()].split("[|]")[0];
                            zoneId = arrZone[cmbZone.getSelectedItemPosition()].split("[|]")[1];
                        }

                        if (cmbRo.getSelectedItem() != null && !cmbRo.getSelectedItem().equals("Select One")) {
                            // R.O. entries are comma separated with the name first, and only that
                            // name is sent, no id. The "Select One" appended by fillCenters sits
                            // at position arrRo.length, and the check above keeps that position
                            // from indexing arrRo.
                            ro = arrRo[cmbRo.getSelectedItemPosition()].split("[,]")[0];
                        }

                        if (edtCenter.getText().length() != 0) {
                            String[] tmp;
                            int len = arrCenter.length;
                            // Scans arrCenter as the Done handler does, but a match here also
                            // yields the id from the second comma field: an entry "X,12" with X
                            // typed gives center X and centerId 12.
                            for (int i = 0; i < len; i++) {
                                tmp = arrCenter[i].split("[,]");
                                if (tmp[0].equals(edtCenter.getText().toString())) {
                                    center = tmp[0];
                                    centerId = tmp[1];
                                    break;
                                }
                            }
                            // A name that matches no listed center is refused, not dropped from
                            // the filter.
                            if (centerId.equals("")) {
                                Toast.makeText(getActivity(), "Specify Proper Center Name...", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        if (cmbProduct.getSelectedItem() != null && !cmbProduct.getSelectedItem().equals("Select One")) {
                            // Product entries are split on "|" and only the first field, the name,
                            // is sent as the product filter.
                            product = arrProduct[cmbProduct.getSelectedItemPosition()].split("[|]")[0];
                        }

                        // amtorder is "1" when the amount box is ticked, otherwise it stays "0".
                        if (chkAmt.isChecked()) {
                            amtorder = "1";
                        }

                        // Every key is set, empty values included, so the Bundle carries the full
                        // filter set whether or not each filter was chosen.
                        Bundle bundle = new Bundle();
                        bundle.putString("booktype", bookType);
                        bundle.putString("filterType", filterType);
                        bundle.putString("fd", fromDate);
                        bundle.putString("td", toDate);
                        bundle.putString("zoneId", zoneId);
                        bundle.putString("zone", zone);
                        bundle.putString("ro", ro);
                        bundle.putString("centerId", centerId);
                        bundle.putString("center", center);
                        bundle.putString("product", product);
                        bundle.putString("amtorder", amtorder);

                        HoBookingAnalysisDisplay obj_detail = new HoBookingAnalysisDisplay();
                        obj_detail.setArguments(bundle);
                        FragmentManager fragmentManager = getFragmentManager();
                        // Puts the display fragment into super_content_frame in place of what was
                        // there; no back-stack entry is added.
                        fragmentManager.beginTransaction().replace(R.id.super_content_frame, obj_detail).commit();

                        // Sets the title through the static toolbar field on SuperIndex.
                        SuperIndex.toolbar.setTitle("Booking Analysis");

                    } else {
                        // Without a connection nothing is sent and the form keeps its current
                        // choices.
                        Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        return myView;
    }

    /**
     * Returns true only when both labels hold real dates, the to-date is not before the from-date,
     * and the gap is at most 31 days; each of these failures shows its own toast. The placeholder
     * check compares the label text with the selFromDate and selToDate strings, so it catches a
     * label never set. Text that fails to parse, or any other exception, returns false with no
     * toast.
     */
    public Boolean isValidDate(String paramFromDate, String paramToDate) {
        /* Method to check booking date is valid or not */
        Boolean b = false;
        try {
            if (paramFromDate.equals(getResources().getString(R.string.selFromDate))) {
                Toast.makeText(getActivity(), getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
            } else if (paramToDate.equals(getResources().getString(R.string.selToDate))) {
                Toast.makeText(getActivity(), getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();
            } else {

                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date fromDate = dateFormat.parse(paramFromDate);
                Date toDate = dateFormat.parse(paramToDate);

                // Whole days, with the millisecond gap truncated. From the 1st to the 31st of a
                // month gives 30 and passes; from the 1st of a 31-day month to the 2nd of the next
                // gives 32 and is refused. Equal dates give 0 and pass.
                int diffInDays = (int) ((toDate.getTime() - fromDate.getTime()) / (1000 * 60 * 60 * 24));

                if (diffInDays < 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.errorInvalidDateDiff), Toast.LENGTH_SHORT).show();
                } else if (diffInDays > 31) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.errorDateDiff), Toast.LENGTH_SHORT).show();
                } else {
                    b = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Fetches the zone list through a parameterless ReturnZoneList SOAP call on a worker thread,
     * behind a non-cancelable progress dialog, then fills cmbZone on the UI thread. A failure in
     * the fetch or parse shows a toast and starts SuperIndex. The dialog is handed to
     * AppCommon.dismiss whether the load succeeds or fails.
     */
    public void fillZone() {
        try {
            // Created on the calling UI thread before the worker starts, and captured as a final
            // local so the worker's finally block can close it.
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Zone List ...", true, false);

            //Creating a new thread with anonymous inner class
            new Thread(new Runnable() {

                public void run() {
                    try {
                        String[] paramName = {};
                        String[] paramValue = {};

                        CallSoap su = new CallSoap();
                        String xmlResult = su.callWebService(paramName, paramValue, "ReturnZoneList", "ReturnZoneList");
                        XmlParserSuperUser parser;
                        // Runs a SAX parse over the raw SOAP reply; XmlParserSuperUser gathers the
                        // rows into its list, which is read once parse returns.
                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                        InputSource is = new InputSource(br);
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        parser = new XmlParserSuperUser();
                        reader.setContentHandler(parser);
                        reader.parse(is);
                        List<DataModelSuperUser> data = parser.list;
                        if (data != null) {
                            // Each row overwrites arrZone, so only the last row's value is kept.
                            // With a null list arrZone stays as it was, which is empty on first
                            // load. The value is split on "~" into entries.
                            for (DataModelSuperUser xmlRowData : data) {
                                arrZone = xmlRowData.getReturnZoneListResult().split("[~]");
                            }
                        }

                        // arrZone is written on this worker thread and read in the posted
                        // runnable, because the spinner may be touched only on the UI thread.
                        AppCommon.runOnUiThread(HoBookingAnalysis.this, new Runnable() {
                            @Override
                            public void run() {
                                //Add zone names to list
                                try {
                                    int length = arrZone.length;
                                    String[] tmp;
                                    for (int i = 0; i < length; i++) {
                                        // Unlike the R.O. and center lists, this list gets no
                                        // added "Select One". The preselection below finds that
                                        // entry only if the server list contains it; otherwise
                                        // getPosition returns -1.
                                        tmp = arrZone[i].split("[|]");
                                        lstZone.add(tmp[0]);
                                    }
                                    adpZone = new ArrayAdapter<>(getActivity(), R.layout.style_spinner_text, lstZone);
                                    cmbZone.setAdapter(adpZone);
                                    cmbZone.setSelection(adpZone.getPosition("Select One"));
                                    cmbZone.setPrompt("Select Zone ");
                                } catch (Exception e) {
                                    // Errors while filling the spinner are only logged, so they do
                                    // not trigger the return to SuperIndex.
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any fetch or parse failure sends the user back to SuperIndex. This runs
                        // on the UI thread because it shows a toast and starts an activity.
                        AppCommon.runOnUiThread(HoBookingAnalysis.this, new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Error while fetching zone list.Please try again.", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getActivity(), SuperIndex.class);
                                startActivity(intent);
                            }
                        });
                    } finally {
                        AppCommon.dismiss(Loading);
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads either the R.O. list (type "1") or the center list (any other type) from
     * RetreiveCenters, passing type as the isRo parameter. The two calls differ only in which arr
     * field, list and widget they fill, and both use the same progress and error messages. The
     * reply's centers string is split on "|" into entries whose first comma field is the name; the
     * center entries also carry an id in the second field.
     */
    public void fillCenters(final String type) {
        try {
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching R.O. List ...", true, false);

            //Creating a new thread with anonymous inner class
            new Thread(new Runnable() {

                public void run() {
                    try {
                        List<DataModelSuperUser> data;
                        String[] paramName = {"isRo"};
                        String[] paramValue = {type};

                        CallSoap su = new CallSoap();
                        String xmlResult = su.callWebService(paramName, paramValue, "RetreiveCenters", "RetreiveCenters");
                        XmlParserSuperUser parser;
                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                        InputSource is = new InputSource(br);
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        parser = new XmlParserSuperUser();
                        reader.setContentHandler(parser);
                        reader.parse(is);
                        data = parser.list;
                        if (data != null) {
                            // As with zones, each row overwrites the array, so the last row wins.
                            for (DataModelSuperUser xmlRowData : data) {
                                if (type.equals("1")) {
                                    arrRo = xmlRowData.getCenters().split("[|]");
                                } else {
                                    arrCenter = xmlRowData.getCenters().split("[|]");
                                }
                            }
                        }

                        AppCommon.runOnUiThread(HoBookingAnalysis.this, new Runnable() {

                            @Override
                            public void run() {
                                int length;

                                String[] tmp;
                                if (type.equals("1")) { //Fill Ro
                                    length = arrRo.length;
                                } else { //Fill Center
                                    length = arrCenter.length;
                                }

                                for (int i = 0; i < length; i++) {
                                    if (type.equals("1")) {
                                        tmp = arrRo[i].split(",");
                                        lstRo.add(tmp[0]);
                                    } else {
                                        tmp = arrCenter[i].split(",");
                                        lstCenter.add(tmp[0]);
                                    }
                                }

                                // "Select One" is always appended after the names, so for R.O. it
                                // becomes the last spinner position and the initial selection.
                                if (type.equals("1")) {
                                    //Fill Ro
                                    lstRo.add("Select One");
                                    adpRo = new ArrayAdapter<>(getActivity(), R.layout.style_spinner_text, lstRo);
                                    cmbRo.setAdapter(adpRo);
                                    cmbRo.setSelection(adpRo.getPosition("Select One"));
                                    cmbRo.setPrompt("Select One");
                                } else {
                                    //Fill Center
                                    lstCenter.add("Select One");
                                    // The center names feed the suggestions of the
                                    // AutoCompleteTextView rather than a spinner, and
                                    // setThreshold(1) shows them after one typed character. The
                                    // appended "Select One" appears as a suggestion but is not
                                    // added to arrCenter, so it matches in the Done and Show
                                    // handlers only if the server itself sent that name.
                                    adpCenter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_pickup_center_item, lstCenter);
                                    edtCenter.setAdapter(adpCenter);
                                    edtCenter.setThreshold(1);
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        AppCommon.runOnUiThread(HoBookingAnalysis.this, new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Error while fetching R.O. list.Please try again.", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getActivity(), SuperIndex.class);
                                startActivity(intent);
                            }
                        });
                    } finally {
                        AppCommon.dismiss(Loading);
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows the same fetch, parse and fill pattern as fillZone, but calls ReturnProductList. The
     * reply is split on "~" into entries whose first "|" field is the product name shown in
     * cmbProduct.
     */
    public void fillProductType() {
        try {
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Product Type...", true, false);

            new Thread(new Runnable() {
                //Creating a new thread with anonymous inner class

                @Override

                public void run() {
                    try {
                        String[] paramName = {};
                        String[] paramValue = {};

                        CallSoap su = new CallSoap();
                        String xmlResult = su.callWebService(paramName, paramValue, "ReturnProductList", "ReturnProductList");
                        XmlParserSuperUser parser;
                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                        InputSource is = new InputSource(br);
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        parser = new XmlParserSuperUser();
                        reader.setContentHandler(parser);
                        reader.parse(is);
                        List<DataModelSuperUser> data = parser.list;
                        if (data != null) {
                            for (DataModelSuperUser xmlRowData : data) {
                                arrProduct = xmlRowData.getReturnProductListResult().split("[~]");
                            }
                        }

                        AppCommon.runOnUiThread(HoBookingAnalysis.this, new Runnable() {
                            @Override
                            public void run() {
                                //Add product types to list
                                try {
                                    int length = arrProduct.length;
                                    String[] tmp;
                                    for (int i = 0; i < length; i++) {
                                        tmp = arrProduct[i].split("[|]");
                                        lstProduct.add(tmp[0]);
                                    }
                                    adpProduct = new ArrayAdapter<>(getActivity(), R.layout.style_spinner_text, lstProduct);
                                    cmbProduct.setAdapter(adpProduct);
                                    // As with zones, no "Select One" is added here, so this
                                    // preselection depends on the server list containing that
                                    // entry.
                                    cmbProduct.setSelection(adpProduct.getPosition("Select One"));
                                    cmbProduct.setPrompt("Select Product Type ");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        AppCommon.runOnUiThread(HoBookingAnalysis.this, new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Error while fetching Product Type.Please try again.", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getActivity(), SuperIndex.class);
                                startActivity(intent);
                            }
                        });
                    } finally {
                        AppCommon.dismiss(Loading);
                    }
                }
            }).start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A static nested DialogFragment has no reference to the enclosing fragment, so it reaches the
     * labels and the from/to flag only through the static fields. The dialog always opens on
     * today's date, not on the date already in the label. A picked date goes straight into the
     * chosen label with no range check; validation waits for Show.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, yy, mm, dd);
        }

        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            populateSetDate(yy, mm, dd);
        }

        public void populateSetDate(int year, int month, int day) {
            // The picker's month is zero-based: day 5 of month index 0 becomes "05/01/" followed
            // by the year. The padding gives the dd/MM/yyyy form that isValidDate parses.
            currentDate = new DecimalFormat("00").format(day) + "/" + new DecimalFormat("00").format(month + 1) + "/" + year;
            if (isFromDate) {
                lblFromDate.setText(currentDate);
            } else {
                lblToDate.setText(currentDate);
            }
        }
    }
}
