/*
 * Shows a report table for a date range and an optional center. A worker thread sends the dates
 * and the center id to the RptHoBookTransAuditDetail SOAP call and parses the XML reply with
 * XmlParserSuperUser. It then splits the last parsed row into header titles, detail records and
 * totals, held in fields. Back on the UI thread, the header, the detail rows and, when totals
 * exist, the footer are appended in that order to one table. The fill methods read those fields,
 * so they must run after the parse, and each catches its own exceptions so that its failure leaves
 * the other rows in place.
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

public class HoCenterBookingTransitCrossAudit extends Fragment {
    View myView;
    /**
     * Taken from the fragment arguments; when there are no arguments they stay empty strings and
     * no request is made.
     */
    String fromDate="",toDate="",center="",centerName="";
    /**
     * Written on the worker thread and read on the UI thread: titles are split on '|', detail
     * records on '~' (each record is itself '|'-separated), and totals on '|' as label/value
     * pairs.
     */
    String[] arrHeader,arrDetail,arrtotal;
    TextView lblDisp;
    /**
     * Serial count of detail rows; it starts at 1 and is only ever incremented, so a second
     * fillReportData call on this instance carries on from where the first stopped.
     */
    Integer rowNo=1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_ho_center_booking_transit_cross_audit, container, false);
        lblDisp=(TextView) myView.findViewById(R.id.lblHoCenterBookTransDisplay);
        try
        {
            Bundle extras = getArguments();
            if (extras != null) {
                fromDate = extras.getString("fd");
                toDate = extras.getString("td");
                center = extras.getString("center");
                centerName=extras.getString("centerName");
                lblDisp.setText("From " + fromDate + " To " + toDate);
                // A missing "centerName" key leaves centerName null, so this equals call throws
                // and the empty outer catch returns the view with nothing fetched.
                if(!centerName.equals(""))
                {
                    lblDisp.append(" Center Name " + centerName);
                }
                // Non-cancelable, indeterminate dialog; the finally block below dismisses it
                // whether the fetch succeeds or fails.
                final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Data ...", true, false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            final String[] paramName = {"paramFd", "paramTd", "paramCenterID"};
                            final String[] paramValue = {fromDate, toDate, center};
                            // The SOAP request runs here on the worker thread, not on the UI
                            // thread.
                            String xmlResult = new CallSoap().callWebService(paramName, paramValue, "RptHoBookTransAuditDetail", "RptHoBookTransAuditDetail");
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
                                // Each pass overwrites all three arrays, so only the last parsed
                                // row is used; with no rows they keep whatever they held before.
                                for (DataModelSuperUser xmlRowData : data) {
                                    arrHeader = xmlRowData.getHoBookTransTitle().split("[|]");
                                    arrDetail = xmlRowData.getHoBookTransData().split("[~]");
                                    arrtotal=xmlRowData.getHoBookTransTotal().split("[|]");
                                }
                            }
                            // A late response, after the fragment was detached, is dropped.
                            AppCommon.runOnUiThread(HoCenterBookingTransitCrossAudit.this, new Runnable() {
                                public void run() {
                                    // With no parsed row, arrHeader and arrDetail are null, so
                                    // these two calls end in their own catch blocks without adding
                                    // rows.
                                    fillTableHeader(R.id.tblHoCenterBookTransDisplay);
                                    fillReportData(R.id.tblHoCenterBookTransDisplay);
                                    // If no data row was parsed, arrtotal is still null, and an
                                    // empty total string splits to a single "" element: either
                                    // suppresses the footer.
                                    if(arrtotal != null && !arrtotal[0].equals(""))
                                    {
                                        fillTableFooter(R.id.tblHoCenterBookTransDisplay);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppCommon.runOnUiThread(HoCenterBookingTransitCrossAudit.this, new Runnable() {
                                public void run() {
                                    Toast.makeText(getActivity(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } finally {
                            AppCommon.dismiss(Loading);
                        }
                    }
                }).start();
            }
        } catch (Exception e) {}
        return myView;
    }

    /**
     * Adds one header row from arrHeader, finding the table through the activity's view tree
     * rather than myView. Every title after the first is followed by two blank spacer cells so
     * that the header lines up with the detail rows. Six titles give 1 + 5 × 3 = 16 cells, the
     * same count fillReportData writes per row.
     */
    public  void fillTableHeader(int tblName)
    {
        try
        {
            TableLayout tbl=(TableLayout)getActivity().findViewById(tblName);
            TableRow tr=new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
            int FieldCount=arrHeader.length;
            for(int i=0;i<FieldCount;i++){
                TextView lblHeader=new TextView(getActivity());
                lblHeader.setText(arrHeader[i]);
                lblHeader.setTextColor(getResources().getColor(R.color.White_Color));
                if(i>=1)
                {
                    lblHeader.setGravity(Gravity.LEFT);
                }
                lblHeader.setPadding(5, 0, 5, 0);
                tr.addView(lblHeader);
                if(i>=1)
                {
                    tr.addView(addLabel(" ", "", "", "", false));
                    tr.addView(addLabel(" ", "", "", "", false));
                }
            }
            tbl.addView(tr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds one row per '~'-separated record, and each record needs at least six '|' fields. Field
     * 0 comes first, then fields 1 to 5, each followed by two blank cells. So "a|b|c|d|e|f" gives
     * 16 cells: a, b, two blanks, c, two blanks, and so on up to f and two blanks. A shorter
     * record throws on the missing index and ends the loop in the catch: rows added before it
     * stay, and later records are not shown.
     */
    public  void fillReportData(int tblName)
    {
        try
        {
            TableLayout tbl=(TableLayout)getActivity().findViewById(tblName);
            int RowCount=arrDetail.length;
            Integer FieldCount=0;
            String[] tmpArrData;
            for(int i=0;i<RowCount;i++)
            {
                tmpArrData=arrDetail[i].split("[|]");
                TableRow tr=new TableRow(getActivity());
                tr.addView(addLabel(tmpArrData[0], "", String.valueOf(rowNo), center, true));
                // "left" matches neither branch in addLabel, so these cells keep the TextView's
                // default gravity.
                tr.addView(addLabel(tmpArrData[1], "left", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(tmpArrData[2], "left", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(tmpArrData[3], "left", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(tmpArrData[4], "left", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(tmpArrData[5], "left", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tbl.addView(tr);
                rowNo++;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes the totals as label/value pairs, one row per pair. The loop advances two entries per
     * row, through i++ in its header and i+=1 inside. For "A|1|B|2" it adds a row with A and 1,
     * then a row with B and 2. With an odd count, the read after i+=1 throws, and the row for the
     * last unpaired label is never added to the table.
     */
    public  void fillTableFooter(int tblName)
    {
        try
        {
            TableLayout tbl=(TableLayout)getActivity().findViewById(tblName);
            int FieldCount=arrtotal.length;
            for(int i=0;i<FieldCount;i++){
                TableRow tr=new TableRow(getActivity());
                tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
                TextView lblFooter=new TextView(getActivity());
                lblFooter.setText(arrtotal[i]);
                lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
                lblFooter.setPadding(5, 0, 5, 0);
                TableRow.LayoutParams params
                        = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                // The label spans 13 columns, so in the 16-column layout that six titles give, the
                // value lands in the 14th column.
                params.span = 13;
                lblFooter.setLayoutParams(params);
                tr.addView(lblFooter);
                i+=1;
                TextView lblFooter1=new TextView(getActivity());
                lblFooter1.setText(arrtotal[i]);
                lblFooter1.setTextColor(Color.parseColor("#FFFFFF"));
                lblFooter1.setPadding(5, 0, 5, 0);
                tr.addView(lblFooter1);
                tbl.addView(tr);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a white, padded text cell. Only "center" and "right" change the gravity; any other
     * value, such as "left" or "", leaves the TextView default.
     */
    public TextView addLabel(String strValue,String gravity,String id,String hint,Boolean hasUnderline)
    {
        TextView label=new TextView(getActivity());
        label.setText(strValue);
        label.setTextColor(Color.parseColor("#FFFFFF"));
        if(gravity.equals("center"))
        {
            label.setGravity(Gravity.CENTER);
        }
        else if(gravity.equals("right"))
        {
            label.setGravity(Gravity.RIGHT);
        }
        label.setPadding(5,0,5 ,0);
        return  label;
    }
}
