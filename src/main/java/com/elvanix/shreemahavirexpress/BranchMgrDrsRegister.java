/*
 * Shows a date-ranged report for the current center as a table. Two date labels default to the
 * first and last day of the current month. Tapping either label opens a shared date-picker dialog
 * that writes the chosen date back into the label that was tapped. The show button checks the
 * range, then a worker thread calls the BrDrsScanPending SOAP operation with both dates and the
 * center id, and a SAX handler parses the XML reply into pipe- and tilde-delimited strings kept in
 * the three array fields. Table building then goes through AppCommon.runOnUiThread in a fixed
 * order: header row, detail rows, and then an optional totals footer.
 */
package com.elvanix.shreemahavirexpress;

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

/**
 * The view fields are set in onCreateView, and the worker thread fills the array fields before the
 * table builders read them on the UI thread.
 */
public class BranchMgrDrsRegister extends Fragment{
    View myView;
    /**
     * These are static so the static SelectDateFragment can write the chosen date into them; each
     * call to onCreateView points them at the newly inflated labels.
     */
    static TextView lblFromDate,lblToDate;
    Button btnShow;
    TableLayout tbl;
    /**
     * Each label's click listener sets this just before opening the dialog; populateSetDate reads
     * it to pick its target, and true means the from label.
     */
    static Boolean isFromDate=false;
    /**
     * Holds the last date written by populateSetDate, in dd/MM/yyyy form.
     */
    static String currentDate;
    int year,month, day;
    /**
     * Hold the latest fetch: header cells split on '|', detail rows split on '~', and total cells
     * split on '|'. The worker thread writes them and the fill methods read them.
     */
    String[] arrHeader, arrDetail,arrtotal;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_branch_drs_register, container, false);

        lblFromDate=(TextView)myView.findViewById(R.id.lblBrDrsRegRegFromDate);
        lblToDate=(TextView)myView.findViewById(R.id.lblBrDrsRegRegToDate);
        btnShow=(Button) myView.findViewById(R.id.btnBrRptDrsRegRegShow);
        tbl=(TableLayout) myView.findViewById(R.id.tblBrDrsRegDisplay);

        Calendar c = Calendar.getInstance();
        // Calendar months are 0-based, so 1 is added and DecimalFormat("00") pads the result
        // (index 2 becomes "03"); the day is fixed at 01, so the text matches the dd/MM/yyyy
        // pattern that isValidDate parses.
        lblFromDate.setText("01/"+new DecimalFormat("00").format(c.get(Calendar.MONTH)+1) +"/"+ c.get(Calendar.YEAR));
        // getActualMaximum gives the last day of the current month, such as 30 or 31, which ends
        // the default range; this day needs no padding because it is always at least 28.
        lblToDate.setText(c.getActualMaximum(Calendar.DAY_OF_MONTH)+"/"+new DecimalFormat("00").format(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.YEAR));


        lblFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before show(), because the dialog's callback has only this
                // flag to tell which label to update.
                isFromDate=true;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        lblToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFromDate=false;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(), "DatePicker");
            }
        });

        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppCommon obj=new AppCommon();
                // Clears the previous report at once, even when the checks below go on to fail.
                tbl.removeAllViews();
                if (obj.isConnected(getActivity().getApplicationContext()))
                {
                    // Only a valid range starts a fetch; isValidDate shows its own toast in the
                    // other cases.
                    if(isValidDate(lblFromDate.getText().toString(),lblToDate.getText().toString())) {
                        try{

                            // The application context is cast to AppCommon to read the center id
                            // sent with the request.
                            final AppCommon objAppCommon =(AppCommon) getActivity().getApplicationContext();
                            // The progress dialog is indeterminate and can't be cancelled by the
                            // user; the worker's finally block dismisses it whether the fetch
                            // succeeds or fails.
                            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Data ...", true, false);

                            // The SOAP call and the XML parsing run off the UI thread; only the
                            // table work is handed back through AppCommon.runOnUiThread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Names and values pair up by position, so the two arrays
                                        // must keep the same order.
                                        String[] paramName = {"fromDate","toDate","centerId"};
                                        // The label text is sent as it is displayed, in dd/MM/yyyy
                                        // form.
                                        String[] paramValue = {lblFromDate.getText().toString(), lblToDate.getText().toString(), String.valueOf(objAppCommon.getIntCenterId())};

                                        CallSoap initSoap = new CallSoap();
                                        String xmlResult = initSoap.callWebService(paramName, paramValue, "BrDrsScanPending", "BrDrsScanPending");

                                        // Wraps the reply string as an InputSource so the SAX
                                        // reader parses it from memory.
                                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                                        InputSource is = new InputSource(br);

                                        // The SAX reader pushes each element to
                                        // XmlParserSuperUser, which gathers rows into the list
                                        // field read below.
                                        XmlParserSuperUser parser = new XmlParserSuperUser();
                                        SAXParserFactory spf = SAXParserFactory.newInstance();
                                        SAXParser sp = spf.newSAXParser();
                                        XMLReader reader = sp.getXMLReader();
                                        reader.setContentHandler(parser);
                                        reader.parse(is);

                                        List<DataModelSuperUser> Data = parser.list;
                                        // A reply with no rows draws an empty table, not the last
                                        // report.
                                        arrHeader = arrDetail = arrtotal = new String[]{""};
                                        if (Data != null) {

                                            // Each row overwrites all three arrays, so when the
                                            // reply holds several rows, only the last one is
                                            // shown.
                                            for (DataModelSuperUser xmlRowData : Data) {
                                                arrHeader = xmlRowData.getBrMgrHeader().split("[|]");
                                                // '~' separates detail rows; fillReportData later
                                                // splits each row on '|' into its cells.
                                                arrDetail = xmlRowData.getBrMgrData().split("[~]");
                                                arrtotal = xmlRowData.getBrMgrTotal().split("[|]");
                                            }
                                        }
                                        // Views may only be changed on the UI thread, so table
                                        // building is handed back here.
                                        AppCommon.runOnUiThread(BranchMgrDrsRegister.this, new Runnable() {
                                            @Override
                                            public void run() {
                                                // Order matters here: the header row goes in first
                                                // so the data rows follow it, and the footer comes
                                                // last.
                                                fillTableHeader();
                                                fillReportData();
                                                // The footer is skipped when the first total cell is
                                                // empty.
                                                if(!arrtotal[0].equals(""))
                                                    fillTableFooter();
                                            }
                                        });
                                    } catch (Exception e) {
                                        // A failure in the call, the parse or the splitting all
                                        // ends here; a fetch-error toast is shown on the UI thread
                                        // and the table stays cleared.
                                        e.printStackTrace();
                                        AppCommon.runOnUiThread(BranchMgrDrsRegister.this, new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(getActivity(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                    finally {
                                        // Runs on both the success path and the error path, so the
                                        // progress dialog is closed either way.
                                        AppCommon.dismiss(Loading);
                                    }
                                }
                            }).start();
                        }
                        catch (Exception ex)
                        {

                        }
                    }
                }
                else {
                    // When AppCommon reports no connection, no fetch starts.
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return myView;
    }

    /**
     * A static nested class, so the framework can recreate the dialog without an outer instance;
     * it reaches the fragment only through the static fields.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar calendar = Calendar.getInstance();
            // The picker opens on today's date, not on the date the label currently shows.
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, this, yy, mm, dd);
        }

        @Override
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            populateSetDate(yy, mm, dd);
        }

        public void populateSetDate(int year, int month, int day) {
            // Builds dd/MM/yyyy. The picker's month is 0-based, so day 5 with month 0 gives
            // "05/01/" followed by the year.
            currentDate =new DecimalFormat("00").format(day)+"/"+new DecimalFormat("00").format(month+1)+"/"+year;
            // isFromDate was set by the label click that opened this dialog.
            if(isFromDate){
                lblFromDate.setText(currentDate);
            }
            else{
                lblToDate.setText(currentDate);
            }
        }
    }

    /**
     * Returns true only when neither label shows its placeholder text, both parse as dd/MM/yyyy,
     * and the to date is not before the from date. The other cases show a toast, or print the
     * trace on a parse error, and return false.
     */
    public Boolean isValidDate(String paramFromDate,String paramToDate)
    {
        Boolean result=false;
        try{
                // A label that still shows its placeholder string means no date was picked for it.
                if(paramFromDate.equals(getResources().getString(R.string.selFromDate)))
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
                }
                else if(paramToDate.equals(getResources().getString(R.string.selToDate)))
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                    Date fromDate = dateFormat.parse(paramFromDate);
                    Date toDate = dateFormat.parse(paramToDate);
                    // The millisecond difference is divided by 86,400,000 ms per day. Equal dates
                    // give 0, which passes; a to date one day earlier gives -1, which fails. Part
                    // days are truncated toward zero.
                    int diffInDays = (int)( (toDate.getTime() - fromDate.getTime()) / (1000 * 60 * 60 * 24) );

                    if (diffInDays < 0){
                        Toast.makeText(getActivity(), getResources().getString(R.string.errorInvalidDateDiff), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        result=true;
                    }
                }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds one colored row from arrHeader, so arrHeader must be set before this is called.
     */
    public void fillTableHeader(){
        try {
             /* Create a new row to be added. */
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
            // Every header from index 1 on is followed by two blank spacer cells, so six headers
            // make 1 + 5 × 3 = 16 cells.
            for (int i = 0, headerLength = arrHeader.length; i < headerLength; i++) {
                TextView lblHeader = new TextView(getActivity());
                lblHeader.setText(arrHeader[i]);
                lblHeader.setTextColor(getResources().getColor(R.color.White_Color));
                // Only the sixth header is right-aligned.
                if (i == 5) {
                    lblHeader.setGravity(Gravity.RIGHT);
                }
                lblHeader.setPadding(5, 0, 5, 0);
                    /* Add Label to row. */
                tr.addView(lblHeader);
                if (i >= 1) {
                    tr.addView(addLabel(" ", ""));
                    tr.addView(addLabel(" ", ""));
                }
            }
            tbl.addView(tr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /* Add data in table */
    public void fillReportData() {
        try {
            // Each detail row needs at least six '|' fields; a shorter row throws inside the try,
            // so neither that row nor any later row is added.
            for (int i = 0, rowLength = arrDetail.length; i < rowLength; i++) {
                // Splits one '~' row into cells; "a|b|c|d|e|f" gives six cells.
                String[] tmpArrData = arrDetail[i].split("[|]");
        /* Create a new row to be added. */
                TableRow tr = new TableRow(getActivity());
                // Fields 0 and 1 sit side by side, then two blank spacers come before each of
                // fields 2 to 5. That makes 14 cells, with the last field right-aligned.
                tr.addView(addLabel(tmpArrData[0],"")); tr.addView(addLabel(tmpArrData[1],""));
                tr.addView(addLabel(" ","")); tr.addView(addLabel(" ",""));
                tr.addView(addLabel(tmpArrData[2],""));tr.addView(addLabel(" ","")); tr.addView(addLabel(" ",""));
                tr.addView(addLabel(tmpArrData[3],""));
                tr.addView(addLabel(" ","")); tr.addView(addLabel(" ",""));
                tr.addView(addLabel(tmpArrData[4],""));
                tr.addView(addLabel(" ","")); tr.addView(addLabel(" ","")); tr.addView(addLabel(tmpArrData[5],"right"));

                // Each data row is added only after all of its cells are built.
                tbl.addView(tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /* Create the footer row with the totals. */
    public void fillTableFooter() {
        try {
        /* Create a new row to be added. */
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
            // Each total becomes one cell, so the footer has as many cells as there are
            // '|'-separated totals.
            for(int i=0, length = arrtotal.length; i < length; i++){
                TextView lblFooter =new TextView(getActivity());
                lblFooter.setText(arrtotal[i]);
                lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
                lblFooter.setPadding(5, 0, 5, 0);
                if(i==1)
                {
                    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    // The second total cell spans 12 columns, so the cell after it starts twelve
                    // columns later.
                    params.span = 12;
                    lblFooter.setText(arrtotal[i]);
                    lblFooter.setLayoutParams(params);
                }
                // The third total is right-aligned, matching the last data column.
                if(i==2)
                {lblFooter.setGravity(Gravity.RIGHT);}

                tr.addView(lblFooter);
            }
            tbl.addView(tr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes one white, padded cell. A gravity of "center" or "right" aligns it; any other value,
     * such as the empty string used for spacers, keeps the default alignment.
     */
    public TextView addLabel(String strValue,String gravity) {
        TextView label = new TextView(getActivity());
        label.setText(strValue);
        label.setTextColor(Color.parseColor("#FFFFFF"));
        if(gravity.equals("center")) {
            label.setGravity(Gravity.CENTER);
        }
        else if(gravity.equals("right")) {
            label.setGravity(Gravity.RIGHT);
        }
        label.setPadding(5, 0, 5, 0);

        return label;
    }
}
