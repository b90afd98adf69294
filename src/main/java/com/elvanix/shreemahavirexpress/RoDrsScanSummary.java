/*
 * Shows a DRS scan summary table for the current RO over a chosen date range. onCreateView fills
 * both date labels with the current month's first and last day. Tapping a label opens
 * SelectDateFragment, which writes the picked date into whichever static label isFromDate points
 * at. Show checks connectivity and the dates, then a worker thread calls the RptHoDrsScanSummary
 * SOAP method, SAX-parses the reply and splits it into header, detail and total arrays. The UI
 * thread then rebuilds the table in the order header (which clears it), rows, footer. Tapping an
 * underlined first-column cell opens RoDrsScanSummaryDetail for that row.
 */
package com.elvanix.shreemahavirexpress;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RoDrsScanSummary extends Fragment {
    /**
     * Static so that the static nested SelectDateFragment, which holds no reference to this
     * fragment, can write the picked date; they point at the labels of the most recently created
     * view.
     */
    static TextView lblFromDate, lblToDate;
    CheckBox chk;
    Button btnShow;
    View myView;
    String Roname = "";
    /**
     * arrHeader holds '|'-separated column titles, arrDetail holds '~'-separated rows whose fields
     * are '|'-separated, and arrtotal holds '|'-separated totals; the worker thread writes them
     * and the UI thread reads them afterwards.
     */
    String arrHeader[], arrDetail[], arrtotal[];
    /**
     * Set by the label click handlers before the picker is shown, and read later in
     * populateSetDate to choose which label receives the date.
     */
    static Boolean isFromDate = false;
    static String currentDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_ro_drs_scan_summary, container, false);
        lblFromDate = (TextView) myView.findViewById(R.id.lblHoDrsSummaryFromDate);
        lblToDate = (TextView) myView.findViewById(R.id.lblHoDrsSummaryToDate);
        chk = (CheckBox) myView.findViewById(R.id.chkHoRptDrsSummary);
        btnShow = (Button) myView.findViewById(R.id.btnHoRptDrsSummaryShow);

        //Get Ro Name
        AppCommon tmpobjAppCommon = (AppCommon) getActivity().getApplicationContext();
        // Sent to the web service as paramRo.
        Roname = tmpobjAppCommon.getStrRoname();

        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 1 is added, and DecimalFormat("00") pads it (month
        // index 1 becomes "02"), giving the dd/MM/yyyy form that isValidDate parses.
        lblFromDate.setText("01" + "/" + new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
        // getActualMaximum gives the current month's last day (28 to 31), so the To date covers
        // the whole month without padding.
        lblToDate.setText(c.getActualMaximum(Calendar.DAY_OF_MONTH) + "/" + new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));

        lblFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before show(), because the picker's callback reads it only
                // when the user confirms a date.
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
                AppCommon obj = new AppCommon();
                if (obj.isConnected(getActivity().getApplicationContext())) {
                    // isValidDate shows its own toast when it rejects the dates, so a false result
                    // here needs no further handling.
                    if (isValidDate(lblFromDate.getText().toString(), lblToDate.getText().toString())) {
                        final ProgressDialog Loading;
                        try {
                            // Indeterminate and not cancelable; the finally block on the worker
                            // thread dismisses it on both success and failure.
                            Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Data ...", true, false);
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Names and values pair by index; the dates go out exactly
                                        // as shown in the labels, in dd/MM/yyyy.
                                        final String[] paramName = {"paramFd", "paramTd", "paramRo"};
                                        final String[] paramValue = {lblFromDate.getText().toString(), lblToDate.getText().toString(), Roname};
                                        CallSoap obj = new CallSoap();
                                        // The SOAP call blocks until the reply arrives, which is
                                        // why this runs on a separate thread rather than the UI
                                        // thread.
                                        String xmlResult = obj.callWebService(paramName, paramValue, "RptHoDrsScanSummary", "RptHoDrsScanSummary");
                                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                                        InputSource is = new InputSource(br);
                                        // The handler collects parsed rows into its list field,
                                        // which is read once parse() returns.
                                        XmlParserSuperUser parser = new XmlParserSuperUser();
                                        SAXParserFactory factory = SAXParserFactory.newInstance();
                                        SAXParser sp = factory.newSAXParser();
                                        XMLReader reader = sp.getXMLReader();
                                        reader.setContentHandler(parser);
                                        reader.parse(is);

                                        List<DataModelSuperUser> data = parser.list;
                                        // A reply with no rows draws an empty report, not the
                                        // last one.
                                        arrHeader = arrDetail = arrtotal = new String[]{""};
                                        if (data != null) {
                                            // Each element overwrites all three arrays, so only
                                            // the last parsed element's data is drawn.
                                            for (DataModelSuperUser xmlRowData : data) {
                                                // split takes a regex; the brackets make '|' and '~'
                                                // literal characters instead of alternation.
                                                arrHeader = xmlRowData.getHoDrsScanSummaryTitle().split("[|]");
                                                arrDetail = xmlRowData.getHoDrsScanSummaryData().split("[~]");
                                                arrtotal = xmlRowData.getHoDrsScanSummaryTotal().split("[|]");
                                            }
                                        }
                                        // View changes must happen on the UI thread, and the order
                                        // matters: fillTableHeader clears the table, and the other
                                        // two methods only append to it.
                                        AppCommon.runOnUiThread(RoDrsScanSummary.this, new Runnable() {
                                            @Override
                                            public void run() {
                                                fillTableHeader(R.id.tblHoDrsSummaryDisplay);
                                                fillReportData(R.id.tblHoDrsSummaryDisplay);
                                                // If the footer string is empty, split gives [""]
                                                // and no totals row is drawn.
                                                if(!arrtotal[0].equals("")) {
                                                    fillTableFooter(R.id.tblHoDrsSummaryDisplay);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        // A failed call or parse lands here; the arrays are reset
                                        // only after a successful parse, and the table is left as
                                        // it was.
                                        e.printStackTrace();
                                        AppCommon.runOnUiThread(RoDrsScanSummary.this, new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getActivity(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } finally {
                                        AppCommon.dismiss(Loading);
                                    }
                                }
                            });
                            thread.start();
                        } catch (Exception e) {
                            // Catches failures while creating the dialog or starting the thread;
                            // no toast is shown for these.
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return myView;
    }

    /**
     * Returns false with a toast if either label still shows its placeholder text, or if To is
     * before From; equal dates give a difference of 0 and pass. A parse failure returns false
     * without a toast.
     */
    public Boolean isValidDate(String paramFromDate, String paramToDate) {
        Boolean isValid = true;
        try {
            if (paramFromDate.equals(getResources().getString(R.string.selFromDate))) {
                isValid = false;
                Toast.makeText(getActivity(), getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
            } else if (paramToDate.equals(getResources().getString(R.string.selToDate))) {
                isValid = false;
                Toast.makeText(getActivity(), getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date fromDate, toDate;
                fromDate = dateFormat.parse(paramFromDate);
                toDate = dateFormat.parse(paramToDate);
                // 1000*60*60*24 = 86,400,000 ms per day, which fits in an int. For example, From
                // 05/03 and To 04/03 gives -86,400,000 / 86,400,000 = -1, which is rejected.
                int diffInDays = (int) ((toDate.getTime() - fromDate.getTime()) / (1000 * 60 * 60 * 24));
                if (diffInDays < 0) {
                    isValid = false;
                    Toast.makeText(getActivity(), getResources().getString(R.string.errorInvalidDateDiff), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isValid = false;
        }
        return isValid;
    }

    /**
     * Clears the table so each Show replaces the previous report, then adds one coloured row of
     * titles. Every title after the first is followed by two blank spacers, the same pattern as
     * the data rows. Four titles give 1 + 3×3 = 10 cells, matching the 10 cells added per row in
     * fillReportData.
     */
    public void fillTableHeader(int TableId) {
        try {
            // Looked up through the activity, so the fragment must still be attached when the UI
            // runnable executes.
            TableLayout tbl = (TableLayout) getActivity().findViewById(TableId);
            tbl.removeAllViews();
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor((getResources().getColor(R.color.Primary_Color)));
            int headerLength = arrHeader.length;
            for (int i = 0; i < headerLength; i++) {
                TextView lblHeader = new TextView(getActivity());
                lblHeader.setText(arrHeader[i]);
                lblHeader.setTextColor((getResources().getColor(R.color.White_Color)));
                lblHeader.setPadding(5, 0, 5, 0);
                tr.addView(lblHeader);
                if (i > 0) {
                    tr.addView(addLabel(" ", "", "", false));
                    tr.addView(addLabel(" ", "", "", false));
                }
            }
            tbl.addView(tr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one row per '~' entry, whose fields are split on '|'. The first field becomes a
     * clickable cell numbered by position, and fields 1 to 3 are right-aligned, each followed by
     * two spacers. An exception ends the loop, but rows already added stay.
     */
    public void fillReportData(int TableId) {
        try {
            TableLayout tbl = (TableLayout) getActivity().findViewById(TableId);
            int rowLength = arrDetail.length;
            for (int i = 0; i < rowLength; i++) {
                TableRow tr = new TableRow(getActivity());
                String[] tmpArrData = arrDetail[i].split("[|]");
                // With the checkbox ticked, rows whose fourth field parses to 0 are skipped;
                // parseInt runs only when the box is ticked. The empty reply [""] splits to a
                // single field, so the index lookup throws and no data row is added.
                if (!(chk.isChecked() && Integer.parseInt(tmpArrData[3]) == 0)) {
                    // The row number i+1 (1-based) becomes the view id, which txtOnClick uses to
                    // find this label again.
                    tr.addView(addLabel(tmpArrData[0], "", String.valueOf(i + 1), true));
                    tr.addView(addLabel(tmpArrData[1], "right", "", false));
                    tr.addView(addLabel(" ", "", "", false));
                    tr.addView(addLabel(" ", "", "", false));
                    tr.addView(addLabel(tmpArrData[2], "right", "", false));
                    tr.addView(addLabel(" ", "", "", false));
                    tr.addView(addLabel(" ", "", "", false));
                    tr.addView(addLabel(tmpArrData[3], "right", "", false));
                    tr.addView(addLabel(" ", "", "", false));
                    tr.addView(addLabel(" ", "", "", false));
                    tbl.addView(tr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same spacer pattern as the header so totals line up with columns. Every total after
     * the first is right-aligned, like the numeric data cells.
     */
    public void fillTableFooter(int TableId) {
        try {
            TableLayout tbl = (TableLayout) getActivity().findViewById(TableId);
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor((getResources().getColor(R.color.Primary_Color)));
            int length = arrtotal.length;
            for (int i = 0; i < length; i++) {
                TextView lblFooter = new TextView(getActivity());
                lblFooter.setText(arrtotal[i]);
                lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
                lblFooter.setPadding(5, 0, 5, 0);
                if (i >= 1)lblFooter.setGravity(Gravity.RIGHT);
                tr.addView(lblFooter);
                if (i > 0) {
                    tr.addView(addLabel(" ", "", "", false));
                    tr.addView(addLabel(" ", "", "", false));
                }
            }
            tbl.addView(tr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes a white, padded cell. Only "center" and "right" change its gravity; any other value
     * keeps the default. The underline path also sets the click listener and needs an id that
     * parses as an int, which the only underlined caller supplies from the row number.
     */
    public TextView addLabel(String strValue, String gravity, String id, Boolean hasUnderline) {
        TextView label=new TextView(getActivity());
        label.setText(strValue);
        label.setTextColor(Color.parseColor("#FFFFFF"));
        if (hasUnderline) {
            label.setPaintFlags(label.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            label.setId(Integer.parseInt(id));
            label.setOnClickListener(txtOnClick);
        }
        if (gravity.equals("center")) {
            label.setGravity(Gravity.CENTER);
        } else if (gravity.equals("right")) {
            label.setGravity(Gravity.RIGHT);
        }
        label.setPadding(5, 0, 5, 0);
        return label;
    }

    /**
     * Finds the tapped label by its row-number id and passes both dates plus that label's text as
     * "ro" to RoDrsScanSummaryDetail. That fragment replaces this one in the RO content frame, and
     * the shared toolbar title is changed.
     */
    public View.OnClickListener txtOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                TextView txt = (TextView) getActivity().findViewById(view.getId());
                Bundle bundle = new Bundle();
                bundle.putString("fd", lblFromDate.getText().toString());
                bundle.putString("td", lblToDate.getText().toString());
                bundle.putString("ro", txt.getText().toString());
                RoDrsScanSummaryDetail obj_detail = new RoDrsScanSummaryDetail();
                obj_detail.setArguments(bundle);
                FragmentManager fragmentManager =getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.ro_content_frame, obj_detail).commit();
                ROIndex.toolbar.setTitle("Center Wise DRS Scan Summary");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The picker always opens at today's date, not at the date already in the label. On confirm,
     * populateSetDate formats the choice as dd/MM/yyyy; for example, day 5 with month index 0
     * becomes "05/01/" followed by the year.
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

        @Override
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            populateSetDate(yy, mm, dd);
        }

        public void populateSetDate(int year, int month, int day) {
            currentDate = (new DecimalFormat("00").format(day) + "/" + new DecimalFormat("00").format(month + 1) + "/" + year);
            if (isFromDate) {
                lblFromDate.setText(currentDate);
            } else {
                lblToDate.setText(currentDate);
            }
        }
    }
}
