/*
 * Collects report filters for bookings and hands them to HoBookingRegisterShow as a Bundle of
 * strings. That fragment then replaces this one in super_content_frame. Creating the view starts
 * background SOAP fetches for two center lists and the product list; each parses its XML reply
 * with XmlParserSuperUser, stores the split rows in fields, and fills the widgets on the UI
 * thread. The party list is fetched only after the Get button confirms a known center name.
 * Centers and parties are matched by their displayed name and mapped to the id sent with the
 * report.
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

public class HoBookingRegister extends Fragment {

    View myView;
    int day;
    int year;
    int month;
    Spinner cmbProduct;
    Button btnShow;
    Button btnGet;

    AutoCompleteTextView edtCenter;
    AutoCompleteTextView edtParty;
    AutoCompleteTextView edtToCenter;

    RadioGroup radioGrpRptType;
    RadioGroup radioGrpRptPLType;

    /**
     * Set by each date label's click listener just before the picker opens, and read by
     * populateSetDate to pick the label that receives the date. It is static because
     * SelectDateFragment is a static nested class with no reference to this fragment.
     */
    static Boolean isFromDate = false;
    /**
     * Static so that SelectDateFragment can write to them; they hold the labels from the most
     * recently created view of this fragment.
     */
    static TextView lblFromDate;
    static TextView lblToDate;

    /**
     * The last date chosen in the picker, in dd/MM/yyyy form.
     */
    static String currentDate;

    // Empty until their lists arrive, so a lookup before then, or after a reply with no rows,
    // matches nothing.
    String arrRo[] = new String[0];
    /**
     * Each entry is "name,id". The lookups compare the part before the comma with the typed text
     * and send the part after it.
     */
    String arrCenter[] = new String[0];
    /**
     * Rows of "name|id" from the party reply. It is null until getpartyList's reply arrives, and
     * set back to null whenever the center is cleared or replaced; the party handlers treat null
     * as no list loaded.
     */
    String arrParty[];
    /**
     * Rows of the product reply, split on "~"; only the text before the first "|" is shown.
     */
    String arrProduct[];

    /**
     * These hold display names only. lstCenter backs the adapter shared by both center fields, and
     * lstParty is replaced with a new list on each party fetch.
     */
    List<String> lstRo = new ArrayList<String>();
    List<String> lstCenter = new ArrayList<String>();
    List<String> lstParty = new ArrayList<String>();
    List<String> lstProduct = new ArrayList<String>();

    ArrayAdapter<String> adpCenter;
    ArrayAdapter<String> adpParty;
    ArrayAdapter<String> adpProduct;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myView = inflater.inflate(R.layout.layout_ho_booking_register, container, false);

        radioGrpRptType = (RadioGroup) myView.findViewById(R.id.radioGrpHoBookRegFilter);
        radioGrpRptPLType = (RadioGroup) myView.findViewById(R.id.radioGrpHoBookLearningFilter);
        lblFromDate = (TextView) myView.findViewById(R.id.lblHoBookRegFromDate);
        lblToDate = (TextView) myView.findViewById(R.id.lblHoBookRegToDate);
        edtCenter = (AutoCompleteTextView) myView.findViewById(R.id.edtHoBookRegCenter);
        edtParty = (AutoCompleteTextView) myView.findViewById(R.id.edtHoBookRegParty);
        edtToCenter = (AutoCompleteTextView) myView.findViewById(R.id.edtHoBookRegToCenter);
        cmbProduct = (Spinner) myView.findViewById(R.id.cmbHoBookRegProductName);
        btnShow = (Button) myView.findViewById(R.id.btnHoRptBookRegShow);
        btnGet = (Button) myView.findViewById(R.id.btnHoRptBookRegGet);

        Calendar c = Calendar.getInstance();
        // Defaults the range to the whole current month. Calendar.MONTH is zero-based, so 1 is
        // added and padded to two digits. For a 30-day month with MONTH 3 this gives 01/04/yyyy
        // and 30/04/yyyy, which isValidDate accepts as a 29-day span.
        lblFromDate.setText("01/" + new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
        lblToDate.setText(c.getActualMaximum(Calendar.DAY_OF_MONTH) + "/" + new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));

        // Starts three background fetches that run at the same time, each with its own progress
        // dialog. The center arrays stay empty until their fetch finishes, so the lookups below
        // match nothing before that.
        try {
            fillCenters("1"); //Fill RO List
            // Type "0" fills arrCenter and the adapter of both center fields, while type "1" fills
            // only arrRo and lstRo.
            fillCenters("0");
            fillProductType();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both labels open the same picker; the flag set first tells the picker which label to
        // fill.
        lblFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Only the Done action is handled. Returning false leaves the default Done
                // handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Boolean isFound = false;
                    int len = arrCenter.length;
                    for (int i = 0; i < len; i++) {
                        // An exact, case-sensitive match on the name before the comma. Until the
                        // center list has loaded, arrCenter is empty and any typed text is
                        // cleared.
                        String tmp[] = arrCenter[i].split("[,]");
                        if (tmp[0].equals(edtCenter.getText().toString())) {
                            isFound = true;
                            break;
                        }
                    }
                    // An unknown center also drops the party rows and detaches the party adapter,
                    // so no party from an earlier center can still be picked.
                    if (!isFound) {
                        edtCenter.setText("");
                        edtParty.setText("");
                        edtParty.setAdapter(null);
                        arrParty = null;
                        adpParty = null;
                        lstParty = null;
                    }
                }
                return false;
            }
        });

        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or space-only text is refused with a toast; other text must match a center
                // name exactly.
                if(!edtCenter.getText().toString().trim().equals("")) {
                    Boolean isFound = false;
                    int len = arrCenter.length;
                    for (int i = 0; i < len; i++) {
                        String tmp[] = arrCenter[i].split("[,]");
                        if (tmp[0].equals(edtCenter.getText().toString())) {
                            isFound = true;
                            // Hides the keyboard before the party fetch opens its progress dialog.
                            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            // Sends the center's id, the field after the comma, which getpartyList
                            // passes on as paramCenter.
                            getpartyList(tmp[1]);
                            break;
                        }
                    }
                    if (!isFound) {
                        // Clears the center and party and drops the party rows, so until a new
                        // list is fetched Show sends party "0".
                        edtCenter.setText("");
                        edtParty.setText("");
                        arrParty = null;
                        adpParty = null;
                        lstParty = null;
                    }
                }else{
                    Toast.makeText(getActivity(),"Enter Center Name...",Toast.LENGTH_SHORT).show();
                }
            }
        });

        edtParty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Exceptions from the lookup are caught and ignored, and false is still returned.
                try {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (arrParty != null) {
                            Boolean isFound = false;
                            int len = arrParty.length;
                            for (int i = 0; i < len; i++) {
                                // Party rows are "name|id", and the typed text must equal the name
                                // exactly or it is cleared. With no party list loaded, any text is
                                // cleared.
                                String tmp[] = arrParty[i].split("[|]");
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
                }catch (Exception e) {}
                return false;
            }
        });

        edtToCenter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    Boolean isFound = false;
                    int len = arrCenter.length;
                    for (int i = 0; i < len; i++) {
                        // The destination field is checked against the same center names, but only
                        // the text is kept: Show sends the typed name, not the id.
                        String tmp[] = arrCenter[i].split("[,]");
                        if (tmp[0].equals(edtToCenter.getText().toString())) {
                            isFound = true;
                            break;
                        }
                    }
                    if (!isFound) {
                        edtToCenter.setText("");
                    }
                }
                return false;
            }
        });

        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppCommon obj = new AppCommon();
                // Nothing is validated or sent without a connection; in that case the nwErrorName
                // toast is shown.
                if (obj.isConnected(getActivity().getApplicationContext())) {
                    // isValidDate also requires a non-empty center name, so past this check
                    // edtCenter always holds text.
                    if (isValidDate(lblFromDate.getText().toString(), lblToDate.getText().toString())) {

                        // The filter defaults to "3" and loginType to "0" when neither listed
                        // label is checked. Center and party start as "0" with empty names until a
                        // lookup matches.
                        String filter = "3";
                        String loginType = "0";
                        String center = "0";
                        String centerName = "";
                        String party = "0";
                        String partyName = "";
                        String toCenter = "";
                        String productType="";

                        // The checked ids are looked up in the activity's view tree. The mapping
                        // below goes by the buttons' visible text, so renaming a label changes the
                        // code that is sent.
                        int select = radioGrpRptType.getCheckedRadioButtonId();
                        int select1 = radioGrpRptPLType.getCheckedRadioButtonId();
                        RadioButton radio= (RadioButton) getActivity().findViewById(select);
                        RadioButton radio1= (RadioButton) getActivity().findViewById(select1);

                        // For example, checking "Credit Booking" sends type "2", and any label
                        // other than the two named sends "3".
                        if(radio.getText().toString().equals("Cash Booking")){
                            filter = "1";
                        }else if (radio.getText().toString().equals("Credit Booking")){
                            filter = "2";
                        }

                        // The second radio group gives the login type.
                        if(radio1.getText().toString().equals("Principle")){
                            loginType = "1";
                        }else if(radio1.getText().toString().equals("Learning")){
                            loginType = "2";
                        }

                        // A typed name that is not found is refused, not sent as center "0",
                        // which would report every center.
                        if(!edtCenter.getText().toString().equals("")){
                            int len = arrCenter.length;
                            for (int i = 0; i < len; i++) {
                                String tmp[] = arrCenter[i].split("[,]");
                                if (tmp[0].equals(edtCenter.getText().toString())) {
                                    centerName = tmp[0];
                                    center = tmp[1];
                                    break;
                                }
                            }
                            if (centerName.equals("")) {
                                Toast.makeText(getActivity(), "Choose Center name...", Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }

                        // An unmatched party name, or one typed before the party list loaded, is
                        // not refused: party stays "0" and partyName stays empty.
                        if(!edtParty.getText().toString().equals("") && arrParty != null){
                            int len = arrParty.length;
                            for (int i = 0; i < len; i++) {
                                String tmp[] = arrParty[i].split("[|]");
                                if (tmp[0].equals(edtParty.getText().toString())) {
                                    partyName = tmp[0];
                                    party = tmp[1];
                                    break;
                                }
                            }
                        }

                        if(!edtToCenter.getText().toString().equals("")){
                            // Sent as typed, not mapped to a center id.
                            toCenter = edtToCenter.getText().toString();
                        }

                        // "Select One" is a placeholder, so it is sent as an empty product type.
                        // No product is chosen while the product list has not loaded.
                        if(cmbProduct.getSelectedItem() != null && !cmbProduct.getSelectedItem().toString().equals("Select One")){
                            productType = cmbProduct.getSelectedItem().toString();
                        }

                        // Any screen reading these arguments must use the same key names. The
                        // dates go in the labels' dd/MM/yyyy text.
                        Bundle bundle = new Bundle();
                        bundle.putString("type", filter);
                        bundle.putString("loginType", loginType);
                        bundle.putString("fd", lblFromDate.getText().toString());
                        bundle.putString("td", lblToDate.getText().toString());
                        bundle.putString("center", center);
                        bundle.putString("centerName",centerName);
                        bundle.putString("account", party);
                        bundle.putString("partyName",partyName );
                        bundle.putString("toCenter", toCenter);
                        bundle.putString("product", productType);

                        //Move to display booking detail form display type selection
                        HoBookingRegisterShow obj_detail = new HoBookingRegisterShow();
                        obj_detail.setArguments(bundle);
                        FragmentManager fragmentManager = getFragmentManager();
                        // Replaces this fragment without adding the transaction to the back stack,
                        // then retitles the shared toolbar.
                        fragmentManager.beginTransaction().replace(R.id.super_content_frame, obj_detail).commit();
                        SuperIndex.toolbar.setTitle("Booking Register");
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.nwErrorName,Toast.LENGTH_SHORT).show();
                }
            }
        });

        return myView;
    }//End of OnCreate

    /**
     * Returns true only when both labels hold chosen dates, the to date is not before the from
     * date, the span is at most 31 days, and a center name is entered. Each failed check shows its
     * own toast and returns false.
     */
    public Boolean isValidDate(String paramFromDate, String paramToDate) {
        Boolean status = false;
        try {

            // A label still showing its placeholder text means no date was ever picked for it.
            if (paramFromDate.equals(getResources().getString(R.string.selFromDate)))
                Toast.makeText(getActivity(), getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
            else if (paramToDate.equals(getResources().getString(R.string.selToDate)))
                Toast.makeText(getActivity(), getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();
            else {
                //DateFormat of the date to Parse
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date chk_fromDate = dateFormat.parse(paramFromDate);
                Date chk_toDate = dateFormat.parse(paramToDate);

                long dateBeforeInMs = chk_fromDate.getTime();
                long dateAfterInMs  = chk_toDate.getTime();
                // The millisecond difference is divided by 86,400,000 and truncated. So 01/05 to
                // 31/05 gives 30 and is accepted, 01/01 to 02/02 gives 32 and is rejected, and a
                // to date one day before the from date gives -1.
                int daysDiff = (int) ((dateAfterInMs - dateBeforeInMs) / (1000 * 60 * 60 * 24));

                if (daysDiff < 0)
                    Toast.makeText(getActivity(), getResources().getString(R.string.errorInvalidDateDiff),Toast.LENGTH_SHORT).show();
                else if (daysDiff > 31)
                    Toast.makeText(getActivity(), getResources().getString(R.string.errorDateDiff), Toast.LENGTH_SHORT).show();
                else if (edtCenter.getText().toString().equals(""))
                    Toast.makeText(getActivity(), "Choose Center name...", Toast.LENGTH_SHORT).show();
                else status = true;
            }
        } catch (Exception e) {
            // A parse failure is only logged: status stays false and no toast is shown.
            e.printStackTrace();
        }
        return status;
    }


    /**
     * Fetches a center list on a worker thread while a non-cancelable progress dialog is shown,
     * sending type as the isRo parameter. With "1" the reply goes into arrRo and lstRo; with any
     * other value it goes into arrCenter, lstCenter and the adapter shared by edtCenter and
     * edtToCenter.
     */
    public void fillCenters(final String type) {
        try {
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Center List ...", true, false);
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        String[] paramName = {"isRo"};
                        String[] paramValue = {type};

                        CallSoap cs = new CallSoap();
                        // A blocking network call, so it runs on the worker thread rather than the
                        // UI thread.
                        String xmlResult = cs.callWebService(paramName, paramValue, "RetreiveCenters", "RetreiveCenters");

                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                        InputSource is = new InputSource(br);
                        XmlParserSuperUser parser = new XmlParserSuperUser();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        reader.setContentHandler(parser);
                        reader.parse(is);

                        List<DataModelSuperUser> data = parser.list;
                        if (data != null) {
                            // Each row in the reply overwrites the array, so only the last row's
                            // centers are kept; rows are split on "|".
                            for (DataModelSuperUser xmlRowData : data) {
                                if (type.equals("1"))
                                    arrRo = xmlRowData.getCenters().split("[|]");
                                else
                                    arrCenter = xmlRowData.getCenters().split("[|]");
                            }
                        }
                        // Dropped if the screen was left before the response arrived.
                        AppCommon.runOnUiThread(HoBookingRegister.this, new Runnable() {
                            public void run() {
                                int len;
                                if (type.equals("1"))
                                    len = arrRo.length;
                                else
                                    len = arrCenter.length;

                                // Only the name before the first comma is shown, while the full
                                // "name,id" rows stay in the arrays for lookups.
                                for (int i = 0; i < len; i++) {
                                    if (type.equals("1")) {
                                        String tmp[] = arrRo[i].split(",");
                                        lstRo.add(tmp[0]);
                                    } else {
                                        String tmp[] = arrCenter[i].split(",");
                                        lstCenter.add(tmp[0]);
                                    }
                                }

                                //Add values to the dropdown list
                                if (type.equals("1"))
                                    lstRo.add("Select One");
                                else {
                                    // Added as a suggestion entry only. It is not in arrCenter, so
                                    // choosing it and pressing Done clears the field.
                                    lstCenter.add("Select One");

                                    //Set Items to Center Drop down list
                                    adpCenter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_pickup_center_item, lstCenter);
                                    edtCenter.setAdapter(adpCenter);
                                    // Suggestions start after one typed character.
                                    edtCenter.setThreshold(1);

                                    edtToCenter.setAdapter(adpCenter);
                                    edtToCenter.setThreshold(1);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure in the fetch or parse shows a toast and starts SuperIndex as
                        // a new activity.
                        AppCommon.runOnUiThread(HoBookingRegister.this, new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), "Error while fetching R.O. list.Please try again.", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getActivity(), SuperIndex.class);
                                startActivity(intent);
                            }
                        });
                    } finally {
                        // Called on both success and failure.
                        AppCommon.dismiss(Loading);
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the product list with no parameters on a worker thread and fills the spinner on the
     * UI thread. Rows are split on "~", and each row's text before "|" is shown.
     */
    public void fillProductType() {
        try {
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Product Type...", true, false);
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        String[] paramName = {};
                        String[] paramValue = {};
                        CallSoap cs = new CallSoap();
                        String xmlResult = cs.callWebService(paramName, paramValue, "ReturnProductList", "ReturnProductList");

                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                        InputSource is = new InputSource(br);
                        XmlParserSuperUser parser = new XmlParserSuperUser();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        reader.setContentHandler(parser);
                        reader.parse(is);

                        List<DataModelSuperUser> data = parser.list;
                        if (data != null) {
                            for (DataModelSuperUser xmlRowData : data) {
                                // Only the last row's product list is kept.
                                arrProduct = xmlRowData.getReturnProductListResult().split("[~]");
                            }
                        }

                        AppCommon.runOnUiThread(HoBookingRegister.this, new Runnable() {
                            public void run() {
                                try {
                                    // If the reply had no rows, arrProduct is still null; the
                                    // resulting exception is caught and logged, and the spinner
                                    // stays empty.
                                    int len = arrProduct.length;
                                    for (int i = 0; i < len; i++) {
                                        String tmp[] = arrProduct[i].split("[|]");
                                        lstProduct.add(tmp[0]);
                                    }

                                    adpProduct = new ArrayAdapter<String>(getActivity(), R.layout.style_spinner_text, lstProduct);
                                    cmbProduct.setAdapter(adpProduct);
                                    // Starts on the "Select One" entry, which btnShow sends as an
                                    // empty product type.
                                    cmbProduct.setSelection(adpProduct.getPosition("Select One"));
                                    cmbProduct.setPrompt("Select Product Type ");
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppCommon.runOnUiThread(HoBookingRegister.this, new Runnable() {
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
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the parties of one center, given as the id sent in paramCenter, and attaches them as
     * suggestions to edtParty. The old rows, adapter and list are cleared first, so while the
     * request is pending the party handlers see no list.
     */
    public void getpartyList(final String centerName) {
        try {
            //Make Party array null
            arrParty = null;
            adpParty = null;
            lstParty = null;
            lstParty = new ArrayList<String>();

            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Party List...", true, false);
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        String[] paramName = {"paramCenter"};
                        String[] paramValue = {centerName};
                        CallSoap cs = new CallSoap();
                        String xmlResult = cs.callWebService(paramName, paramValue, "RetrievePartyList", "RetrievePartyList");

                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                        InputSource is = new InputSource(br);
                        XmlParserSuperUser parser = new XmlParserSuperUser();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        reader.setContentHandler(parser);
                        reader.parse(is);

                        List<DataModelSuperUser> data = parser.list;
                        if (data != null) {
                            for (DataModelSuperUser xmlRowData : data) {
                                // Only the last row is kept; rows are split on "~".
                                arrParty = xmlRowData.getRetrievePartyListResult().split("[~]");
                            }
                        }
                        AppCommon.runOnUiThread(HoBookingRegister.this, new Runnable() {
                            public void run() {
                                try {
                                    // If the reply had no rows, arrParty is still null; the
                                    // exception is caught here and no adapter is set.
                                    int len = arrParty.length;
                                    for (int i = 0; i < len; i++) {
                                        String tmp[] = arrParty[i].split("[|]");
                                        lstParty.add(tmp[0]);
                                    }
                                    adpParty = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_pickup_center_item, lstParty);
                                    edtParty.setAdapter(adpParty);
                                    edtParty.setThreshold(1);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppCommon.runOnUiThread(HoBookingRegister.this, new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), "Error while fetching Party List.Please try again.", Toast.LENGTH_SHORT).show();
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
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A date picker dialog that writes the picked date into the static label chosen by isFromDate.
     * It opens on today's date, not on the label's current value.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT,this, yy, mm, dd);
            return datePickerDialog;

        }

        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            populateSetDate(yy, mm, dd);
        }

        public void populateSetDate(int year, int month, int day) {
            // Month is zero-based, so 1 is added. Day 5 of month index 0 becomes "05/01/" plus the
            // year, the dd/MM/yyyy form that isValidDate parses.
            currentDate = new DecimalFormat("00").format(day) + "/" + new DecimalFormat("00").format(month + 1) + "/" + year;

            if(isFromDate)
                lblFromDate.setText(currentDate);
            else
                lblToDate.setText(currentDate);
        }
    }
}
