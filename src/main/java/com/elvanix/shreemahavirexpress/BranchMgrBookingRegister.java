/*
 * Builds the filter screen for a branch manager's booking register report and opens the report
 * fragment with the chosen filters. When the view is created, it fills the two date labels with
 * the first and last day of the current month and starts three background SOAP requests for
 * centers, parties and product types. Each request parses its XML reply with SAX, splits the
 * result strings into arrays, then fills an adapter on the UI thread. The static date labels and
 * the static isFromDate flag are shared with the nested date-picker dialog, which writes the
 * picked date back into whichever label opened it. The Show button checks the connection and the
 * date range, turns the radio buttons, party, center and product into string filters in a Bundle,
 * and replaces the content frame with the report fragment.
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

public class BranchMgrBookingRegister extends Fragment {

    /*Variable Declaration*/
    View myView;

    /**
     * Report type (cash, credit or neither) and login type; the Show handler reads the text of the
     * checked button in each group, not its id.
     */
    RadioGroup radioGrpRptType, radioGrpRptPLType;
    AutoCompleteTextView edtParty,edtToCenter;
    Spinner cmbProduct;
    Button btnShow;
    /**
     * Static so the static nested SelectDateFragment can write the picked date into them; each new
     * view of this fragment overwrites them in onCreateView.
     */
    static TextView lblFromDate;
    static TextView lblToDate;

    // The center list is empty until it arrives, so a lookup before then, or after a reply with no
    // rows, matches nothing.
    String[] arrCenter = new String[0],arrParty,arrProduct;
    /**
     * The adapters show only the name part of each entry, while the arrays keep the full delimited
     * entries so a matching name can be traced back to its id.
     */
    ArrayAdapter<String> adpParty,adpCenter,adpProduct;
    List<String> lstCenter = new ArrayList<>();
    List<String> lstParty = new ArrayList<>();
    List<String> lstProduct = new ArrayList<>();

    /*Date Variables*/
    int year;
    int month;
    int day;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_branch_booking_register, container, false);
        final AppCommon tmpobjAppCommon  = (AppCommon) getActivity().getApplicationContext();

        radioGrpRptType = (RadioGroup) myView.findViewById(R.id.radioGrpBrBookRegFilter);
        radioGrpRptPLType = (RadioGroup) myView.findViewById(R.id.radioGrpBrBookLoginFilter);
        lblFromDate = (TextView) myView.findViewById(R.id.lblBrBookRegFromDate);
        lblToDate = (TextView) myView.findViewById(R.id.lblBrBookRegToDate);
        edtParty = (AutoCompleteTextView) myView.findViewById(R.id.edtBrBookRegParty);
        edtToCenter = (AutoCompleteTextView) myView.findViewById(R.id.edtBrBookRegToCenter);
        cmbProduct = (Spinner) myView.findViewById(R.id.cmbBrBookRegProductName);
        btnShow = (Button) myView.findViewById(R.id.btnBrRptBookRegShow);

        /*Set Dates In Label*/
        Calendar cal = Calendar.getInstance();
        // The from date is always day 01 of the current month; Calendar.MONTH is zero-based, so
        // January's 0 becomes "01" through the two-digit format.
        lblFromDate.setText("01/" + (new DecimalFormat("00").format(cal.get(Calendar.MONTH) + 1)) + "/" + cal.get(Calendar.YEAR));
        // getActualMaximum gives the month's real length, such as 30 for a 30-day month or 28 or
        // 29 for February, so the range covers the whole month and stays within the 31-day limit
        // that isValidDate checks.
        lblToDate.setText((cal.getActualMaximum(Calendar.DAY_OF_MONTH)) + "/" + (new DecimalFormat("00").format(cal.get(Calendar.MONTH) + 1)) + "/" + cal.get(Calendar.YEAR));

        /*Fill Spinner and List*/
        try {
            // Each call only starts a worker thread and shows its own progress dialog, so all
            // three requests run at once and this method returns before any list has arrived.
            fillCenters();
            // Parties are fetched for the center stored in the shared AppCommon application
            // object, not for a center picked on this screen.
            getpartyList(tmpobjAppCommon.getIntCenterId());
            fillProductType();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        /*On Click Event*/
        lblFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before the dialog is shown, because populateSetDate reads
                // it to choose which label gets the date.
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

        /*Party On Enter Event*/
        edtParty.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                try{
                    if (actionId == EditorInfo.IME_ACTION_DONE) {

                        if(arrParty!=null) {
                            int len = arrParty.length;
                            Boolean isFound = false;
                            for (int i = 0; i < len; i++) {
                                String[] tmp = arrParty[i].split("[|]");
                                if (tmp[0].equals(edtParty.getText().toString())) {
                                    isFound = true;
                                    break;
                                }
                            }
                            if (isFound == false) {
                                edtParty.setText("");
                            }
                        }
                        else
                        {
                            edtParty.setText("");
                        }
                    }
                }
                catch (Exception ex)
                {

                }
                // Returning false leaves the action unconsumed, so the keyboard's default Done
                // behaviour still runs after the check.
                return false;
            }
        });

        /*To Center On Enter Event*/
        edtToCenter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    int len = arrCenter.length;
                    Boolean isFound = false;
                    for (int i = 0; i < len; i++) {
                        String[] tmp = arrCenter[i].split("[,]");
                        if (tmp[0].equals(edtToCenter.getText().toString())) {
                            isFound = true;
                            break;
                        }

                    }
                    if (isFound == false) {
                        edtToCenter.setText("");
                    }
                    return false;
                }
                return false;
            }
        });

        /*On Show Press Event*/
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppCommon objAppCommon = new AppCommon();
                if (objAppCommon.isConnected(getActivity().getApplicationContext())) {
                    if (isValidDate(lblFromDate.getText().toString(), lblToDate.getText().toString())) {
                        // These defaults apply when no known radio text matches: filter "3" for
                        // neither cash nor credit booking, and loginType "0". Center and
                        // centerName are never changed below, so they always go out as "0" and
                        // empty.
                        String filter = "3", loginType = "0", center = "0", centerName = "", party = "0", partyName = "", toCenter = "", productType = "";

                        /*Get Selected Id In Variable*/
                        int select = radioGrpRptType.getCheckedRadioButtonId();
                        // Both ids are looked up in the activity's whole view tree, not only in
                        // this fragment's view.
                        int select1 = radioGrpRptPLType.getCheckedRadioButtonId();

                        /*Get Selected RadioButton By Using Id*/
                        RadioButton radio = (RadioButton) getActivity().findViewById(select);
                        RadioButton radio1 = (RadioButton) getActivity().findViewById(select1);

                        /*Set Value From Radio Button*/
                        if (radio.getText().toString().equals("Cash Booking"))
                            filter = "1";
                        else if (radio.getText().toString().equals("Credit Booking"))
                            filter = "2";

                        /*Set Value From Login By Radio  Button*/
                        if (radio1.getText().toString().equals("Principle"))
                            loginType = "1";
                        else if (radio1.getText().toString().equals("Learning"))
                            loginType = "2";

                        /*Get Party Id from List*/
                        if(!edtParty.getText().toString().equals("") && arrParty != null) {
                            // The id is taken only on an exact name match. Otherwise, or before
                            // the party list has arrived, party stays "0" and partyName stays empty.
                            int len = arrParty.length;
                            // The typed name is compared with the name before the "|" in each
                            // party entry, and on a match the part after it is taken as the party
                            // id.
                            for (int i = 0; i < len; i++) {
                                String[] tmp = arrParty[i].split("[|]");
                                if (tmp[0].equals(edtParty.getText().toString())) {
                                    partyName = tmp[0];
                                    party = tmp[1];
                                    break;
                                }
                            }
                        }
                        /*Get To Center*/
                        if (!edtToCenter.getText().toString().equals("")) {
                            // The center filter is the typed name itself, not an id; it has been
                            // checked against the center list only if the user pressed Done in
                            // that field.
                            toCenter = edtToCenter.getText().toString();
                        }
                        /*Get Product Type*/
                        // No product is chosen while the product list has not loaded.
                        if(cmbProduct.getSelectedItem() != null && !cmbProduct.getSelectedItem().toString().equals("Select One"))
                        {
                            // The product filter is the displayed product name; "Select One" means
                            // no product is chosen.
                            productType = cmbProduct.getSelectedItem().toString();
                        }
                        /*Pass Filters To The Report Fragment Using Bundle*/
                        Bundle bundle = new Bundle();
                        // These keys are what the report fragment reads; the party id goes out
                        // under "account" and the dates stay in their dd/MM/yyyy label form.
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

                        /*Set Arguments*/
                        BranchMgrBookingRegisterShow obj_detail = new BranchMgrBookingRegisterShow();
                        obj_detail.setArguments(bundle);

                        /*To Call FRagments*/
                        FragmentManager fragmentManager = getFragmentManager();
                        // The report fragment takes this fragment's place in the activity's
                        // content frame, and the transaction is not added to the back stack.
                        fragmentManager.beginTransaction().replace(R.id.branchmgr_content_frame, obj_detail).commit();
                        // The title is set on a static toolbar held by the hosting activity class.
                        BranchMgrIndex.toolbar.setTitle("Booking Register");
                    }

                } else {
                    // Only the missing-connection case is reported here; isValidDate shows its own
                    // message when the dates fail.
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return myView;
    }

    /* Method to check whether the date interval is between 0 to 31 days */
    public Boolean isValidDate(String paramFromDate, String paramToDate)
    {
        // Returns true only when both labels hold real dates and the to date is 0 to 31 days after
        // the from date. Each failure shows its own toast, and a parse error returns false with no
        // toast.
        Boolean isSuccess = false;
        try {
            /*Condition for validation*/
            if (paramFromDate.equals(getResources().getString(R.string.selFromDate))) {
                Toast.makeText(getActivity(), getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
            } else if (paramToDate.equals(getResources().getString(R.string.selToDate))) {
                Toast.makeText(getActivity(), getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date fromDate = dateFormat.parse(paramFromDate);
                Date toDate = dateFormat.parse(paramToDate);

                // Whole days come from the millisecond gap divided by 86,400,000 and truncated.
                // For example, 01/.. to 31/.. of the same month gives 30, so it passes, and a to
                // date before the from date gives a negative value.
                int diffInDays = (int) ((toDate.getTime() - fromDate.getTime()) / (1000 * 60 * 60 * 24));
                if (diffInDays < 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.errorInvalidDateDiff), Toast.LENGTH_SHORT).show();
                } else if (diffInDays > 31) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.errorDateDiff), Toast.LENGTH_SHORT).show();
                } else
                    isSuccess = true;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return isSuccess;
    }
    /*Date Picker for From and To Date*/
    static String currentDate;
    /**
     * Shared between this fragment and the static dialog class; true while the from-date label
     * opened the picker, false for the to-date label.
     */
    static Boolean isFromDate = false;
    /**
     * The dialog is a public static nested class so the system can recreate it without an outer
     * instance; it works only through the static fields above.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            // The picker always opens on today's date, whatever date the label currently shows.
            return new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, yy, mm, dd);
        }

        @Override
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            populateSetDate(yy, mm, dd);
        }
        public void populateSetDate(int year, int month, int day) {
            // DatePicker months are zero-based, so month 2 with day 5 becomes "05/03/" plus the
            // year, which is the dd/MM/yyyy form that isValidDate parses.
            currentDate = new DecimalFormat("00").format(day) + "/" + new DecimalFormat("00").format(month + 1) + "/" + year;
            if (isFromDate) {
                lblFromDate.setText(currentDate);
            } else
                lblToDate.setText(currentDate);
        }
    }
    /*Fill Center Name for To Center*/
    public void fillCenters()
    {
        try
        {
            // An indeterminate, non-cancelable dialog covers the screen until the finally block on
            // the worker thread dismisses it.
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Center List ...", true, false);
            Thread networkThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        String[] paramName = {"isRo"};
                        String[] paramValue = {"0"};
                        // Runs on a worker thread because the web service call blocks; the reply
                        // is an XML string that is parsed below.
                        String xmlResult = new CallSoap().callWebService(paramName, paramValue, "RetreiveCenters", "RetreiveCenters");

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
                            // Each row overwrites arrCenter, so only the last row's centers are
                            // kept; its "|"-separated entries each hold comma-separated fields.
                            for (DataModelSuperUser xmlRowData : data) {
                                arrCenter = xmlRowData.getCenters().split("[|]");
                            }
                        }

                        // The adapter and view changes run on the UI thread; arrCenter was
                        // assigned on the worker thread before this post.
                        AppCommon.runOnUiThread(BranchMgrBookingRegister.this, new Runnable() {
                            public void run() {
                                /*Fill To Center Names In Adapter And Arraylist*/
                                for (int i = 0; i < arrCenter.length; i++) {
                                    String[] tmp = arrCenter[i].split(",");
                                    // Only the part before the first comma, the center name, is
                                    // offered for auto-complete, which matches what the Done
                                    // handler compares against.
                                    lstCenter.add(tmp[0]);
                                }
                                adpCenter = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_pickup_center_item, lstCenter);
                                edtToCenter.setAdapter(adpCenter);
                                // Suggestions start after one typed character.
                                edtToCenter.setThreshold(1);
                            }
                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // On any failure in the request or parsing, the user is told and the
                        // BranchMgrIndex activity is started again.
                        AppCommon.runOnUiThread(BranchMgrBookingRegister.this, new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), "Error while fetching Center list.Please try again.", Toast.LENGTH_SHORT).show();
                                Intent objIntExp = new Intent(getActivity(), BranchMgrIndex.class);
                                startActivity(objIntExp);
                            }
                        });
                    } finally {
                        // Runs after success or failure, so the progress dialog is dismissed
                        // either way.
                        AppCommon.dismiss(Loading);
                    }
                }
            });
            networkThread.start();

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /*Fill Product Type Spinner*/
    public void fillProductType()
    {
        try
        {
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Product Type...", true, false);
            Thread networkThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // The product list service takes no parameters, so both arrays are empty.
                        String[] paramName = new String[0];
                        String[] paramValue = new String[0];
                        String xmlResult = new CallSoap().callWebService(paramName,paramValue, "ReturnProductList", "ReturnProductList");

                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                        InputSource is = new InputSource(br);

                        XmlParserSuperUser parser = new XmlParserSuperUser();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        reader.setContentHandler(parser);
                        reader.parse(is);

                        List<DataModelSuperUser> data = parser.list;

                        if (data != null)
                        {
                            for (DataModelSuperUser xmlRowData : data) {
                                // Rows are split on "~" into product entries, and each entry's
                                // name is its text before the first "|"; as with centers, only the
                                // last row is kept.
                                arrProduct = xmlRowData.getReturnProductListResult().split("[~]");
                            }
                        }

                        AppCommon.runOnUiThread(BranchMgrBookingRegister.this, new Runnable() {
                            public void run() {
                                try
                                {
                                    // If the reply had no rows, arrProduct is still null and the
                                    // exception is caught here, leaving the spinner without an
                                    // adapter, so getSelectedItem stays null in the Show handler.
                                    int length = arrProduct.length;
                                    for (int i = 0; i < length; i++) {
                                        String[] tmp = arrProduct[i].split("[|]");
                                        lstProduct.add(tmp[0]);
                                    }
                                    adpProduct = new ArrayAdapter<String>(getActivity(), R.layout.style_spinner_text, lstProduct);
                                    cmbProduct.setAdapter(adpProduct);
                                    // "Select One" is expected to be one of the returned product
                                    // names, and it is selected first so that no product filter is
                                    // sent by default.
                                    cmbProduct.setSelection(adpProduct.getPosition("Select One"));
                                    cmbProduct.setPrompt("Select Product Type ");
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AppCommon.runOnUiThread(BranchMgrBookingRegister.this, new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), "Error while fetching Product Type.Please try again.", Toast.LENGTH_SHORT).show();
                                Intent objIntExp = new Intent(getActivity(), BranchMgrIndex.class);
                                startActivity(objIntExp);
                            }
                        });
                    } finally {
                        AppCommon.dismiss(Loading);
                    }
                }
            });
            networkThread.start();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
    /*Fill Party List In Array List*/
    public void getpartyList(Integer centerID)
    {
        try
        {
            // Earlier results are cleared before the request so that, until the new list arrives,
            // the Done and Show handlers see a null arrParty and use no party.
            arrParty=null;
            adpParty = null;
            lstParty =null;
            lstParty = new ArrayList<>();

            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Party List...", true, false);
            Thread networkThread = new Thread(new Runnable() {
                public void run() {
                    try {

                        String[] paramName = {"paramCenter"};
                        // The center id is sent as its decimal string form.
                        String[] paramValue = {String.valueOf(centerID)};
                        String xmlResult = new CallSoap().callWebService(paramName, paramValue, "RetrievePartyList", "RetrievePartyList");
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
                                // Party entries are "~"-separated, each holding "name|id"; the
                                // Show handler uses the id part and the adapter shows only the
                                // name.
                                arrParty = xmlRowData.getRetrievePartyListResult().split("[~]");
                            }
                        }
                        AppCommon.runOnUiThread(BranchMgrBookingRegister.this, new Runnable() {
                            public void run() {
                                try {

                                    // A reply with no rows leaves arrParty null; the exception is
                                    // caught and printed, and no party suggestions are attached.
                                    int length = arrParty.length;
                                    for (int i = 0; i < length; i++) {
                                        String[] tmp = arrParty[i].split("[|]");
                                        lstParty.add(tmp[0]);

                                    }
                                    adpParty = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_pickup_center_item, lstParty);
                                    edtParty.setAdapter(adpParty);
                                    edtParty.setThreshold(1);

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // As with the other lists, a failed request shows a toast and starts the
                        // BranchMgrIndex activity.
                        AppCommon.runOnUiThread(BranchMgrBookingRegister.this, new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), "Error while fetching Party List.Please try again.", Toast.LENGTH_SHORT).show();
                                Intent objIntExp = new Intent(getActivity(), BranchMgrIndex.class);
                                startActivity(objIntExp);
                            }
                        });
                    } finally {
                        // The dialog is dismissed after success or failure.
                        AppCommon.dismiss(Loading);
                    }
                }
            });
            networkThread.start();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
