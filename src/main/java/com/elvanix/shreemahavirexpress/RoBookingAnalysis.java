/*
 * Collects filters for a center-wise booking analysis report and hands them to
 * RoBookingAnalysisDisplay. On creation it presets the date labels to the first and last day of
 * the current month, then starts two background web-service calls that fill the center and product
 * spinners from '~'-separated lists whose entries hold '|'-separated fields. The date labels and
 * the isFromDate flag are static, so the nested SelectDateFragment can write a picked date into
 * whichever label was tapped; each label's click handler sets the flag before opening the picker.
 * The Show button validates the date range and checks connectivity. It then packs every filter as
 * a string into a Bundle and swaps the display fragment into ro_content_frame.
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

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RoBookingAnalysis extends Fragment {
    View myView;
    /**
     * Static so the static nested picker can reach them; they point at the labels of the most
     * recently created view.
     */
    static TextView lblFromDate, lblToDate;
    Spinner cmbProduct, cmbRoCenter;
    /**
     * Last date picked, formatted dd/MM/yyyy by populateSetDate.
     */
    static String currentDate;
    /**
     * Written by the label click handlers just before the picker opens; populateSetDate reads it
     * to choose which label to update.
     */
    static Boolean isFromDate = false;
    // Empty until their lists arrive; a reply with no rows lists none.
    String[] arrCenter = new String[0], arrProduct = new String[0];
    CheckBox chkAmt;
    Button btnShow;
    RadioGroup radioData;
    /**
     * Spinner display names, one per raw entry in arrCenter or arrProduct and in the same order,
     * so a spinner position also indexes the matching raw entry.
     */
    List<String> lstCenter = new ArrayList<String>();
    List<String> lstProduct = new ArrayList<String>();
    ArrayAdapter<String> adpCenter, adpProduct;
    /**
     * RO name taken from AppCommon in onCreateView and sent as paramRo when fetching centers.
     */
    String Roname="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_ro_booking_analysis, container, false);
        radioData = (RadioGroup) myView.findViewById(R.id.radioGrpHoBookSummaryDataFilter);
        lblFromDate = (TextView) myView.findViewById(R.id.lblHoBookSummaryFromDate);
        lblToDate = (TextView) myView.findViewById(R.id.lblHoBookSummaryToDate);
        cmbProduct = (Spinner) myView.findViewById(R.id.cmbHoBookSumamryProduct);
        cmbRoCenter = (Spinner) myView.findViewById(R.id.cmbRoBookSummaryCenter);
        chkAmt = (CheckBox) myView.findViewById(R.id.chkHoDataAmt);
        btnShow = (Button) myView.findViewById(R.id.btnHoRptBookRegisterShow);
        // The application context is the shared AppCommon, which holds the RO name used for the
        // center lookup and passed on to the report.
        final AppCommon tmpobjAppCommon = (AppCommon) getActivity().getApplicationContext();
        Roname = tmpobjAppCommon.getStrRoname();
        Calendar c = Calendar.getInstance();
        // Month is zero-based in Calendar, hence the +1. When MONTH is 1 (February) this gives
        // "01/02/" followed by the year.
        lblFromDate.setText("01/" + new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
        // getActualMaximum gives the last day of the current month, such as 28 or 29 for February
        // depending on the year. The result is always two digits, so the label matches the
        // dd/MM/yyyy format that isValidDate parses.
        lblToDate.setText(c.getActualMaximum(Calendar.DAY_OF_MONTH) + "/" + new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
        // Both calls only start worker threads and return, so the spinners are still empty when
        // onCreateView returns. Exceptions caught here come only from setting up the dialogs and
        // threads.
        try {
            fillCenters();
            fillProductType();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        lblFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before the picker shows, because its callback reads the shared flag.
                isFromDate = true;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });
        lblToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // False routes the picked date to the to-date label.
                isFromDate = false;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isValidDate shows its own toast when it rejects, so a failed check needs no
                // further handling here.
                if (isValidDate(lblFromDate.getText().toString(), lblToDate.getText().toString())) {
                    // A fresh AppCommon is used only for its connectivity check.
                    AppCommon obj = new AppCommon();
                    if (obj.isConnected(getActivity().getApplicationContext())) {
                        String bookingType = "";
                        String centerId = "";
                        String centerName = "";
                        String productType = "";

                        // The checked button is looked up through the activity's view tree by its
                        // id.
                        int select = radioData.getCheckedRadioButtonId();
                        RadioButton radio = (RadioButton) getActivity().findViewById(select);
                        // "Cash Booking" maps to "1" and "Credit Booking" to "2". Any other label
                        // leaves bookingType as an empty string.
                        if (radio.getText().toString().equals("Cash Booking"))
                            bookingType = "1";
                        else if (radio.getText().toString().equals("Credit Booking"))
                            bookingType = "2";

                        String fromDate = lblFromDate.getText().toString();
                        String toDate = lblToDate.getText().toString();

                        // "Select One" is expected to be one of the entries sent by the service.
                        // Choosing it leaves centerName and centerId empty, which the display
                        // fragment receives as blank filters.
                        // A list that has not loaded chooses nothing.
                        if (cmbRoCenter.getSelectedItem() != null && !cmbRoCenter.getSelectedItem().equals("Select One")) {
                            // For an entry "Center A|17", centerName becomes "Center A" and
                            // centerId becomes "17". The spinner position is valid here because
                            // lstCenter was built from arrCenter in the same order.
                            centerName = arrCenter[cmbRoCenter.getSelectedItemPosition()].split("[|]")[0];
                            centerId = arrCenter[cmbRoCenter.getSelectedItemPosition()].split("[|]")[1];
                        }

                        // Only the text before the first '|' of the product entry is sent.
                        if (cmbProduct.getSelectedItem() != null && !cmbProduct.getSelectedItem().equals("Select One"))
                            productType = arrProduct[cmbProduct.getSelectedItemPosition()].split("[|]")[0];

                        // Sent as amtorder: "1" when the amount box is ticked, otherwise "0".
                        String chkAmount = "";
                        if(chkAmt.isChecked())
                            chkAmount="1";
                        else
                            chkAmount="0";

                        // Read again at click time instead of reusing the Roname field.
                        String roname = tmpobjAppCommon.getStrRoname();
                        Bundle bundle = new Bundle();
                        bundle.putString("filterType", bookingType);
                        bundle.putString("fd", fromDate);
                        bundle.putString("td", toDate);
                        bundle.putString("centerId", centerId);
                        bundle.putString("center", centerName);
                        bundle.putString("product", productType);
                        bundle.putString("amtorder",chkAmount);
                        bundle.putString("roname",roname);
                        RoBookingAnalysisDisplay obj_detail = new RoBookingAnalysisDisplay();
                        obj_detail.setArguments(bundle);
                        FragmentManager fragmentManager = getFragmentManager();
                        // No addToBackStack call is made, so this transaction leaves no back-stack
                        // entry.
                        fragmentManager.beginTransaction().replace(R.id.ro_content_frame, obj_detail).commit();
                        // The title is set on the toolbar that ROIndex exposes statically.
                        ROIndex.toolbar.setTitle("Center Wise Booking Analysis");
                    }
                    else{
                        Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return myView;
    }
    /**
     * Returns true only when neither label still shows its placeholder text, the to-date is not
     * before the from-date, and the two are at most 31 days apart. Each rejection shows a matching
     * toast. A parse failure returns false and only prints the stack trace.
     */
    public Boolean isValidDate(String paramFromDate, String paramToDate) {
        Boolean isValid = false;
        try {

            // The labels hold these resource strings until a date is set, so a match means that
            // date is missing.
            if (paramFromDate.equals(getResources().getString(R.string.selFromDate))) {
                Toast.makeText(getActivity(), getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
            } else if (paramToDate.equals(getResources().getString(R.string.selToDate))) {
                Toast.makeText(getActivity(), getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date fromDate = dateFormat.parse(paramFromDate);
                Date toDate = dateFormat.parse(paramToDate);

                // The millisecond gap is divided by the length of a day and truncated. For
                // example, 01/01 to 01/02 gives 31, which is accepted, while 01/01 to 02/02 gives
                // 32, which is rejected.
                int diffInDays = (int) ((toDate.getTime() - fromDate.getTime()) / (1000 * 60 * 60 * 24));
                if (diffInDays < 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.errorInvalidDateDiff), Toast.LENGTH_SHORT).show();
                } else if (diffInDays > 31) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.errorDateDiff), Toast.LENGTH_SHORT).show();
                } else {
                    isValid = true;
                }
            }
        } catch (Exception ex) {
            isValid = false;
            ex.printStackTrace();
        }
        return isValid;
    }
    /**
     * Date picker dialog that talks to the outer fragment only through the static labels,
     * isFromDate and currentDate.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            // The picker always opens on today's date, whatever date the tapped label shows.
            return new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, yy, mm, dd);
        }
        /**
         * DatePicker reports the month zero-based; populateSetDate adds the 1.
         */
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            populateSetDate(yy, mm, dd);
        }
        public void populateSetDate(int year, int month, int day) {
            // Day 5 of month index 0 becomes "05/01/" followed by the year. Both parts are
            // zero-padded so the text parses with the dd/MM/yyyy pattern in isValidDate.
            currentDate = new DecimalFormat("00").format(day) + "/" + new DecimalFormat("00").format(month + 1) + "/" + year;
            if (isFromDate) {
                lblFromDate.setText(currentDate);
            } else {
                lblToDate.setText(currentDate);
            }
        }
    }
    /**
     * Fetches this RO's centers, using Roname, on a background thread. It then fills cmbRoCenter
     * on the UI thread. On failure it shows a toast and opens ROIndex.
     */
    public void fillCenters() {
        try {
            // Indeterminate and not cancelable, so it blocks input until the worker's finally
            // block dismisses it.
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Center List ...", true, false);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String[] paramName = {"paramRo"};
                        String[] paramValue = {Roname};
                        // A SOAP call that sends the RO name and returns the response as an XML
                        // string.
                        String xmlResult = new CallSoap().callWebService(paramName, paramValue, "RoWiseCenterList", "RoWiseCenterList");
                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                        InputSource is = new InputSource(br);
                        XmlParserSuperUser parser = new XmlParserSuperUser();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        // Never resolve external entities from the response
                        reader.setEntityResolver(new EntityResolver() {
                            @Override
                            public InputSource resolveEntity(String publicId, String systemId) {
                                return new InputSource(new StringReader(""));
                            }
                        });
                        reader.setContentHandler(parser);
                        reader.parse(is);
                        List<DataModelSuperUser> data = parser.list;
                        if (data != null) {
                            for (DataModelSuperUser xmlRowData : data) {
                                // Each parsed row overwrites arrCenter, so only the last row's
                                // list survives. Entries are separated by '~' and their fields by
                                // '|'.
                                arrCenter = xmlRowData.getRoWiseCenterListResult().split("[~]");
                            }
                        }
                        // Spinner and adapter changes must run on the UI thread, so they are
                        // posted through AppCommon with this fragment.
                        AppCommon.runOnUiThread(RoBookingAnalysis.this, new Runnable() {
                            @Override
                            public void run() {
                                // This runs even if the response had no rows, in which case
                                // arrCenter is still empty.
                                int loopLen = arrCenter.length;
                                for (int i = 0; i < loopLen; i++) {
                                    // Splitting an entry always yields at least one piece, so each
                                    // entry adds exactly one name and the list stays aligned with
                                    // arrCenter.
                                    String[] tmp = arrCenter[i].split("[|]");
                                    lstCenter.add(tmp[0]);
                                }
                                adpCenter = new ArrayAdapter<String>(getActivity(), R.layout.style_spinner_text, lstCenter);
                                cmbRoCenter.setAdapter(adpCenter);
                                // The "Select One" entry is chosen by position as the default,
                                // which leaves the center filter blank.
                                cmbRoCenter.setSelection(adpCenter.getPosition("Select One"));
                                cmbRoCenter.setPrompt("Select Center ");
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AppCommon.runOnUiThread(RoBookingAnalysis.this, new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Error while fetching R.O. list.Please try again.", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getActivity(), ROIndex.class);
                                startActivity(intent);
                            }
                        });
                    } finally {
                        // Dismissed on the worker thread in every case, possibly before the posted
                        // UI update has run.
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
     * Works like fillCenters but calls ReturnProductList and fills arrProduct, lstProduct and
     * cmbProduct. A failure while building the spinner is only logged.
     */
    public void fillProductType() {
        try {
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Product Type...", true, false);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The product list service takes no parameters, so both arrays are empty.
                        String[] paramName = {};
                        String[] paramValue = {};
                        String xmlResult = new CallSoap().callWebService(paramName, paramValue, "ReturnProductList", "ReturnProductList");
                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                        InputSource is = new InputSource(br);
                        XmlParserSuperUser parser = new XmlParserSuperUser();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        // Never resolve external entities from the response
                        reader.setEntityResolver(new EntityResolver() {
                            @Override
                            public InputSource resolveEntity(String publicId, String systemId) {
                                return new InputSource(new StringReader(""));
                            }
                        });
                        reader.setContentHandler(parser);
                        reader.parse(is);
                        List<DataModelSuperUser> data = parser.list;
                        if (data != null) {
                            for (DataModelSuperUser xmlRowData : data) {
                                // As with centers, only the last row's '~'-separated list is kept.
                                arrProduct = xmlRowData.getReturnProductListResult().split("[~]");
                            }
                        }
                        AppCommon.runOnUiThread(RoBookingAnalysis.this, new Runnable() {
                            @Override
                            public void run() {
                                // Unlike the center list, a failure while filling the spinner is
                                // caught here. It does not redirect to ROIndex.
                                try {
                                    int loopLen = arrProduct.length;
                                    for (int i = 0; i < loopLen; i++) {
                                        String[] tmp = arrProduct[i].split("[|]");
                                        lstProduct.add(tmp[0]);
                                    }
                                    adpProduct = new ArrayAdapter<String>(getActivity(), R.layout.style_spinner_text, lstProduct);
                                    cmbProduct.setAdapter(adpProduct);
                                    // Defaults to the "Select One" entry, which the Show handler
                                    // treats as no product filter.
                                    cmbProduct.setSelection(adpProduct.getPosition("Select One"));
                                    cmbProduct.setPrompt("Select Product Type ");
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AppCommon.runOnUiThread(RoBookingAnalysis.this, new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Error while fetching Product Type.Please try again.", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getActivity(), ROIndex.class);
                                startActivity(intent);
                            }
                        });
                    } finally {
                        // Dismissed whether or not the fetch succeeded.
                        AppCommon.dismiss(Loading);
                    }
                }
            });
            thread.start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
