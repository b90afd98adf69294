/*
 * Shows a bill register report in a fragment. The user picks a from date, a to date and a report
 * type, and the service returns the rows and totals as XML from a SOAP call. Pressing the show
 * button checks the dates and works out whether the period is service tax or GST, then fetches and
 * parses the reply on a worker thread. The parsed header, row and summary strings are kept in
 * fields and drawn on the UI thread: the header first, because it clears the table, then the rows,
 * then the summary labels. The date labels and the from/to flag are static so the nested date
 * picker dialog can write the chosen date back into the right label.
 */
package com.elvanix.shreemahavirexpress;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BillRegister extends Fragment{
    /**
     * Account id sent to the service as paramAccId; it is read from the AppCommon application
     * object when the view is created.
     */
    Integer intReference = 0;
    TextView title1, title2, title3, title4, title5, title6, title7, title8;
    TextView value1, value2, value3, value4, value5, value6, value7, value8;
    /**
     * The worker thread writes these from the last parsed record, and the fill methods read them
     * on the UI thread. Each starts as a one-element array holding an empty string.
     */
    String[] tableHeader, tableData, tableSummary;
    /**
     * Static so the static nested SelectDateFragment can reach them. Each onCreateView replaces
     * the label references, and isFromDate tells the picker which label to fill.
     */
    static String currentDate;
    static Boolean isFromDate = false;
    static TextView lblFromDate, lblToDate;
    Button btnDisp;
    View myView;
    RadioGroup radiogrptype;
    /**
     * Text of the checked radio button. "General" picks the eight-column layout and the three-line
     * summary; any other value picks the wider tax layouts.
     */
    String strrpttype = "";
    /**
     * Set by isValidDate to "STAX" or "GST" from the chosen period, and cleared to "" at the start
     * of each check.
     */
    String strTaxType = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These view lookups must finish before any listener fires, since the fill methods and the
        // date picker write into these views.
        myView = inflater.inflate(R.layout.layout_bill_register, container, false);

        lblFromDate = (TextView) myView.findViewById(R.id.lblBillRegFromDate);
        lblToDate = (TextView) myView.findViewById(R.id.lblBillRegToDate);
        title1 = (TextView) myView.findViewById(R.id.lblBillTitle1);
        title2 = (TextView) myView.findViewById(R.id.lblBillTitle2);
        title3 = (TextView) myView.findViewById(R.id.lblBillTitle3);
        title4 = (TextView) myView.findViewById(R.id.lblBillTitle4);
        title5 = (TextView) myView.findViewById(R.id.lblBillTitle5);
        title6 = (TextView) myView.findViewById(R.id.lblBillTitle6);
        title7 = (TextView) myView.findViewById(R.id.lblBillTitle7);
        title8 = (TextView) myView.findViewById(R.id.lblBillTitle8);
        value1 = (TextView) myView.findViewById(R.id.lblBillValue1);
        value2 = (TextView) myView.findViewById(R.id.lblBillValue2);
        value3 = (TextView) myView.findViewById(R.id.lblBillValue3);
        value4 = (TextView) myView.findViewById(R.id.lblBillValue4);
        value5 = (TextView) myView.findViewById(R.id.lblBillValue5);
        value6 = (TextView) myView.findViewById(R.id.lblBillValue6);
        value7 = (TextView) myView.findViewById(R.id.lblBillValue7);
        value8 = (TextView) myView.findViewById(R.id.lblBillValue8);

        btnDisp = (Button) myView.findViewById(R.id.btnBillRegShow);

        radiogrptype = (RadioGroup) myView.findViewById(R.id.radiogrptype);

        // The application context is the shared AppCommon object, which supplies the account
        // reference for every request.
        final AppCommon tmpobjAppCommon = (AppCommon) getActivity().getApplicationContext();
        intReference = tmpobjAppCommon.getIntReference();

        lblFromDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before the dialog shows, because onDateSet reads it to pick
                // the target label.
                isFromDate = true;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }

        });

        lblToDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag sends the picked date to the to-date label.
                isFromDate = false;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }

        });

        btnDisp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // No dates chosen: default to the GST start date up to today
                    if (lblFromDate.getText().toString().equals(getResources().getString(R.string.selFromDate)) && lblToDate.getText().toString().equals(getResources().getString(R.string.selToDate))) {
                        lblFromDate.setText("01/07/2017");
                        // Today's date uses the same dd/MM/yyyy pattern that getTaxType parses, so
                        // the default period checks as GST.
                        lblToDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()).toString());
                    }

                    // The check also sets strTaxType, which the UI-thread step later uses to pick
                    // the service tax or GST columns. A failed check has already shown its own
                    // toast.
                    if (!  isValidDate(lblFromDate.getText().toString(),lblToDate.getText().toString()))
                        return;

                    // The dialog is indeterminate and cannot be cancelled, so it stays up until
                    // the finally block dismisses it.
                    final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Data ...", true, false);
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // The checked button's label becomes the report type sent as
                                // paramRptType, and it later steers the column layout.
                                int select = radiogrptype.getCheckedRadioButtonId();
                                RadioButton rdBtn = (RadioButton) myView.findViewById(select);
                                strrpttype = rdBtn.getText().toString();

                                String strFromDate = null;
                                String strTodate = null;

                                // By this point both labels hold dates. The defaults above fill
                                // both when neither was chosen, and isValidDate refuses a period
                                // with only one of them.
                                if (!lblFromDate.getText().toString().equals(getResources().getString(R.string.selFromDate)) && !lblToDate.getText().toString().equals(getResources().getString(R.string.selToDate))) {
                                    strFromDate = lblFromDate.getText().toString();
                                    strTodate = lblToDate.getText().toString();
                                }

                                String[] paramName = {"paramFromDate", "paramToDate", "paramAccId", "paramRptType"};
                                String[] paramValue = {strFromDate, strTodate, intReference.toString(), strrpttype.toString()};
                                CallSoap objCallSoap = new CallSoap();
                                // The same name is passed as both the method and the action
                                // argument. The reply is an XML string that is parsed below.
                                String xmlResult = objCallSoap.callWebService(paramName, paramValue, "RptAccBillRegC", "RptAccBillRegC");

                                // The reply string is wrapped in a reader so the SAX parser can
                                // stream it into XmlParserCustomer, whose list holds the parsed
                                // DataModelC records.
                                BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                                InputSource is = new InputSource(br);
                                XmlParserCustomer parser = new XmlParserCustomer();
                                SAXParserFactory factory = SAXParserFactory.newInstance();
                                SAXParser saxParser = factory.newSAXParser();
                                XMLReader reader = saxParser.getXMLReader();
                                // Do not resolve external entities from the response
                                reader.setEntityResolver(new EntityResolver() {
                                    @Override
                                    public InputSource resolveEntity(String publicId, String systemId) {
                                        // An empty source makes any external DTD or entity read as
                                        // empty text instead of being fetched.
                                        return new InputSource(new StringReader(""));
                                    }
                                });
                                reader.setContentHandler(parser);
                                reader.parse(is);
                                List<DataModelC> data = parser.list;

                                // Only the last row's values survive the loop. The header and
                                // summary are split into fields on "|". The data is split into
                                // rows on "~", and each row is split into fields on "|" when it is
                                // drawn. A reply with no rows draws an empty report, not the last one.
                                tableHeader = tableData = tableSummary = new String[]{""};
                                // A null list keeps the empty defaults set above.
                                if (data != null) {
                                    for (DataModelC xmlRowData : data) {
                                        tableHeader = xmlRowData.getCBillRegHeader().split("[|]");
                                        tableData = xmlRowData.getCBillRegData().split("[~]");
                                        tableSummary = xmlRowData.getCBillRegSummary().split("[|]");
                                    }
                                }

                                // Android views may only be changed on the main thread, so drawing
                                // the table and summary is posted there after the fields are
                                // filled.
                                AppCommon.runOnUiThread(BillRegister.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        // The header must be drawn first, because fillTableHeader
                                        // removes all rows before adding its own, and the data
                                        // fillers only append.
                                        fillTableHeader(R.id.tblBillRegister);
                                        // General reports use the eight-column layout, which is
                                        // the same in both fillers. Otherwise the tax type set by
                                        // isValidDate picks nine service tax columns or ten GST
                                        // columns.
                                        if (strrpttype.equals("General"))
                                            fillReportDataSTAX(R.id.tblBillRegister);
                                        else {
                                            if (strTaxType.equals("STAX"))
                                                fillReportDataSTAX(R.id.tblBillRegister);
                                            else
                                                fillReportDataGST(R.id.tblBillRegister);
                                        }

                                        // An empty summary string splits to a single "", so the
                                        // summary panel is only cleared when the service returns no
                                        // totals.
                                        fillSummary();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Failures in the request or the parsing end here, and the error
                                // toast is posted to the UI thread like the results.
                                AppCommon.runOnUiThread(BillRegister.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } finally{
                                // Runs on success and on failure, so the progress dialog closes
                                // once the worker finishes.
                                AppCommon.dismiss(Loading);
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    // Catches errors raised on the UI thread before the worker starts, such as
                    // from showing the progress dialog.
                    e.printStackTrace();
                }
            }
        });
        return myView;
    }

    /**
     * Returns false, with a toast, when exactly one date is chosen or when the two dates fall on
     * opposite sides of 01/07/2017. For example, 15/06/2017 to 10/07/2017 maps to "S" and "G" and
     * is refused. Otherwise it records the period's tax type in strTaxType and returns true. Any
     * exception also returns false.
     */
    public Boolean isValidDate(String paramFromDate, String paramToDate){
        strTaxType = "";
        try {
            if ( !paramFromDate.equals(getResources().getString(R.string.selFromDate)) && paramToDate.equals(getResources().getString(R.string.selToDate))){
                Toast.makeText(getActivity(), getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();
                return false;
            } else if (!paramToDate.equals(getResources().getString(R.string.selToDate)) && paramFromDate.equals(getResources().getString(R.string.selFromDate))){
                Toast.makeText(getActivity(), getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
                return false;
            } else {
                String fromDateChar = getTaxType(paramFromDate);
                String toDateChar = getTaxType(paramToDate);
                // The reference comparison holds because getTaxType only returns the string
                // literals "S" and "G", and equal literals share one interned instance.
                if (fromDateChar != toDateChar) {
                    Toast.makeText(getActivity(), "Invalid Date Period...\nEither Service Tax Period Or GST Tax Period is Allowed...\nChange Bill Period Accordingly...", Toast.LENGTH_LONG).show();
                    return false;
                } else {
                    // Both dates share a type here, so the from date's type stands for the whole
                    // period.
                    if (fromDateChar.equals("S"))
                        strTaxType = "STAX";
                    else
                        strTaxType = "GST";
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // "S" (service tax) for dates before 01/07/2017, otherwise "G" (GST)
    private String getTaxType(String paramDate){
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String retValue;
        try {
            Date fromDate = dateFormat.parse(paramDate);
            Date toDate = dateFormat.parse("01/07/2017");
            // Integer division truncates toward zero. For 30/06/2017 the difference is one day
            // back, the quotient is -1 and the result is "S"; for 01/07/2017 the quotient is 0 and
            // the result is "G".
            long diff = fromDate.getTime() - toDate.getTime();
            if ((diff / (24 * 60 * 60 * 1000)) < 0)
                retValue = "S";
            else
                retValue = "G";
        } catch (Exception e) {
            e.printStackTrace();
            // A date that does not parse is treated as service tax.
            retValue = "S";
        }
        return retValue;
    }

    /**
     * Clears every row of the table, then builds one header row with a cell for each field of
     * tableHeader. Columns are right-aligned from index 5 in General reports and from index 2
     * otherwise, matching the alignment the data fillers give each column.
     */
    public void fillTableHeader(int tableId) {
        try {
            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
            tbl.removeAllViews();
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
            int headerLength = tableHeader.length;
            for (int i = 0; i < headerLength; i++) {
                TextView lblHeader = new TextView(getActivity());
                lblHeader.setText(tableHeader[i]);
                lblHeader.setTextColor(getResources().getColor(R.color.White_Color));
                if (strrpttype.equals("General")){
                    if (i >= 5)
                        lblHeader.setGravity(Gravity.RIGHT);
                } else {
                    if (i >= 2)
                        lblHeader.setGravity(Gravity.RIGHT);
                }
                lblHeader.setPadding(5, 0, 15, 0);
                tr.addView(lblHeader);
            }
            tbl.addView(tr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one row per "~"-separated record, splitting each on "|". General rows read eight
     * fields and other rows nine. A record with too few fields throws inside the loop, so the
     * catch stops drawing and keeps only the rows added before it. An empty reply, whose single
     * record is "", therefore draws no rows.
     */
    public void fillReportDataSTAX(int tableId) {
        try {
            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
            int rowLength = tableData.length;
            for (int i = 0; i < rowLength; i++) {
                String[] tmpData = tableData[i].split("[|]");
                TableRow tr = new TableRow(getActivity());
                tr.addView(addLabel(tmpData[0], ""));
                tr.addView(addLabel(tmpData[1], ""));
                if (strrpttype.equals("General")){
                    tr.addView(addLabel(tmpData[2], ""));
                    tr.addView(addLabel(tmpData[3], ""));
                    tr.addView(addLabel(tmpData[4], ""));
                    tr.addView(addLabel(tmpData[5], "right"));
                    tr.addView(addLabel(tmpData[6], "right"));
                    tr.addView(addLabel(tmpData[7], "right"));
                } else {
                    tr.addView(addLabel(tmpData[2], "right"));
                    tr.addView(addLabel(tmpData[3], "right"));
                    tr.addView(addLabel(tmpData[4], "right"));
                    tr.addView(addLabel(tmpData[5], "right"));
                    tr.addView(addLabel(tmpData[6], "right"));
                    tr.addView(addLabel(tmpData[7], "right"));
                    tr.addView(addLabel(tmpData[8], "right"));
                }
                tbl.addView(tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like fillReportDataSTAX, except that non-General rows read ten fields, indices 0 to 9,
     * with every column from index 2 right-aligned.
     */
    public void fillReportDataGST(int tableId) {
        try {
            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
            int rowLength = tableData.length;
            for (int i = 0; i < rowLength; i++) {
                String[] tmpData = tableData[i].split("[|]");
                TableRow tr = new TableRow(getActivity());
                tr.addView(addLabel(tmpData[0], ""));
                tr.addView(addLabel(tmpData[1], ""));
                if (strrpttype.equals("General")){
                    tr.addView(addLabel(tmpData[2], ""));
                    tr.addView(addLabel(tmpData[3], ""));
                    tr.addView(addLabel(tmpData[4], ""));
                    tr.addView(addLabel(tmpData[5], "right"));
                    tr.addView(addLabel(tmpData[6], "right"));
                    tr.addView(addLabel(tmpData[7], "right"));
                } else {
                    tr.addView(addLabel(tmpData[2], "right"));
                    tr.addView(addLabel(tmpData[3], "right"));
                    tr.addView(addLabel(tmpData[4], "right"));
                    tr.addView(addLabel(tmpData[5], "right"));
                    tr.addView(addLabel(tmpData[6], "right"));
                    tr.addView(addLabel(tmpData[7], "right"));
                    tr.addView(addLabel(tmpData[8], "right"));
                    tr.addView(addLabel(tmpData[9], "right"));
                }
                tbl.addView(tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void fillTableFooter(int tableId) {
        try {
            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
            TextView lblFooter = new TextView(getActivity());
            lblFooter.setText(tableSummary[0]);
            lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
            lblFooter.setPadding(10, 0, 5, 0);
            tr.addView(lblFooter);

            TextView lblFooter1 = new TextView(getActivity());
            lblFooter1.setText(tableSummary[1]);
            lblFooter1.setTextColor(Color.parseColor("#FFFFFF"));
            lblFooter1.setPadding(5, 0, 15, 0);
            tr.addView(lblFooter1);

            tbl.addView(tr);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Blanks all eight title/value pairs first, so a shorter summary never leaves totals from an
     * earlier report on screen.
     */
    public void fillSummary(){
        title1.setText("");
        title2.setText("");
        title3.setText("");
        title4.setText("");
        title5.setText("");
        title6.setText("");
        title7.setText("");
        title8.setText("");
        value1.setText("");
        value2.setText("");
        value3.setText("");
        value4.setText("");
        value5.setText("");
        value6.setText("");
        value7.setText("");
        value8.setText("");
        // Stops here with the panel blank when the first summary field is empty.
        if (tableSummary[0].equals(""))
            return;
        // General reads three totals. The other report types read seven fields for a service tax
        // period and eight for a GST period, in the order the service sends them.
        if (strrpttype.equals("General")){
            title1.setText("Total Gross Amount :");
            value1.setText(tableSummary[0]);

            title2.setText("Total Tax :");
            value2.setText(tableSummary[1]);

            title3.setText("Total Bill :");
            value3.setText(tableSummary[2]);
        } else{
            title1.setText("Total Gross Amount :");
            value1.setText(tableSummary[0]);

            title2.setText("Tot Discount :");
            value2.setText(tableSummary[1]);

            title3.setText("Total Fuel Charge :");
            value3.setText(tableSummary[2]);

            title4.setText("Sub Total :");
            value4.setText(tableSummary[3]);

            // strTaxType comes from the check that ran before this fetch, so it matches the period
            // that was fetched.
            if (strTaxType.equals("STAX")){
                title5.setText("Total Service Tax :");
                value5.setText(tableSummary[4]);

                title6.setText("Total Cess :");
                value6.setText(tableSummary[5]);

                title7.setText("Total Bill :");
                value7.setText(tableSummary[6]);
            } else {
                title5.setText("Total SGST Tax :");
                value5.setText(tableSummary[4]);

                title6.setText("Total CGST Tax :");
                value6.setText(tableSummary[5]);

                title7.setText("Total IGST Tax:");
                value7.setText(tableSummary[6]);

                title8.setText("Total Bill :");
                value8.setText(tableSummary[7]);
            }
        }
    }

    /**
     * Builds one white, padded cell. align is compared by reference, which matches because every
     * caller passes the literal "right" or "".
     */
    public TextView addLabel(String strValue, String align) {
        TextView label = new TextView(getActivity());
        label.setText(strValue);
        if (align == "right")
            label.setGravity(Gravity.RIGHT);
        label.setTextColor(Color.parseColor("#FFFFFF"));
        label.setPadding(5, 0, 15, 0);
        return label;
    }

    /**
     * Date picker dialog that opens on today's date and writes the chosen date into the from or to
     * label selected by the static isFromDate flag.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dpDialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, yy, mm, dd);
            return dpDialog;
        }

        @Override
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            populateSetDate(yy, mm, dd);
        }

        public void populateSetDate(int year, int month, int day) {
            // Months from DatePicker start at zero, so one is added. Day and month are padded to
            // two digits to match the dd/MM/yyyy pattern getTaxType parses, so day 5 of month
            // index 2 in 2018 becomes "05/03/2018".
            currentDate = (new DecimalFormat("00").format(day))
                    + "/" + (new DecimalFormat("00").format(month + 1))
                    + "/" + year;

            if (isFromDate)
                lblFromDate.setText(currentDate);
            else
                lblToDate.setText(currentDate);
        }

    }
}
