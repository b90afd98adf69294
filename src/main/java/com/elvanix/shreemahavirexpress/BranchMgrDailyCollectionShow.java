/*
 * Shows the daily collection report for the date range and login type handed over in its
 * arguments. onCreateView shows a progress dialog and starts a worker thread. That thread sends
 * the dates, the center id from AppCommon and the login type to the BrDailyCollectionReport SOAP
 * call, then SAX-parses the XML reply into header, detail and total strings. Back on the UI
 * thread, fillTableHeader, fillReportData and fillTableFooter append rows in that order to one
 * TableLayout, each building its cells through addLabel. The three arrays are fields that the
 * worker writes and those methods read.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class BranchMgrDailyCollectionShow extends Fragment {
    TextView lblDisp;
    View myView;
    String fromDate = "";
    String toDate = "";
    String loginType = "0";
    /**
     * Filled by the worker thread from the parsed reply: header cells split on |, detail rows
     * split on ~, and total cells split on |.
     */
    String[] arrDetail, arrHeader, arrtotal;
    Integer rowNo = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_branch_daily_collection_show, container, false);
        lblDisp = (TextView) myView.findViewById(R.id.lblBrDayColDisplay);

        try {
            final AppCommon objAppCommon = (AppCommon) getActivity().getApplicationContext();

            Bundle args = getArguments();
            // Without arguments no request is made and only the layout, with its empty label, is
            // shown.
            if (args != null) {
                loginType = args.getString("loginType");
                fromDate = args.getString("fd");
                toDate = args.getString("td");
                lblDisp.setText("From " + fromDate + " To " + toDate);

                // Not cancelable; the finally block closes it whether the fetch succeeds or fails.
                final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Data ...", true, false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String[] paramName = {"fromDate", "toDate", "centerId", "branchLoginType"};
                            // Values line up by index with paramName; the center id comes from the
                            // application object, which is cast to AppCommon above.
                            String[] paramValue = {fromDate, toDate, String.valueOf(objAppCommon.getIntCenterId()), loginType};

                            // The reply comes back as one XML string, which is wrapped in a reader
                            // so the SAX parser can consume it.
                            String xmlResult = new CallSoap().callWebService(paramName, paramValue, "BrDailyCollectionReport","BrDailyCollectionReport");
                            BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                            InputSource is = new InputSource(br);

                            XmlParserSuperUser parser = new XmlParserSuperUser();
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            SAXParser sp = factory.newSAXParser();
                            XMLReader reader = sp.getXMLReader();
                            reader.setContentHandler(parser);
                            reader.parse(is);
                            // When the list holds more than one record, each pass overwrites the
                            // three arrays, so the last record's values are the ones shown.
                            List<DataModelSuperUser> data = parser.list;
                            if (data != null) {
                                for (DataModelSuperUser xmlRowData : data) {
                                    arrHeader = xmlRowData.getBrMgrHeader().split("[|]");
                                    arrDetail = xmlRowData.getBrMgrData().split("[~]");
                                    arrtotal = xmlRowData.getBrMgrTotal().split("[|]");
                                }
                            }
                            // Table views can be touched only on the UI thread. If the fragment
                            // has been detached, the update is dropped.
                            AppCommon.runOnUiThread(BranchMgrDailyCollectionShow.this, new Runnable() {
                                public void run() {
                                    fillTableHeader(R.id.tblBrDayColDisplay);
                                    fillReportData(R.id.tblBrDayColDisplay);
                                    // An empty total string splits to a single empty element, so
                                    // arrtotal[0] is "" and no footer row is added.
                                    if (arrtotal != null && !arrtotal[0].equals("")) {
                                        fillTableFooter(R.id.tblBrDayColDisplay);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppCommon.runOnUiThread(BranchMgrDailyCollectionShow.this, new Runnable() {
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
        } catch (Exception e) {
        }
        return myView;
    }

    /**
     * Builds one colored row from arrHeader. The first cell is left-aligned, and every later cell
     * is right-aligned and followed by two blank spacer cells, so ten headers give 1 + 9 × 3 = 28
     * cells, the same count as a detail row. Any exception is printed and the row is not added.
     */
    public void fillTableHeader(int tableId) {
        try {
            // The table is looked up through the activity rather than through myView.
            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
            TextView lblHeader;
            int headerLength = arrHeader.length;
            for (int i = 0; i < headerLength; i++) {
                lblHeader = new TextView(getActivity());
                lblHeader.setText(arrHeader[i]);
                lblHeader.setTextColor(getResources().getColor(R.color.White_Color));
                if (i >= 1) {
                    lblHeader.setGravity(Gravity.RIGHT);
                }
                lblHeader.setPadding(5, 0, 5, 0);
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

    /**
     * Adds one row per ~-separated record, each needing at least ten |-separated fields. Field 0
     * is a plain cell, and fields 1 to 9 are right-aligned, each followed by two blank cells. A
     * record with fewer fields throws, the exception is printed, and rows already added stay in
     * the table.
     */
    public void fillReportData(int tableId) {
        try {
            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
            int rowLength = arrDetail.length;
            for (int i = 0; i < rowLength; i++) {
                String[] tmpArrData = arrDetail[i].split("[|]");
                TableRow tr = new TableRow(getActivity());
                tr.addView(addLabel(tmpArrData[0], ""));
                tr.addView(addLabel(tmpArrData[1], "right"));
                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(tmpArrData[2], "right"));
                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(tmpArrData[3], "right"));
                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(tmpArrData[4], "right"));
                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(tmpArrData[5], "right"));
                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(tmpArrData[6], "right"));
                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(tmpArrData[7], "right"));
                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(tmpArrData[8], "right"));
                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(tmpArrData[9], "right"));
                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(" ", ""));
                tbl.addView(tr);
                ++rowNo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same cell pattern as the header, built from arrtotal, with white text set from a literal
     * color rather than the color resource.
     */
    public void fillTableFooter(int tableId) {
        try {
            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
            TextView lblFooter;
            int length = arrtotal.length;
            for (int i = 0; i < length; i++) {
                lblFooter = new TextView(getActivity());
                lblFooter.setText(arrtotal[i]);
                lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
                lblFooter.setPadding(5, 0, 5, 0);
                if (i >= 1) {
                    lblFooter.setGravity(Gravity.RIGHT);
                }
                tr.addView(lblFooter);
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

    /**
     * Creates a white text cell with 5 px side padding. A gravity of "center" or "right" sets the
     * alignment, and any other value, such as "", keeps the default.
     */
    public TextView addLabel(String strValue, String gravity) {
        TextView label = new TextView(getActivity());
        label.setText(strValue);
        label.setTextColor(Color.parseColor("#FFFFFF"));
        if (gravity.equals("center")) {
            label.setGravity(Gravity.CENTER);
        } else if (gravity.equals("right")) {
            label.setGravity(Gravity.RIGHT);
        }
        label.setPadding(5, 0, 5, 0);
        return label;
    }
}
