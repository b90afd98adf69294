/*
 * Lets the user choose a from/to date range (defaulting to the current month), checks it, then
 * calls the "RptAccBookC" SOAP web method on a background thread and draws the returned report
 * into a TableLayout. The XML reply is parsed with a SAX handler into header, row and summary
 * strings, which the worker thread stores in instance fields before posting the table build to the
 * UI thread. fillTableHeader clears the table, so it must run before fillReportData and
 * fillTableFooter, which only append. The nested date picker reaches the fragment through the
 * static date labels and the isFromDate flag. strPattern, read from the application object,
 * decides whether the fifth and sixth report columns are shown.
 */
package com.elvanix.shreemahavirexpress;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class DocumentRegister extends Fragment {
    AppCommon objAppCommon;
    View myView;
    Button btnDisp;
    int month, year, day;
    /**
     * Static so the static SelectDateFragment can write the chosen date; onCreateView reassigns
     * them each time, so they point at the most recently created view.
     */
    static TextView lblFromDate, lblToDate;
    /**
     * Set by each label's click listener just before the picker opens, and read in populateSetDate
     * to choose which label receives the date.
     */
    static Boolean isFromDate = false;
    static String currentDate;
    String[] tableHeader, tableSummary, tableData;
    /**
     * Copied from the application object in onCreateView and sent to the web method as paramAccId.
     */
    Integer intReference = 0;
    /**
     * Only the characters at index 4 and 5 are read, each compared with "1"; a pattern shorter
     * than six characters makes substring throw inside the fill methods' try blocks.
     */
    String strPattern = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_document_register, container, false);
        lblFromDate = (TextView) myView.findViewById(R.id.lblDocRegFromDate);
        lblToDate = (TextView) myView.findViewById(R.id.lblDocRegToDate);
        btnDisp = (Button) myView.findViewById(R.id.btnDocRegShow);
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so the +1 and the "00" format turn month index 2 into
        // "03"; the default range starts on day 01 of the current month.
        lblFromDate.setText("01" + "/" + (new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1)) + "/" + c.get(Calendar.YEAR));
        // getActualMaximum gives the current month's last day (28 to 31), so the default range
        // covers the whole month and always passes isValidDate's 31-day limit.
        lblToDate.setText(c.getActualMaximum(Calendar.DATE) + "/" + (new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1)) + "/" + c.get(Calendar.YEAR));
        objAppCommon = new AppCommon();
        // The shared values come from the application context cast to AppCommon, not from the
        // locally constructed objAppCommon.
        AppCommon tmpobjAppCommon = ((AppCommon) getActivity().getApplicationContext());
        intReference = tmpobjAppCommon.getIntReference();
        strPattern = tmpobjAppCommon.getStrAccessPattern();
        lblFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before the dialog is shown so onDateSet writes into the
                // from-date label.
                isFromDate = true;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });
        /** show the date picker for the to date */
        lblToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFromDate = false;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });
        /** show statement button */
        btnDisp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Validation runs on the UI thread and shows its own toast; when it fails, no
                    // dialog or thread is started.
                    if (isValidDate(lblFromDate.getText().toString(), lblToDate.getText().toString())) {
                        // Indeterminate and not cancelable, so it stays up until the finally block
                        // below dismisses it.
                        final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Data ...", true, false);
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    /** prepare parameters for web method */
                                    String[] paramName = new String[]{"paramFromDate", "paramTodate", "paramAccId"};
                                    // Label text is in dd/MM/yyyy form, the same format
                                    // isValidDate has already parsed successfully.
                                    String[] paramValue = new String[]{lblFromDate.getText().toString(), lblToDate.getText().toString(), intReference.toString()};
                                    /** call webservice method */
                                    String xmlResult = new CallSoap().callWebService(paramName, paramValue, "RptAccBookC", "RptAccBookC");
                                    // wrap the xml string as a parser input source
                                    BufferedReader br = new BufferedReader(
                                            new StringReader(xmlResult));
                                    InputSource is = new InputSource(br);
                                    /** read header, grid data, summary from xml */
                                    XmlParserCustomer parser = new XmlParserCustomer();
                                    SAXParserFactory factory = SAXParserFactory.newInstance();
                                    SAXParser sp = factory.newSAXParser();
                                    XMLReader reader = sp.getXMLReader();
                                    reader.setContentHandler(parser);
                                    // The handler fills parser.list while parsing; the list is
                                    // read only after parse returns.
                                    reader.parse(is);
                                    /** get the account book data */
                                    List<DataModelC> data = parser.list;
                                    // An empty list draws an empty report, not the previous one.
                                    tableHeader = tableData = tableSummary = new String[]{""};
                                    if (data != null) {
                                        for (DataModelC xmlRowData : data) {
                                            // Each pass overwrites the arrays, so when the list
                                            // holds several items only the last item's header,
                                            // data and summary are kept.
                                            tableHeader = xmlRowData.getCAccBookHeader().split("[|]");
                                            // Rows are separated by '~'; fillReportData later
                                            // splits each row on '|' into columns.
                                            tableData = xmlRowData.getCAccBookData().split("[~]");
                                            tableSummary = xmlRowData.getCAccBookSummary().split("[|]");
                                        }
                                    }

                                    /** code for access Ui from thread */
                                    AppCommon.runOnUiThread(DocumentRegister.this, new Runnable() {
                                        @Override
                                        public void run() {
                                            /** fill the report table with header, rows and footer */
                                            fillTableHeader(R.id.tblDocumentRegister);
                                            fillReportData(R.id.tblDocumentRegister);
                                            // With the reset value {""} or a blank first summary
                                            // field, no footer row is drawn.
                                            if (!tableSummary[0].equals("")) {
                                                fillTableFooter(R.id.tblDocumentRegister);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppCommon.runOnUiThread(DocumentRegister.this, new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } finally {
                                    // Runs on both success and failure, so the progress dialog is
                                    // always closed once the thread ends.
                                    AppCommon.dismiss(Loading);
                                }
                            }
                        });
                        thread.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
        return myView;
    }

    /**
     * fill Header Fianancial Statement
     */
    public void fillTableHeader(int tableId) {
        try {
            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
            // Clearing here removes the previous report; the other two fill methods only append
            // rows after this one.
            tbl.removeAllViews();

            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Menu_bg));

            // Columns 0 to 3 and 6 are always added, 4 and 5 only when strPattern has "1" at that
            // index, and any column past 6 is dropped. Example: "1" at index 4 and "0" at index 5
            // gives header columns 0, 1, 2, 3, 4, 6.
            int i = 0, headerLength = tableHeader.length;
            for (i = 0; i < headerLength; i++) {
                TextView lblHeader = new TextView(getActivity());
                lblHeader.setText(tableHeader[i]);
                lblHeader.setTextColor(getResources().getColor(R.color.White_Color));
                lblHeader.setPadding(5, 0, 15, 0);
                if (i > 3 && i != 6) {
                    if (i == 4) {
                        if (strPattern.substring(4, 5).equals("1")) {
                            lblHeader.setGravity(Gravity.RIGHT);
                            tr.addView(lblHeader);
                        }
                    } else if (i == 5) {
                        if (strPattern.substring(5, 6).equals("1")) {
                            tr.addView(lblHeader);
                        }
                    }
                } else {
                    tr.addView(lblHeader);
                }
            }
            tbl.addView(tr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * fill Report Data
     */
    public void fillReportData(int tableId) {
        try {
            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);

            // Each element of tableData becomes one table row; there is no separate empty-list
            // check.
            int i = 0, rowLength = tableData.length;
            String[] tmpData;
            TableRow tr;
            for (i = 0; i < rowLength; i++) {
                // A row needs at least seven '|' fields; with fewer, indexing throws, the current
                // row is never added and the remaining rows are skipped. The reset value {""}
                // splits to one field, so it draws no data row.
                tmpData = tableData[i].split("[|]");
                tr = new TableRow(getActivity());

                tr.addView(addLabel(tmpData[0], ""));
                tr.addView(addLabel(tmpData[1], ""));
                tr.addView(addLabel(tmpData[2], ""));
                tr.addView(addLabel(tmpData[3], ""));
                // Uses the same strPattern checks as the header so data cells line up under their
                // header cells.
                if (strPattern.substring(4, 5).equals("1")) {
                    tr.addView(addLabel(tmpData[4], ""));
                }
                if (strPattern.substring(5, 6).equals("1")) {
                    tr.addView(addLabel(tmpData[5], "right"));
                }
                tr.addView(addLabel(tmpData[6], ""));
                tbl.addView(tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * fill Footer Fianancial Statement
     */
    public void fillTableFooter(int tableId) {
        try {
            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);

            TableRow tr = new TableRow(getActivity());
            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
            // The single footer cell spans five columns of the row.
            params.span = 5;

            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));

            TextView lblFooter = new TextView(getActivity());
            // Joins the first two summary fields; a summary with only one field throws here and
            // the footer is not added.
            lblFooter.setText(tableSummary[0] + tableSummary[1]);
            lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
            lblFooter.setPadding(5, 0, 15, 0);

            tr.addView(lblFooter, params);

            tbl.addView(tr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * add label across financial statement tags
     */
    public TextView addLabel(String strValue, String align) {
        // Data cells get white text and the same padding as header cells; only the "right" value
        // changes gravity.
        TextView label = new TextView(getActivity());
        label.setText(strValue);

        if (align == "right"
                ) {
            label.setGravity(Gravity.RIGHT);
        }
        label.setTextColor(Color.parseColor("#FFFFFF"));
        label.setPadding(5, 0, 15, 0);

        return label;
    }

    /**
     * check the validation for selected date
     */
    public Boolean isValidDate(String paramFromDate, String paramToDate) {
        Boolean b = true;
        try {
            // The labels are compared with placeholder text from resources, so an unset date is
            // rejected before any parsing.
            if (paramFromDate.equals(getResources().getString(R.string.selFromDate))) {
                Toast.makeText(getActivity(), getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
                b = false;
            } else if (paramToDate.equals(getResources().getString(R.string.selToDate))) {
                Toast.makeText(getActivity(), getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();
                b = false;
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date fromDate = dateFormat.parse(paramFromDate);
                Date toDate = dateFormat.parse(paramToDate);
                // Integer division truncates to whole days; from 01/03/yyyy to 31/03/yyyy gives
                // 30, which passes, while a span of 32 days is rejected and a to-date before the
                // from-date gives a negative count.
                int diffInDays = (int) ((toDate.getTime() - fromDate.getTime()) / (1000 * 60 * 60 * 24));
                if (diffInDays < 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.errorInvalidDateDiff), Toast.LENGTH_SHORT).show();
                    b = false;
                } else if (diffInDays > 31) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.errorDateDiff), Toast.LENGTH_SHORT).show();
                    b = false;
                }
            }
        } catch (Exception e) {
            // A parse failure returns false without showing any toast.
            b = false;
            e.printStackTrace();
        }
        return b;
    }

    @SuppressLint("ValidFragment")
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
            // DatePicker months are zero-based, so day 5 and month index 0 produce "05/01/" plus
            // the year, matching the dd/MM/yyyy format that isValidDate parses.
            currentDate = (new DecimalFormat("00").format(day)) + "/" + (new DecimalFormat("00").format(month + 1)) + "/" + year;
            if (isFromDate) {
                lblFromDate.setText(currentDate);
            } else {
                lblToDate.setText(currentDate);
            }
        }
    }
}
