/*
 * Shows one party's ledger for a chosen date range. On creation it loads the center's party list
 * on a background thread into the autocomplete, and it presets the range to the current month.
 * Date labels open a picker that writes back through static fields. The show button resolves the
 * typed name to partyId, calls the BrPartyLedger service on a worker thread and SAX-parses the
 * reply into the shared arrays (tableHeader, tableData, tableSummary, tblOpenBal). UI-thread
 * runnables then read those arrays to rebuild the table and totals, so a party can only be
 * resolved once the party list has loaded.
 */
package com.elvanix.shreemahavirexpress;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BranchMgrPartyLedger extends Fragment {

    View myView;
    /**
     * Static so the nested static SelectDateFragment can write to them; each new view of this
     * fragment replaces the references with its own labels.
     */
    static TextView lblFromDate,lblToDate;
    TextView lblDebit,lblCredit,lblBalance;
    /**
     * Set by the tapped label just before the picker opens; populateSetDate reads it to choose
     * which label receives the picked date.
     */
    static Boolean isFromDate = false;
    static String currentDate;
    /**
     * Opening-balance amounts for the opening row; reset to empty on each show click, after which
     * fillReportData fills only the side named in the reply.
     */
    String strDebit,strCredit;
    Button btnDisp;
    /**
     * tblOpenBal holds the side name at 0 and the amount at 1; tableData holds "~"-separated rows,
     * each of seven "|" fields; tableSummary holds totals at indexes 1 to 3.
     */
    String[] tblOpenBal,tableHeader,tableData,tableSummary;
    ArrayAdapter<String> adpParty;
    List<String> lstParty = new ArrayList<String>();
    /**
     * Each entry has the form name|id, as split by both the list loader and isValidDate; it stays
     * null until the party list reply arrives.
     */
    String[] arrParty;
    AutoCompleteTextView edtParty;
    /**
     * Zero means no party resolved; isValidDate resets it and sets it again on every show click.
     */
    Long partyId;
    /**
     * Becomes true when any reply row carries a non-empty opening balance; it is reset per click
     * so a stale tblOpenBal is never drawn.
     */
    Boolean haveOpBal = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_branch_party_ledger,container,false);

        lblFromDate = (TextView)myView.findViewById(R.id.lblBranchActLdgrFromDate);
        lblToDate = (TextView)myView.findViewById(R.id.lblBranchActLdgrToDate);
        edtParty = (AutoCompleteTextView)myView.findViewById(R.id.edtBrPartyLdgrRegParty);
        lblDebit = (TextView)myView.findViewById(R.id.lblBranchActLdgrDebit);
        lblCredit = (TextView)myView.findViewById(R.id.lblBranchActLdgrCredit);
        lblBalance = (TextView)myView.findViewById(R.id.lblBranchActLdgrBalance);
        btnDisp = (Button) myView.findViewById(R.id.btnBranchActLdgrShow);

        try
        {
            // The center id comes from the application object, so this cast needs the app's
            // Application class to be AppCommon; any failure here is only logged, and the
            // autocomplete stays without suggestions.
            AppCommon objAppCommon = (AppCommon)getActivity().getApplicationContext();
            getpartyList(objAppCommon.getIntCenterId());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        Calendar c = Calendar.getInstance();
        // Builds dd/MM/yyyy, the same format populateSetDate writes. Calendar months are
        // zero-based, so month index 2 plus 1 formats as "03", giving "01/03/" followed by the
        // year.
        lblFromDate.setText("01/" + new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));
        // getActualMaximum gives the month's last day, such as 28 or 29 for February and 30 or 31
        // otherwise, so this value is always two digits without padding.
        lblToDate.setText(c.getActualMaximum(Calendar.DATE) + "/" + new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR));

        lblFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag has to be set before the dialog is shown, because the picker reads it
                // only when the user confirms a date.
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

        btnDisp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    // These are cleared before each request so a previous party's opening debit or
                    // credit cannot appear in the new opening row.
                    strDebit = "";
                    strCredit = "";
                    haveOpBal=false;

                    // isValidDate also sets partyId, and it returns false after showing a toast,
                    // so no request is sent when no party name matches.
                    if(isValidDate(lblFromDate.getText().toString(),lblToDate.getText().toString()))
                    {
                        // A non-cancelable, indeterminate dialog; the worker's finally block
                        // dismisses it through AppCommon.dismiss whether the fetch succeeds or
                        // fails.
                        final  ProgressDialog Loading = ProgressDialog.show(getActivity(),"Please Wait ...","Fetching Data ...", true,false);
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try
                                {
                                    //************ Web Service Call *************
                                    String[] paramName = {"fromDate","toDate","accountId"};             // Set Parameter Names
                                    // Both dates are sent exactly as the labels show them
                                    // (dd/MM/yyyy). partyId is the value resolved on the UI thread
                                    // before this thread started.
                                    String[] paramValue = {lblFromDate.getText().toString(),lblToDate.getText().toString(),String.valueOf(partyId)};      // Set Parameter Values
                                    String xmlResult = new CallSoap().callWebService(paramName,paramValue,"BrPartyLedger","BrPartyLedger");

                                    // *************** XML Parsing *****************
                                    BufferedReader br = new BufferedReader(new StringReader(xmlResult));      // XML Parsing External Source
                                    InputSource is = new InputSource(br);                   // Set BufferedReader Object In InputSource.
                                    XmlParserSuperUser parser = new XmlParserSuperUser();                   // Call XML Parser Class
                                    SAXParserFactory factory = SAXParserFactory.newInstance();
                                    SAXParser sp = factory.newSAXParser();                   // SAX Parser Object Creation
                                    XMLReader reader = sp.getXMLReader();
                                    reader.setContentHandler(parser);
                                    reader.parse(is);
                                    List<DataModelSuperUser> data = parser.list;
                                    // A reply with no rows shows an empty ledger, not the
                                    // previous party's.
                                    tableHeader = tableData = tableSummary = new String[]{""};
                                    if (data != null)
                                    {
                                        // When several rows arrive, each one overwrites the
                                        // arrays, so the last row's header, data and totals are
                                        // the ones drawn. tblOpenBal keeps the last non-empty
                                        // opening balance.
                                        for (DataModelSuperUser xmlRowData : data)
                                        {
                                            if(!xmlRowData.getBrMgrOpenBal().equals(""))
                                            {
                                                haveOpBal=true;
                                                tblOpenBal = xmlRowData.getBrMgrOpenBal().split("[|]");
                                            }

                                            // The bracket class makes "|" a literal; used bare as
                                            // a regex it is an alternation of empty patterns, and
                                            // the string would split into single characters.
                                            tableHeader = xmlRowData.getBrMgrHeader().split("[|]");
                                            tableData = xmlRowData.getBrMgrData().split("[~]");
                                            tableSummary = xmlRowData.getBrMgrTotal().split("[|]");
                                        }
                                    }

                                    // Code Run On UI Thread
                                    AppCommon.runOnUiThread(BranchMgrPartyLedger.this, new Runnable() {
                                        @Override
                                        public void run() {
                                            // The header must be drawn first, because
                                            // fillTableHeader clears the table with removeAllViews
                                            // and fillReportData only appends rows below it.
                                            fillTableHeader(R.id.tblBranchActLdgr);
                                            fillReportData(R.id.tblBranchActLdgr);

                                            // An empty first summary field, as in the placeholder
                                            // array set before parsing, means no totals came back,
                                            // so all three labels show 0.00.
                                            if(!tableSummary[0].equals(""))
                                                fillSummary();
                                            else
                                            {
                                                lblBalance.setText("0.00");
                                                lblCredit.setText("0.00");
                                                lblDebit.setText("0.00");
                                            }
                                        }
                                    });
                                }
                                catch (Exception ex)
                                {
                                    // On a network or parse failure the previous table stays on
                                    // screen; the user only gets a toast.
                                    ex.printStackTrace();
                                    // Code Run On UI Thread
                                    AppCommon.runOnUiThread(BranchMgrPartyLedger.this, new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                                finally {
                                    AppCommon.dismiss(Loading);
                                }
                            }
                        });
                        t.start();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });
        return myView;
    }

    /**
     * Declared static so the framework can recreate it without an outer instance; it reaches the
     * ledger screen only through the static fields lblFromDate, lblToDate and isFromDate.
     */
    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, yy, mm, dd);
        }

        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            populateSetDate(yy, mm, dd);
        }

        public void populateSetDate(int year, int month, int day)
        {
            // DatePicker months are zero-based, hence month+1. For example day 5 and month 0
            // become "05/01/" followed by the year, matching the preset labels.
            currentDate = new DecimalFormat("00").format(day)+"/"+new DecimalFormat("00").format(month+1)+"/"+year;
            if(isFromDate)
            {
                lblFromDate.setText(currentDate);
            }
            else
            {
                lblToDate.setText(currentDate);
            }
        }
    }

    /**
     * Every render starts here: it clears the whole table and then adds one header row with a cell
     * for each entry in tableHeader.
     */
    public void fillTableHeader(int tableId) {
        try {
            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
            tbl.removeAllViews();

            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));

            int headerLength = tableHeader.length;

            for (int i = 0; i < headerLength; i++)
            {
                //Adding Column Header
                TextView lblHeader = new TextView(getActivity());
                // The match is the two characters backslash and n as they arrive in the reply, not
                // a real newline, so service headers can span several lines.
                lblHeader.setText(tableHeader[i].replace("\\n", "\n"));

                lblHeader.setTextColor(getResources().getColor(R.color.White_Color));
                lblHeader.setPadding(10, 0, 20, 0);

                // Columns from index 4 on are right-aligned, like data cells 4 to 6, so the amount
                // headings line up with their values.
                if (i >= 4) {
                    lblHeader.setGravity(Gravity.RIGHT);
                }
                else {
                    lblHeader.setGravity(Gravity.CENTER);
                }

                tr.addView(lblHeader);
            }
            tbl.addView(tr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Appends an optional opening-balance row and then one row per ledger entry under the header
     * that fillTableHeader has just drawn.
     */
    public void fillReportData(int tableId) {
        try {
            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);

            if(haveOpBal)
            {
                TableRow tr = new TableRow(getActivity());
                tr.setBackgroundColor(Color.parseColor("#9028166F"));

                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
                // Span 4 makes the caption cover the first four columns, so the three amounts fall
                // under header columns 4 to 6, the same layout as a seven-field data row.
                params.span = 4;

                // Only the side named in tblOpenBal[0] gets the amount; the other stays the empty
                // string set on click. For example "Debit|1500.00" fills the debit cell, and the
                // last cell always shows 1500.00.
                if(tblOpenBal[0].equals("Debit"))
                    this.strDebit = tblOpenBal[1];
                else if(tblOpenBal[0].equals("Credit"))
                    this.strCredit = tblOpenBal[1];

                tr.addView(addLabel("Opening Balance", "bold"),params);
                tr.addView(addLabel(this.strDebit, "rightbold"));
                tr.addView(addLabel(this.strCredit, "rightbold"));
                tr.addView(addLabel(tblOpenBal[1], "rightbold"));
                tbl.addView(tr);
            }

            // Each "~" piece is one ledger row of seven "|" fields. A row with fewer fields throws
            // when it is indexed, the catch below stops the loop, and rows already added stay on
            // screen.
            int rowLength = tableData.length;
            for (int i = 0; i < rowLength; i++)
            {
                TableRow tr = new TableRow(getActivity());
                String[] tmpData = tableData[i].split("[|]");

                if(tmpData[0] != "")
                {
                    //Adding Column Label
                    tr.addView(addLabel(tmpData[0], ""));

                    //Adding Column Label
                    tr.addView(addLabel(tmpData[1], "center"));

                    //Adding Column Label
                    tr.addView(addLabel(tmpData[2], ""));

                    // The narration field can carry the same escaped line breaks as the headers.
                    tr.addView(addLabel(tmpData[3].replace("\\n", "\n"),""));

                    //Adding Column Label
                    tr.addView(addLabel(tmpData[4], "right"));

                    //Adding Column Label
                    tr.addView(addLabel(tmpData[5], "right"));

                    tr.addView(addLabel(tmpData[6], "right"));
                    tbl.addView(tr);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Totals are read from indexes 1 to 3, so tableSummary needs at least four fields. The caller
     * only checks index 0, and only for emptiness.
     */
    public void fillSummary()
    {
        lblDebit.setText(tableSummary[1]);
        lblCredit.setText(tableSummary[2]);
        lblBalance.setText(tableSummary[3]);
    }

    /**
     * Style keys are "center", "right", "bold" and "rightbold"; any other value, including "",
     * gives plain left-aligned text. The padding matches the header cells so columns align.
     */
    public TextView addLabel(String strValue, String strExtra) {
        TextView label = new TextView(getActivity());
        label.setText(strValue);
        label.setTextColor(Color.parseColor("#FFFFFF"));
        if (strExtra.equals("center")) {
            label.setGravity(Gravity.CENTER);
        } else if (strExtra.equals("right")) {
            label.setGravity(Gravity.RIGHT);
        } else if(strExtra.equals("bold")) {
            label.setTypeface(null, Typeface.BOLD);
        } else if(strExtra.equals("rightbold")) {
            label.setTypeface(null, Typeface.BOLD);
            label.setGravity(Gravity.RIGHT);
        }
        label.setPadding(10, 0, 20, 0);
        return label;
    }

    /**
     * Appends a single primary-colored row that holds one empty cell.
     */
    public void fillTableFooter(int tableId) {
        try {
            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));

            TextView lblFooter = new TextView(getActivity());
            lblFooter.setText("");
            lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
            lblFooter.setPadding(5, 0, 5, 0);
            tr.addView(lblFooter);

            tbl.addView(tr);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when the typed name resolves to a non-zero id. As a side effect it stores
     * that id in partyId for the request thread to read.
     */
    public  Boolean isValidDate(String paramFromDate,String paramToDate)
    {
        Boolean res=false;
        try
        {
            // Reset first so that a failed lookup cannot reuse the previous click's party.
            partyId=0L;
            // A toast is shown when exactly one of the two labels still equals its placeholder
            // resource string; in every other case the party is resolved.
            if(!paramFromDate.equals(getResources().getString(R.string.selFromDate)) && paramToDate.equals(getResources().getString(R.string.selToDate)))
            {
                // Show Message
                Toast.makeText(getActivity(),getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();
            }
            else if(!paramToDate.equals(getResources().getString(R.string.selToDate)) && paramFromDate.equals(getResources().getString(R.string.selFromDate)))
            {
                // Show Message
                Toast.makeText(getActivity(),getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
            }
            else
            {
                // Set Party Value
                if(!edtParty.getText().toString().equals(""))
                {
                    // arrParty is null until the party list has loaded; reading its length then
                    // throws, the catch logs it, and false is returned.
                    int len = arrParty.length;

                    for (int i = 0; i < len; i++)
                    {
                        String[] tmp = arrParty[i].split("[|]");
                        // The match is exact and case-sensitive on the whole name, and the first
                        // hit wins: typing "Name" against the entry "Name|42" gives 42. A
                        // non-numeric id makes parseLong throw, and the method returns false.
                        if (tmp[0].equals(edtParty.getText().toString())) {
                            partyId = Long.parseLong(tmp[1]);
                            break;
                        }
                    }
                }

                //Check PartyId
                if(partyId.longValue() == 0L)
                {
                    // Show Message
                    Toast.makeText(getActivity(), "Enter Proper Party Name...", Toast.LENGTH_LONG).show();
                    // The field is cleared so the user picks again from the suggestions.
                    edtParty.setText(null);
                    edtParty.requestFocus();
                }
                else
                {
                    res=true;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return res;
    }

    /**
     * Rebuilds the autocomplete for the given center. A worker calls RetrievePartyList and keeps
     * the "~"-split result of the last reply row, then the UI thread adds each entry's name part
     * as a suggestion.
     */
    public void getpartyList(final Integer centerID)
    {
        try
        {
            arrParty =null;
            adpParty=null;
            lstParty=null;
            lstParty=new ArrayList<String>();

            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Party List...", true, false);

            Thread t=new Thread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        // ************ Web Service Call *************
                        String[] paramName = {"paramCenter"};             // Set Parameter Names
                        String[] paramValue = {String.valueOf(centerID)};      // Set Parameter Values
                        String xmlResult = new CallSoap().callWebService(paramName, paramValue, "RetrievePartyList", "RetrievePartyList");

                        // ************ XML Parsing Code *****************
                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));      // XML Parsing External Source
                        InputSource is = new InputSource(br);                   // Set BufferedReader Object In InputSource.
                        XmlParserSuperUser parser = new XmlParserSuperUser();                   // Call XML Parser Class
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();                   // SAX Parser Object Creation
                        XMLReader reader = sp.getXMLReader();
                        reader.setContentHandler(parser);
                        reader.parse(is);
                        List<DataModelSuperUser> data = parser.list;

                        if (data != null)
                        {
                            for (DataModelSuperUser xmlRowData : data)
                            {
                                // Each row overwrites arrParty, so only the last row's list
                                // survives.
                                arrParty = xmlRowData.getRetrievePartyListResult().split("[~]");
                            }
                        }

                        // Code Run On UI Thread
                        AppCommon.runOnUiThread(BranchMgrPartyLedger.this, new Runnable() {
                            @Override
                            public void run() {
                                try
                                {
                                    // If the reply had no rows, arrParty is still null and this
                                    // read throws; the catch only logs it, so edtParty gets no
                                    // adapter.
                                    int length = arrParty.length;
                                    for (int i=0;i<length;i++)
                                    {
                                        String[] tmp = arrParty[i].split("[|]");
                                        lstParty.add(tmp[0]);
                                    }
                                    adpParty = new ArrayAdapter<String>(getActivity(),R.layout.simple_list_pickup_center_item,lstParty);
                                    edtParty.setAdapter(adpParty);
                                    // A threshold of 1 shows suggestions once the user has typed a
                                    // single character.
                                    edtParty.setThreshold(1);
                                }
                                catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                        AppCommon.runOnUiThread(BranchMgrPartyLedger.this, new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Error while fetching Party List.Please try again.", Toast.LENGTH_SHORT).show();
                                // Move to Index
                                Intent intent=new Intent(getActivity(),BranchMgrIndex.class);
                                startActivity(intent);
                            }
                        });
                    }
                    finally {
                        AppCommon.dismiss(Loading);
                    }
                }
            });// End Of Thread
            t.start();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
