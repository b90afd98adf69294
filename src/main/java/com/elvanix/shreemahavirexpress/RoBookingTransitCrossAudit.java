/*
 * Lets the user pick a center and a date range, then opens RoBookingTransitCrossAuditDisplay with
 * them. onCreateView sets both date labels to the current month and starts fillCenters.
 * fillCenters loads the center list from the RoWiseCenterList SOAP service on a background thread
 * into arrCenter and the spinner. The date labels and isFromDate are static so that the nested
 * SelectDateFragment can write the picked date into whichever label opened it. The Show button
 * checks the range with isValidDate and checks connectivity before replacing the content frame
 * with the display fragment.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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

public class RoBookingTransitCrossAudit extends Fragment {
    View myView;

    Spinner cmbRoCenter;
    /**
     * Static so that SelectDateFragment, a static nested class, can reach them; they point at the
     * views of the most recently created instance.
     */
    static TextView lblFromDate, lblToDate;

    Button btnShow;
    /**
     * Set by each label's click handler just before the picker opens, and read in populateSetDate
     * to choose which label to update.
     */
    static Boolean isFromDate = false; //Check if Date is From Date
    static String currentDate;
    // Empty until the center list arrives; a reply with no rows lists none.
    String[] arrCenter = new String[0];


    ArrayAdapter<String> adpCenter;
    /**
     * Spinner items built in the same order as arrCenter, so a spinner position indexes the
     * matching arrCenter entry.
     */
    List<String> lstCenter = new ArrayList<String>();

    /**
     * Read from the application object in onCreateView and sent as paramRo by fillCenters.
     */
    String Roname="";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        myView =inflater.inflate(R.layout.layout_ro_booking_transit_cross_audit,container,false);

        lblFromDate = (TextView) myView.findViewById(R.id.lblHoBookTransFromDate);
        lblToDate = (TextView) myView.findViewById(R.id.lblHoBookTransToDate);
        cmbRoCenter = (Spinner) myView.findViewById(R.id.cmbRoBookSummaryCenter);

        btnShow = (Button) myView.findViewById(R.id.btnHoRptBookTransShow);

        // Read before fillCenters starts, because the thread sends it as the only service
        // parameter.
        AppCommon tmpobjAppCommon = (AppCommon) getActivity().getApplicationContext();
        Roname = tmpobjAppCommon.getStrRoname();



        //default range is the current month
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, so 1 is added and padded to two digits; in a 30-day
        // month the labels read 01/MM/yyyy and 30/MM/yyyy.
        lblFromDate.setText("01/" + new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR) );
        lblToDate.setText(c.getActualMaximum(Calendar.DAY_OF_MONTH) + "/" + new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));

        // Fill center list
        try {
            fillCenters();
        } catch (Exception e) {
           e.printStackTrace();

        }

        // Events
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

        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isValidDate(lblFromDate.getText().toString(), lblToDate.getText().toString())) {
                    AppCommon obj = new AppCommon();

                    // When offline, only a toast appears and the form stays on screen.
                    if(obj.isConnected(getActivity().getApplicationContext())) {

                        String centerId = "";
                        String centerName = "";
                        String fromDate = lblFromDate.getText().toString();
                        String toDate = lblToDate.getText().toString();

                        // A list that has not loaded chooses nothing.
                        if(cmbRoCenter.getSelectedItem() != null && !cmbRoCenter.getSelectedItem().equals("Select One")) {
                            // Entries are name|id: index 0 is shown and sent as center, and index
                            // 1 is sent as centerId. With nothing chosen, both stay empty strings.
                            centerName = arrCenter[cmbRoCenter.getSelectedItemPosition()].split("[|]")[0];
                            centerId  = arrCenter[cmbRoCenter.getSelectedItemPosition()].split("[|]")[1];
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("fd", fromDate);
                        bundle.putString("td", toDate);
                        bundle.putString("centerId", centerId);
                        bundle.putString("center", centerName);

                        final RoBookingTransitCrossAuditDisplay obj_detail = new RoBookingTransitCrossAuditDisplay();
                        obj_detail.setArguments(bundle); // add dates in bundle
                        FragmentManager fragmentManager = getFragmentManager();
                        // Replaces this form in ro_content_frame without adding a back stack
                        // entry.
                        fragmentManager.beginTransaction().replace(R.id.ro_content_frame, obj_detail).commit();

                        ROIndex.toolbar.setTitle("Center Wise Booking Transit Cross Audit");
                    } else {
                        Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        return myView;
    }

    /**-- Validates the selected From Date and To Date
     * -- Both must be chosen, in order and at most 31 days apart */
    public Boolean isValidDate(String paramFromDate, String paramToDate) {
        Boolean returnValue = true;
        try {

            // A label still holding its placeholder string means no date was picked. These checks
            // come first because the placeholders would not parse as dates.
            if ( paramFromDate.equals(getResources().getString(R.string.selFromDate)) ) {
                returnValue =   false;
                Toast.makeText(getActivity(), getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
            } else if ( paramToDate.equals(getResources().getString(R.string.selToDate)) ) {
                returnValue =  false;
                Toast.makeText(getActivity(), getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

                Date fromDate = dateFormat.parse(paramFromDate);
                Date toDate = dateFormat.parse(paramToDate);
                // The millisecond difference is divided by one day and truncated. From 01/MM to
                // 31/MM gives 30, which passes; a 33-day span gives 32, which fails.
                int diffInDays = (int)( (toDate.getTime() - fromDate.getTime()) / (1000 * 60 * 60 * 24) );

                if ( diffInDays < 0 ) {
                   returnValue =  false;
                    Toast.makeText(getActivity(), getResources().getString(R.string.errorInvalidDateDiff), Toast.LENGTH_SHORT).show();
                } else if ( diffInDays > 31 ) {
                   returnValue =  false;
                    Toast.makeText(getActivity(), getResources().getString(R.string.errorDateDiff), Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            // A parse failure also rejects the range, but shows no toast.
            returnValue =  false;
            e.printStackTrace();
        }
        return returnValue;
    }

    /**
     * Called once from onCreateView; the modal dialog blocks input until the thread finishes.
     */
    public void fillCenters(){
        try{

            final ProgressDialog Loading = ProgressDialog.show(getActivity(),"Please Wait ...", "Fetching Center List ...", true, false);
            // The network call and parsing run off the UI thread, and the spinner update and the
            // error path are posted back through AppCommon.runOnUiThread.
            Thread thread = new Thread(new Runnable(){
                public void run(){
                    try{
                        //Initialize Parameter
                        String[] paramName= { "paramRo"};
                        String[] paramValue={ Roname};

                        CallSoap objCallSoap = new CallSoap();
                        String xmlResult = objCallSoap.callWebService(paramName, paramValue, "RoWiseCenterList", "RoWiseCenterList");

                        //start xml parsing

                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                        InputSource is = new InputSource(br);

                        XmlParserSuperUser parser=new XmlParserSuperUser();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();

                        reader.setContentHandler(parser);
                        reader.parse(is);

                        List<DataModelSuperUser> data = parser.list;

                        if (data != null) {
                            for (DataModelSuperUser xmlRowData : data) {
                                // The reply is one tilde-separated string of name|id entries. Each
                                // row overwrites arrCenter, so the last row wins; with no rows,
                                // arrCenter stays empty and the spinner lists nothing.
                                arrCenter = xmlRowData.getRoWiseCenterListResult().split("[~]");
                            }
                        }

                        AppCommon.runOnUiThread(RoBookingTransitCrossAudit.this, new Runnable() {
                            @Override
                            public void run() {


                                // Adds only the name part of each entry, keeping arrCenter's order
                                // so positions match.
                                for (int i = 0, length = arrCenter.length; i < length; i++) {
                                    String[] tmp = arrCenter[i].split("[|]");
                                    lstCenter.add(tmp[0]);
                                }

                                adpCenter = new ArrayAdapter<String>(getActivity(), R.layout.style_spinner_text, lstCenter);
                                cmbRoCenter.setAdapter(adpCenter);
                                // Preselects the entry named Select One, which the Show handler
                                // treats as no center chosen.
                                cmbRoCenter.setSelection(adpCenter.getPosition("Select One"));
                                cmbRoCenter.setPrompt("Select Center ");
                            }
                        });

                    } catch (final Exception e) {
                        e.printStackTrace();
                        AppCommon.runOnUiThread(RoBookingTransitCrossAudit.this, new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(),"Error while fetching R.O. list.Please try again.",Toast.LENGTH_SHORT).show();
                                // On failure the user is sent back to ROIndex, because the
                                // screen can't work without centers.
                                Intent intent =new Intent(getActivity(),ROIndex.class);
                                startActivity(intent);
                            }
                        });

                    } finally{ AppCommon.dismiss(Loading); }
                }
            });
            thread.start();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }



    /** Datepicker dialogue */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int yy = c.get(Calendar.YEAR);
            int mm = c.get(Calendar.MONTH);
            int dd = c.get(Calendar.DAY_OF_MONTH);

            // The picker opens on today's date, not on the date already in the label.
            return new DatePickerDialog( getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, yy, mm, dd);
        }

        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            populateSetDate(yy, mm, dd);
        }

        /**
         * The picker gives a zero-based month, so day 5 and month 0 become 05/01/year. The result
         * goes to the from or to label according to isFromDate.
         */
        public void populateSetDate(int year, int month, int day) {
            currentDate = new DecimalFormat("00").format(day) + "/"
                    + new DecimalFormat("00").format(month + 1) + "/" + year;

            if(isFromDate) {
                lblFromDate.setText(currentDate);
            } else {
                lblToDate.setText(currentDate);
            }
        }
    }
}
