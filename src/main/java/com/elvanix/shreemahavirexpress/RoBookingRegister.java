/*
 * Builds the filter form for a center-wise booking register and hands the chosen filters to
 * RoBookingRegisterShow. When the view is created, four background threads each call a SOAP method
 * through CallSoap, parse the XML reply with SAX into DataModelSuperUser rows, and split a
 * delimited string into one of the array fields. Each thread then fills a list, an adapter and a
 * widget through AppCommon.runOnUiThread. The party list is loaded only when Get is pressed for a
 * chosen center, so the party field matches nothing until that reply arrives. Show validates the
 * date range and center, then packs every selection into a Bundle and replaces the content frame
 * with the report fragment. A nested date dialog writes back through static label fields and a
 * static flag that tell it which label to fill.
 */
package com.elvanix.shreemahavirexpress;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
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
 * The array fields are written by worker threads and read by the click and editor listeners, so a
 * listener that runs before a reply arrives sees the empty or null starting values.
 */
public class RoBookingRegister extends Fragment  {


    View myView;
    RadioGroup radioGrpRptType, radioGrpRptPLType;
    /**
     * These are static so that the static SelectDateFragment can reach them without an outer
     * instance; the fragment created most recently owns them.
     */
    static TextView lblFromDate, lblToDate;
    Spinner cmbRoCenter, cmbProduct;
    AutoCompleteTextView edtToCenter, edtParty;
    Button btnShow, btnGet;
    /**
     * Holds the last date chosen in the picker as dd/MM/yyyy, the same form that isValidDate
     * parses.
     */
    static String currentDate;
    /**
     * Set by each label's click listener just before the picker opens, and read in populateSetDate
     * to decide which label gets the date.
     */
    static Boolean isFromDate = false;
    /**
     * Filled from AppCommon in onCreateView and sent as the only parameter of RoWiseCenterList, so
     * it must be set before fillROCenters starts its thread.
     */
    String Roname = "";
    // The lists are empty until they arrive, so a lookup before then, or after a reply with no
    // rows, matches nothing; arrParty stays null until a party list is asked for.
    String arrRo[] = new String[0], arrRoCenter[] = new String[0], arrToCenter[] = new String[0], arrParty[], arrProduct[] = new String[0];
    /**
     * adpRoCenter and adpProduct back the two spinners, while adpToCenter and adpParty feed
     * suggestions to the two autocomplete fields.
     */
    ArrayAdapter<String> adpRoCenter, adpProduct, adpToCenter, adpParty;

    /**
     * Each list holds only the display names, the first field of each array entry, in array order;
     * for lstCenter this order is what lets a spinner position index straight into arrRoCenter.
     */
    List<String> lstCenter = new ArrayList<String>();
    List<String> lstProduct = new ArrayList<String>();
    List<String> lstRo = new ArrayList<String>();
    List<String> lstToCenter = new ArrayList<String>();
    List<String> lstParty = new ArrayList<String>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching (false), because the fragment framework adds the
        // returned view to the container itself.
        myView = inflater.inflate(R.layout.layout_ro_booking_register, container, false);

        radioGrpRptType = (RadioGroup) myView.findViewById(R.id.radioGrpHoBookRegFilter);
        radioGrpRptPLType = (RadioGroup) myView.findViewById(R.id.radioGrpHoBookLearningFilter);
        lblFromDate = (TextView) myView.findViewById(R.id.lblHoBookRegFromDate);
        lblToDate = (TextView) myView.findViewById(R.id.lblHoBookRegToDate);
        cmbRoCenter = (Spinner) myView.findViewById(R.id.cmbRoBookSummaryCenter);
        edtParty = (AutoCompleteTextView) myView.findViewById(R.id.edtRoBookRegParty);
        edtToCenter = (AutoCompleteTextView) myView.findViewById(R.id.edtRoBookRegToCenter);
        cmbProduct = (Spinner) myView.findViewById(R.id.cmbHoBookRegProductName);
        btnShow = (Button) myView.findViewById(R.id.btnHoRptBookRegShow);
        btnGet = (Button) myView.findViewById(R.id.btnRoRptBookRegGet);


        // The application object is cast to AppCommon to read the logged-in office name, which
        // later serves as the default center for the report.
        AppCommon tmpobjAppCommon = ((AppCommon) getActivity().getApplicationContext());
        Roname = tmpobjAppCommon.getStrRoname();



        Calendar tmpCalendar = Calendar.getInstance();

        // Defaults the range to the whole current month; Calendar.MONTH is zero-based, so one is
        // added and padded to two digits. In April the label reads 01/04/yyyy.
        lblFromDate.setText("01" + "/" + new DecimalFormat("00").format(tmpCalendar.get(Calendar.MONTH) + 1) + "/" + tmpCalendar.get(Calendar.YEAR));
        // getActualMaximum gives the length of the current month, so in April the label reads
        // 30/04/yyyy, which keeps the default range within the 31-day limit.
        lblToDate.setText(tmpCalendar.getActualMaximum(Calendar.DAY_OF_MONTH) + "/" + new DecimalFormat("00").format(tmpCalendar.get(Calendar.MONTH) + 1) + "/" + tmpCalendar.get(Calendar.YEAR));






        // All four loads start their own threads and progress dialogs at once, so their replies
        // can arrive in any order; a failure inside a thread is handled there and does not reach
        // this catch.
        try{
            fillROCenters();
            fillCenters("1");
            fillCenters("0");
            fillProductType();

        }catch (Exception ex)
        {
            ex.printStackTrace();

        }

        // Both labels open the same picker dialog; only the value of isFromDate, set first,
        // decides which label the chosen date goes to.
        lblFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFromDate = true;
                // The dialog always starts on today's date, not on the date already shown in the
                // label.
                DialogFragment newFragment = new RoBookingRegister.SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });


        lblToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isFromDate = false;
                DialogFragment newFragment = new RoBookingRegister.SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });


        // Accepts the typed destination only if it matches a loaded name exactly, including case;
        // otherwise the field is cleared when the keyboard's Done action fires.
        edtToCenter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // If the to-center list has not loaded yet the array is empty, the loop never
                    // runs, and any typed text is cleared.
                    int len = arrToCenter.length;
                    Boolean isFound = false;
                    for (int i = 0; i < len; i++) {
                        // Entries come as "name,..." and only the part before the first comma is
                        // compared, which matches the names placed in lstToCenter.
                        String[] tmp = arrToCenter[i].split("[,]");
                        if (tmp[0].equals(edtToCenter.getText().toString())) {
                            isFound = true;
                            break;
                        }
                    }

                    if (!isFound) {
                        edtToCenter.setText("");
                    }

                }
                // Returning false leaves the Done event unconsumed, so the keyboard's usual
                // handling still runs after this check.
                return false;
            }
        });

        // Looks up the selected spinner entry in arrRoCenter by name and sends its second field to
        // getpartyList; this is the only path that loads the party list.
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A center list that has not loaded has no item to choose.
                if (cmbRoCenter.getSelectedItem() != null && !cmbRoCenter.getSelectedItem().toString().trim().equals("")) {

                    // Entries in arrRoCenter have the form "name|code", split on the pipe; the
                    // loop stops at the first name that matches.
                    int len = arrRoCenter.length;
                    Boolean isFound = false;
                    for (int i = 0; i < len; i++) {
                        String[] tmp = arrRoCenter[i].split("[|]");
                        if (tmp[0].equals(cmbRoCenter.getSelectedItem().toString())) {
                            isFound = true;

                            // Hides the soft keyboard before the party request so that the
                            // progress dialog and later suggestions are not covered.
                            InputMethodManager inputManager = (InputMethodManager) getActivity()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);



                            // The value after the pipe, not the display name, is sent as the
                            // RetrievePartyList parameter.
                            getpartyList(tmp[1]);

                            break;
                        }
                    }

                    // When the selected name has no entry, such as a placeholder the service did
                    // not send as "name|code", the party field and all party state are reset so no
                    // earlier party can be submitted.
                    if (!isFound) {

                        cmbRoCenter.getSelectedItem().equals("Select One");
                        edtParty.setText("");
                        arrParty = null;
                        adpParty = null;
                        lstParty = null;
                    }
                } else {
                    Toast.makeText(getActivity(),
                            "Enter Center Name...",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Same exact-match check as the to-center field, but against the party names
        // ("name|code"); the catch keeps any error in this check from leaving the listener.
        edtParty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                try {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {

                        // arrParty is null until Get is pressed and again while a new party list
                        // is loading, so text typed then is always cleared.
                        if (arrParty != null) {
                            int len = arrParty.length;
                            Boolean isFound = false;
                            for (int i = 0; i < len; i++) {
                                String[] tmp = arrParty[i].split("[|]");
                                if (tmp[0].equals(edtParty.getText().toString())) {
                                    isFound = true;
                                    break;
                                }
                            }

                            if (!isFound) {
                                edtParty.setText("");
                            }
                        } else {
                            edtParty.setText("");
                        }

                    }
                } catch (Exception ex) {

                }
                return false;
            }
        });


        // Builds the report arguments; nothing is sent unless the device is online and isValidDate
        // accepts the dates and center.
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new AppCommon is created here only to call isConnected with the application
                // context.
                AppCommon appCommon = new AppCommon();
                if (appCommon.isConnected(getActivity().getApplicationContext())) {
                    if (isValidDate(lblFromDate.getText().toString(), lblToDate.getText().toString())) {

                        // Defaults carry through when nothing more specific is chosen: filter "3"
                        // when neither Cash nor Credit Booking is checked, loginType "0" when
                        // neither Principle nor Learning is checked, and party "0" when no party
                        // matches.
                        String filter = "3";
                        String loginType = "0";
                        String centerName = "";
                        String party = "0";
                        String partyName = "";
                        String toCenter = "";
                        String productType = "";


                        // The checked buttons are found through the activity's view tree by id,
                        // and their label text, not their id, decides the codes.
                        int select = radioGrpRptType.getCheckedRadioButtonId();
                        int select1 = radioGrpRptPLType.getCheckedRadioButtonId();
                        RadioButton radio = (RadioButton) getActivity().findViewById(select);
                        RadioButton radio1 = (RadioButton) getActivity().findViewById(select1);

                        // The codes come from exact label text, so any change to these radio
                        // labels in the layout changes which code is sent.
                        if (radio.getText().toString().equals("Cash Booking")) {
                            filter = "1";
                        } else if (radio.getText().toString().equals("Credit Booking")) {
                            filter = "2";
                        }

                        if (radio1.getText().toString().equals("Principle")) {
                            loginType = "1";
                        } else if (radio1.getText().toString().equals("Learning")) {
                            loginType = "2";
                        }
                        // Unless a real center is chosen, the report runs for the office name read
                        // from AppCommon, and centerName stays empty.
                        String center = tmpobjAppCommon.getStrRoname();

                        // The spinner position indexes arrRoCenter directly, which holds because
                        // lstCenter was built from arrRoCenter in the same order with nothing
                        // added.
                        if (!cmbRoCenter.getSelectedItem().toString().equals("Select One")) {
                            centerName = arrRoCenter[cmbRoCenter.getSelectedItemPosition()].split("[|]")[0];
                            center = arrRoCenter[cmbRoCenter.getSelectedItemPosition()].split("[|]")[1];
                        }

                        // Only a typed name that exactly matches a loaded party is sent, as its
                        // name and its code; otherwise partyName stays empty and account stays
                        // "0".
                        if (!edtParty.getText().toString().equals("") && arrParty != null) {
                            int len = arrParty.length;

                            for (int i = 0; i < len; i++) {
                                String[] tmp = arrParty[i].split("[|]");
                                if (tmp[0].equals(edtParty.getText().toString())) {
                                    partyName = tmp[0];
                                    party = tmp[1];
                                    break;
                                }
                            }
                        }
                        // The to-center text is sent as typed; its editor listener has already
                        // cleared it when it matched no loaded name on Done.
                        if (!edtToCenter.getText().toString().equals("")) {
                            toCenter = edtToCenter.getText().toString();
                        }


                        // No product is chosen while the product list has not loaded.
                        if (cmbProduct.getSelectedItem() != null && !cmbProduct.getSelectedItem().toString().equals("Select One")) {
                            productType = cmbProduct.getSelectedItem().toString();
                        }


                        // These keys are the contract with RoBookingRegisterShow, which reads them
                        // from its arguments; the dates are sent as the dd/MM/yyyy label text.
                        Bundle bundle = new Bundle();
                        bundle.putString("type", filter);
                        bundle.putString("loginType", loginType);
                        bundle.putString("fd", lblFromDate.getText().toString());
                        bundle.putString("td", lblToDate.getText().toString());
                        bundle.putString("center", center);
                        bundle.putString("centerName", centerName);
                        bundle.putString("account", party);
                        bundle.putString("partyName", partyName);
                        bundle.putString("toCenter", toCenter);
                        bundle.putString("product", productType);


                        // replace swaps out this form, and no back-stack entry is added in this
                        // transaction.
                        RoBookingRegisterShow detailFragment = new RoBookingRegisterShow();
                        detailFragment.setArguments(bundle);
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.ro_content_frame, detailFragment).commit();
                        // The shared toolbar title is changed through a static field on ROIndex
                        // once the report fragment is committed.
                        ROIndex.toolbar.setTitle("Center Wise Booking Register");
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.nwErrorName,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });


        return myView;
    }


    /**
     * Returns true only when both labels hold real dates, the range runs forward and spans at most
     * 31 days, and a center is selected; each rejection shows its own toast.
     */
    public Boolean isValidDate(String paramFromDate, String paramToDate) {

        Boolean isValid = false;

        try {
            // The labels start out as these placeholder strings in the layout, so an equal value
            // means no date was ever picked.
            if (paramFromDate.equals(getResources().getString(R.string.selFromDate))) {
                isValid = false;
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.errorFromDate),
                        Toast.LENGTH_SHORT).show();
            } else if (paramToDate.equals(getResources().getString(R.string.selToDate))) {
                isValid = false;
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.errorTodate),
                        Toast.LENGTH_SHORT).show();
            } else {


                // The pattern matches the text written by populateSetDate and onCreateView; text
                // that does not parse throws, the catch prints it, and false is returned with no
                // toast.
                SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                Date fromDate = formatter.parse(paramFromDate);
                Date toDate = formatter.parse(paramToDate);

                // Milliseconds are divided by one day's length and cast to int, which drops any
                // part day. From 01/01/yyyy to 31/01/yyyy gives 30 and passes; from 01/01/yyyy to
                // 02/02/yyyy gives 32 and is rejected.
                int diffInDays = (int) ((toDate.getTime() - fromDate.getTime()) / (1000 * 60 * 60 * 24));

                // A negative count means the from date is after the to date.
                if (diffInDays < 0) {
                    isValid = false;
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.errorInvalidDateDiff),
                            Toast.LENGTH_SHORT).show();
                } else if (diffInDays > 31) {
                    // The limit is a difference of 31, so at most 32 calendar days counted
                    // inclusively can be reported.
                    isValid = false;
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.errorDateDiff),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The spinner has no selection until fillROCenters has set its adapter, so
                    // this blocks a report while the center list is still loading.
                    if (cmbRoCenter.getSelectedItem() == null || cmbRoCenter.getSelectedItem().toString().equals("")) {

                        isValid = false;
                        Toast.makeText(getActivity(), "Choose Center name...",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        isValid = true;
                    }
                }


            }
        } catch (Exception ex) {

            ex.printStackTrace();
        }
        return isValid;
    }


    /**
     * Loads one of two center lists with the same SOAP call: type "1" fills arrRo and lstRo, and
     * any other value fills arrToCenter, lstToCenter and the to-center suggestions.
     */
    public void fillCenters(final String type) {
        try {
            // The dialog is indeterminate and cannot be cancelled, so it stays up until the
            // finally block in the thread dismisses it, on success or failure.
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Center List ...", true, false);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // The type string is passed unchanged as the isRo parameter of
                        // RetreiveCenters.
                        String paramName[] = {"isRo"};
                        String paramValue[] = {type};
                        String xmlResult = new CallSoap()
                                .callWebService(paramName, paramValue, "RetreiveCenters", "RetreiveCenters");


                        // The reply string is wrapped as a character stream so that SAX can parse
                        // it, and XmlParserSuperUser collects the rows into its list.
                        BufferedReader reader = new BufferedReader(new StringReader(xmlResult));
                        InputSource inputSource = new InputSource(
                                reader);

                        XmlParserSuperUser parser = new XmlParserSuperUser();
                        // A new factory and parser are made on every call, so no parser state is
                        // shared between the concurrent loads.
                        SAXParserFactory pf = SAXParserFactory.newInstance();
                        SAXParser sp = pf.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        xr.setContentHandler(parser);
                        xr.parse(inputSource);
                        java.util.List<DataModelSuperUser> data = parser.list;
                        if (data != null) {

                            // The array is replaced for each row, so with several rows only the
                            // last row's centers remain; the centers are separated by pipes.
                            for (DataModelSuperUser xmlRowData : data) {
                                if (type.equals("1")) {
                                    arrRo = xmlRowData.getCenters().split("[|]");
                                } else {
                                    arrToCenter = xmlRowData.getCenters().split("[|]");
                                }

                            }
                        }

                        // The adapter and widget changes are made inside the runnable given to
                        // AppCommon.runOnUiThread, so the worker thread itself never touches a
                        // view.
                        AppCommon.runOnUiThread(RoBookingRegister.this, new Runnable() {
                            public void run() {
                                int len = 0;

                                if (type.equals("1")) {
                                    len = arrRo.length;
                                } else {
                                    len = arrToCenter.length;
                                }


                                // With no rows in the reply the array keeps its empty start, the
                                // loop does nothing, and only "Select One" ends up in the list.
                                for (int i = 0; i < len; i++) {
                                    String tmp[] = null;

                                    if (type.equals("1")) {
                                        // Only the part before the first comma is shown; for
                                        // "name,rest" the list gets "name".
                                        tmp = arrRo[i].split(",");
                                        lstRo.add(tmp[0]);

                                    } else {
                                        tmp = arrToCenter[i].split(",");
                                        lstToCenter.add(tmp[0]);
                                    }

                                }

                                // "Select One" is appended last here, while the RO-center and
                                // product spinners look for it only in what the service returns.
                                if (type.equals("1")) {
                                    lstRo.add("Select One");
                                } else {

                                    lstToCenter.add("Select One");

                                    // Threshold 1 makes suggestions appear after the first typed
                                    // character; the adapter wraps lstToCenter, so later additions
                                    // to that list feed the same suggestions.
                                    adpToCenter = new ArrayAdapter<String>(
                                            getActivity(),
                                            R.layout.simple_list_pickup_center_item,
                                            lstToCenter);
                                    edtToCenter.setAdapter(adpToCenter);
                                    edtToCenter.setThreshold(1);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure shows a toast and starts ROIndex.
                        AppCommon.runOnUiThread(RoBookingRegister.this, new Runnable() {
                            public void run() {
                                Toast.makeText(
                                        getActivity(),
                                        "Error while fetching R.O. list.Please try again.",
                                        Toast.LENGTH_SHORT)
                                        .show();
                                Intent myIntent = new Intent(getActivity(),
                                        ROIndex.class);
                                startActivity(myIntent);
                            }
                        });
                    } finally {
                        // Dismissing in finally ensures the dialog goes away even when the call or
                        // the parse throws.
                        AppCommon.dismiss(Loading);
                    }

                }
            }).start();
        } catch (Exception ex) {

            ex.printStackTrace();
        }

    }

    /**
     * Static, so the framework can recreate it without the outer fragment; it reaches the outer
     * form only through the static label fields and isFromDate.
     */
    public static class SelectDateFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects for its
            // month argument.
            int yy = c.get(Calendar.YEAR);
            int mm = c.get(Calendar.MONTH);
            int dd = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, yy,
                    mm, dd);
        }

        /**
         * Called by DatePickerDialog when the user confirms a date; the month it passes is
         * zero-based.
         */
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            populateSetDate(yy, mm, dd);
        }

        public void populateSetDate(int year, int month, int day) {

            // The month is shifted by one and day and month are padded to two digits: a day of 5
            // with month index 0 gives "05/01/yyyy", the format isValidDate parses.
            currentDate = new DecimalFormat("00").format(day) + "/"
                    + new DecimalFormat("00").format(month + 1) + "/" + year;
            // The flag was set by whichever label opened the picker, so the date goes back to that
            // label.
            if (isFromDate) {
                lblFromDate.setText(currentDate);
            } else {
                lblToDate.setText(currentDate);
            }

        }
    }

    /**
     * Loads the centers under the logged-in office, entries separated by "~" and each entry being
     * "name|code", then binds their names to the center spinner.
     */
    public void fillROCenters() {
        try {
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Center List ...", true, false);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Roname must already be set, since it is read on the worker thread when
                        // the request is built.
                        String paramName[] = {"paramRo"};
                        String paramValue[] = {Roname};
                        String xmlResult = new CallSoap()
                                .callWebService(paramName, paramValue, "RoWiseCenterList", "RoWiseCenterList");
                        BufferedReader reader = new BufferedReader(new StringReader(xmlResult));
                        InputSource inputSource = new InputSource(
                                reader);

                        XmlParserSuperUser parser = new XmlParserSuperUser();
                        SAXParserFactory pf = SAXParserFactory.newInstance();
                        SAXParser sp = pf.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        xr.setContentHandler(parser);
                        xr.parse(inputSource);
                        java.util.List<DataModelSuperUser> data = parser.list;
                        if (data != null) {

                            for (DataModelSuperUser xmlRowData : data) {
                                // The array is replaced for each row, so only the last row's
                                // centers remain.
                                arrRoCenter = xmlRowData.getRoWiseCenterListResult().split("[~]");



                            }
                        }

                        AppCommon.runOnUiThread(RoBookingRegister.this, new Runnable() {
                            public void run() {

                                // This UI-side block has no try of its own, so an entry without a
                                // pipe is still shown by name but fails later when Get or Show
                                // reads its second field.
                                int len = arrRoCenter.length;

                                for (int i = 0; i < len; i++) {
                                    String tmp[] = arrRoCenter[i].split("[|]");
                                    lstCenter.add(tmp[0]);
                                }

                                // The spinner shows names only, in arrRoCenter order, which is
                                // what the position lookup on Show relies on.
                                adpRoCenter = new ArrayAdapter<>(
                                        getActivity(),
                                        R.layout.style_spinner_text, lstCenter);
                                cmbRoCenter.setAdapter(adpRoCenter);
                                // getPosition finds "Select One" only if the service sent an entry
                                // with that name, because nothing is added to lstCenter here.
                                cmbRoCenter.setSelection(adpRoCenter.getPosition("Select One"));

                                cmbRoCenter.setPrompt("Select Center ");

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure here returns to ROIndex.
                        AppCommon.runOnUiThread(RoBookingRegister.this, new Runnable() {
                            public void run() {
                                Toast.makeText(
                                        getActivity(),
                                        "Error while fetching R.O. list.Please try again.",
                                        Toast.LENGTH_SHORT)
                                        .show();
                                Intent myIntent = new Intent(getActivity(),
                                        ROIndex.class);
                                startActivity(myIntent);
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
     * Loads product names ("~" between entries, the name before "|") into the product spinner; the
     * report sends the chosen name itself, not a code.
     */
    public void fillProductType() {
        try {
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Product Type...", true, false);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // ReturnProductList takes no parameters, so both arrays are empty.
                        String paramName[] = {};
                        String paramValue[] = {};
                        String xmlResult = new CallSoap()
                                .callWebService(paramName, paramValue, "ReturnProductList", "ReturnProductList");
                        BufferedReader reader = new BufferedReader(new StringReader(xmlResult));
                        InputSource inputSource = new InputSource(
                                reader);

                        XmlParserSuperUser parser = new XmlParserSuperUser();
                        SAXParserFactory pf = SAXParserFactory.newInstance();
                        SAXParser sp = pf.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        xr.setContentHandler(parser);
                        xr.parse(inputSource);
                        java.util.List<DataModelSuperUser> data = parser.list;
                        if (data != null) {

                            for (DataModelSuperUser xmlRowData : data) {
                                // As with the other loads, the last row wins if the reply holds
                                // several rows.
                                arrProduct = xmlRowData.getReturnProductListResult().split("[~]");

                            }
                        }

                        AppCommon.runOnUiThread(RoBookingRegister.this, new Runnable() {
                            public void run() {
                                // Unlike the center loads, errors while building the spinner are
                                // caught here and only printed, with no toast or return to
                                // ROIndex.
                                try {
                                    int len = arrProduct.length;
                                    for (int i = 0; i < len; i++) {
                                        String tmp[] = arrProduct[i].split("[|]");
                                        lstProduct.add(tmp[0]);
                                    }
                                    adpProduct = new ArrayAdapter<>(
                                            getActivity(),
                                            R.layout.style_spinner_text, lstProduct);

                                    cmbProduct.setAdapter(adpProduct);
                                    cmbProduct.setSelection(adpProduct.getPosition("Select One"));
                                    cmbProduct.setPrompt("Select Product Type ");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppCommon.runOnUiThread(RoBookingRegister.this, new Runnable() {
                            public void run() {
                                Toast.makeText(
                                        getActivity(),
                                        "Error while fetching Product Type.Please try again.",
                                        Toast.LENGTH_SHORT)
                                        .show();
                                Intent myIntent = new Intent(getActivity(),
                                        ROIndex.class);
                                startActivity(myIntent);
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
     * Fetches the parties of one center by its code and binds their names to the party field;
     * arrParty holds "name|code" entries for the Show lookup.
     */
    public void getpartyList(final String centerName) {

        try {

            // Clearing the old list before the request means that, while the new list is loading,
            // the Done check clears any typed party and Show sends account "0".
            arrParty = null;
            adpParty = null;
            lstParty = null;
            lstParty = new ArrayList<String>();
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Party List...", true, false);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        String paramName[] = {"paramCenter"};
                        String paramValue[] = {centerName};
                        String xmlResult = new CallSoap()
                                .callWebService(paramName, paramValue, "RetrievePartyList", "RetrievePartyList");
                        BufferedReader reader = new BufferedReader(new StringReader(xmlResult));
                        InputSource inputSource = new InputSource(
                                reader);

                        XmlParserSuperUser parser = new XmlParserSuperUser();
                        SAXParserFactory pf = SAXParserFactory.newInstance();
                        SAXParser sp = pf.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        xr.setContentHandler(parser);
                        xr.parse(inputSource);
                        java.util.List<DataModelSuperUser> data = parser.list;
                        if (data != null) {

                            for (DataModelSuperUser xmlRowData : data) {
                                // The entries are separated by "~"; a reply with no rows leaves
                                // arrParty null, and the UI block below then throws and only
                                // prints the error.
                                arrParty = xmlRowData.getRetrievePartyListResult().split("[~]");
                            }
                        }

                        AppCommon.runOnUiThread(RoBookingRegister.this, new Runnable() {
                            public void run() {
                                try {
                                    // lstParty was replaced with a fresh list above, so names from
                                    // an earlier center are never mixed in.
                                    int len = arrParty.length;
                                    for (int i = 0; i < len; i++) {
                                        String tmp[] = arrParty[i].split("[|]");
                                        lstParty.add(tmp[0]);
                                    }
                                    adpParty = new ArrayAdapter<>(
                                            getActivity(),
                                            R.layout.simple_list_pickup_center_item,
                                            lstParty);
                                    // Threshold 1 makes party suggestions appear from the first
                                    // typed character.
                                    edtParty.setAdapter(adpParty);
                                    edtParty.setThreshold(1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppCommon.runOnUiThread(RoBookingRegister.this, new Runnable() {
                            public void run() {
                                Toast.makeText(
                                        getActivity(),
                                        "Error while fetching Party List.Please try again.",
                                        Toast.LENGTH_SHORT)
                                        .show();
                                Intent myIntent = new Intent(getActivity(),
                                        ROIndex.class);
                                startActivity(myIntent);
                            }
                        });
                    } finally {
                        // Dismissed in finally, like the other loads, so a failed request never
                        // leaves this dialog stuck on screen.
                        AppCommon.dismiss(Loading);
                    }
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
