/*
 * Fetches a report for a date range and an optional ro value from the RptHoBookTransAudit SOAP
 * operation and shows it as a table. onCreateView reads the fd, td and ro arguments, shows a
 * progress dialog and starts a worker thread. That thread calls the service, SAX-parses the reply
 * with XmlParserSuperUser, and splits the title, data and total strings of the parsed rows into
 * arrHeader, arrDetail and arrtotal. Back on the UI thread, fillTableHeader, fillReportData and
 * fillTableFooter add rows to the same TableLayout in that order, so header, body and footer line
 * up column for column. Each of them builds its cells with addLabel.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HoROBookingTransitCrossAudit extends Fragment {

    View myView;
    TextView lblDisp;
    String fromDate="";
    String toDate = "";
    String ro = "";
    /**
     * Serial number for body rows; it starts at 1 and is only ever incremented, so a second
     * fillReportData call would continue the count rather than restart it.
     */
    Integer rowNo = 1;
    /**
     * Written by the worker thread and read by the fill methods once they are posted to the UI
     * thread.
     */
    String[] arrHeader, arrDetail, arrtotal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_ho_ro_booking_transit_cross_audit, container, false);

        lblDisp = (TextView) myView.findViewById(R.id.lblHoROBookTransDisplay);

        try {
            Bundle bundle = this.getArguments();
            // With no arguments bundle nothing is fetched and the fragment shows only the inflated
            // layout.
            if (bundle != null) {
                fromDate = bundle.getString("fd");
                toDate = bundle.getString("td");
                ro = bundle.getString("ro");

                lblDisp.setText("From " + fromDate + " To " + toDate);
                // The ro value is appended to the caption only when it is non-empty.
                if(!ro.equals("")){
                    lblDisp.append(" of  " +  ro);
                }
                // The dialog is indeterminate and not cancelable, so the user waits until the
                // finally block below dismisses it, on success or failure.
                final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Data ...", true, false);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //Parsing of Data Here
                        try {
                            // Names and values are paired by index, so both arrays must keep the
                            // same order.
                            String[] paramName = {"paramFd", "paramTd", "paramRo"};
                            String[] paramValue = {fromDate, toDate, ro};

                            String xmlResult = new CallSoap().callWebService(paramName, paramValue, "RptHoBookTransAudit", "RptHoBookTransAudit");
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
                                // Each pass overwrites all three arrays, so when several rows are
                                // parsed only the last row's strings are shown.
                                for (DataModelSuperUser xmlRowData : data) {
                                    // The delimiters are written as character classes because a
                                    // bare | means alternation in a regex; "a|b|c" splits into
                                    // three titles, and the data string splits on ~ into one entry
                                    // per body row.
                                    arrHeader = xmlRowData.getHoBookTransTitle().split("[|]");
                                    arrDetail = xmlRowData.getHoBookTransData().split("[~]");
                                    arrtotal = xmlRowData.getHoBookTransTotal().split("[|]");
                                }
                            }

                            // Views may only be touched on the main thread, so building the table
                            // is posted there.
                            AppCommon.runOnUiThread(HoROBookingTransitCrossAudit.this, new Runnable() {
                                @Override
                                public void run() {
                                    fillTableHeader(R.id.tblHoROBookTransDisplay);
                                    fillReportData(R.id.tblHoROBookTransDisplay);
                                    // Splitting an empty totals string yields one empty element,
                                    // so an empty arrtotal[0] means there are no totals and the
                                    // footer is skipped.
                                    if (arrtotal != null && !arrtotal[0].equals("")) {
                                        fillTableFooter(R.id.tblHoROBookTransDisplay);
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            // On failure no table rows are built; the user only sees the error
                            // toast.
                            ex.printStackTrace();
                            AppCommon.runOnUiThread(HoROBookingTransitCrossAudit.this, new Runnable() {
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
                t.start();
            }
        } catch (Exception ex){}
        return myView;
    }

    /**
     * Adds one colored header row. Each title after the first is followed by two blank spacer
     * cells, matching fillReportData: six titles give 1 + 5 × 3 = 16 cells, the same count as a
     * body row.
     */
    public void fillTableHeader(int tableId){
        try {
            // The table is looked up through the activity, so this must run after the fragment's
            // view is attached, as it does when posted from the worker thread.
            TableLayout tbl = (TableLayout)getActivity().findViewById(tableId);
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
            int headerLength =  arrHeader.length;
            for(int i=0;i<headerLength;i++){
                TextView lblHeader = new TextView(getActivity());
                lblHeader.setText(arrHeader[i]);
                lblHeader.setTextColor(getResources().getColor(R.color.White_Color));
                if(i>=1){   lblHeader.setGravity(Gravity.LEFT);  }
                lblHeader.setPadding(5, 0, 5, 0);
                tr.addView((View) lblHeader);
                if(i>=1){
                    tr.addView(addLabel(" ", "","","",false));
                    tr.addView(addLabel(" ", "","","",false));
                }
            }
            tbl.addView(tr);

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Adds one row per arrDetail entry. Each entry is split on |, and its first six fields are
     * placed as field 0 followed by fields 1 to 5, each of those trailed by two blank spacers.
     */
    public void fillReportData(int tableId){
        try {
            TableLayout tbl = (TableLayout)getActivity().findViewById(tableId);
            int rowLength =  arrDetail.length;
            Integer startWith = 0;
            String[] tmpArrData;
            for(int i=0;i<rowLength;i++){
                // An entry with fewer than six fields throws when a missing index is read; the
                // catch ends the loop, and rows added before it stay in the table.
                tmpArrData = arrDetail[i].split("[|]");
                TableRow tr = new TableRow(getActivity());
                tr.addView(addLabel(tmpArrData[0], "", String.valueOf(rowNo), ro, true));

                tr.addView(addLabel(tmpArrData[1], "left","","",false));
                tr.addView(addLabel(" ", "","","",false));
                tr.addView(addLabel(" ", "","","",false));

                tr.addView(addLabel(tmpArrData[2], "left","","",false));
                tr.addView(addLabel(" ", "","","",false));
                tr.addView(addLabel(" ", "","","",false));

                tr.addView(addLabel(tmpArrData[3], "left","","",false));
                tr.addView(addLabel(" ", "","","",false));
                tr.addView(addLabel(" ", "","","",false));

                tr.addView(addLabel(tmpArrData[4], "left","","",false));
                tr.addView(addLabel(" ", "","","",false));
                tr.addView(addLabel(" ", "","","",false));

                tr.addView(addLabel(tmpArrData[5], "left","","",false));
                tr.addView(addLabel(" ", "","","",false));
                tr.addView(addLabel(" ", "","","",false));

                tbl.addView(tr);

                rowNo++;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same cell layout as the header, so each total falls under its column; cells after
     * the first are right-aligned.
     */
    public void fillTableFooter(int tableId){
        try {
            TableLayout tbl = (TableLayout)getActivity().findViewById(tableId);
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
            int length =  arrtotal.length;
            for(int i=0;i<length;i++){
                TextView lblFooter = new TextView(getActivity());
                lblFooter.setText(arrtotal[i]);
                lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
                lblFooter.setPadding(5,0,5,0);

                if(i>=1){   lblFooter.setGravity(Gravity.RIGHT); }
                tr.addView(lblFooter);
                if(i>=1){
                    tr.addView(addLabel(" ", "","","",false));
                    tr.addView(addLabel(" ", "","","",false));
                }
            }
            tbl.addView(tr);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds a white, padded cell. Only "center" and "right" change the gravity; any other value,
     * such as "left" or "", keeps the TextView default.
     */
    public TextView addLabel(String strValue, String gravity, String id, String hint, Boolean hasUnderline){
        TextView label = new TextView(getActivity());
        label.setText(strValue);
        label.setTextColor(Color.parseColor("#FFFFFF"));
        if(gravity.equals("center")){
            label.setGravity(Gravity.CENTER);
        }else if(gravity.equals("right")){
            label.setGravity(Gravity.RIGHT);
        }
        label.setPadding(5,0,5,0);
        return label;
    }
}
