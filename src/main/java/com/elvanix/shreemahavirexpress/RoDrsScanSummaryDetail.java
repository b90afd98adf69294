/*
 * Shows the scan details for one center over the date range passed in its "fd", "td" and "ro"
 * arguments by RoDrsScanSummary's row click. onCreateView starts the fetch at once when arguments
 * exist; without them nothing is loaded. A worker thread calls the RptHoDrsScanSummaryDetail SOAP
 * method with the center as paramCenter, SAX-parses the reply and splits it into title and row
 * arrays. The UI thread then draws the header, which clears the table, followed by the rows; there
 * is no footer or row filter here.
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

public class RoDrsScanSummaryDetail extends Fragment {
    View myView;
    TextView lblDisp;
    /**
     * Taken from the arguments and sent unchanged as the three web-service parameters; they also
     * fill the caption label.
     */
    String fd, td, ro;
    /**
     * arrHeader holds '|'-separated titles and arrDetail holds '~'-separated rows whose fields are
     * '|'-separated; each parsed element overwrites both.
     */
    String arrHeader[], arrDetail[];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_ro_drs_scan_summary_detail, container, false);
        lblDisp = (TextView) myView.findViewById(R.id.lblHoDrsSummaryReg);
        try {
            Bundle args = getArguments();
            if (args != null) {
                fd = args.getString("fd");
                td = args.getString("td");
                ro = args.getString("ro");
                lblDisp.setText("From " + fd + " To " + td + " Of Center " + ro);

                final ProgressDialog Loading;
                try {
                    // Not cancelable; the worker's finally block dismisses it whether the fetch
                    // succeeds or fails.
                    Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Data ...", true, false);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final String[] paramName = {"paramFd", "paramTd", "paramCenter"};
                                final String[] paramValue = {fd, td, ro};
                                CallSoap obj = new CallSoap();
                                // A blocking SOAP call, which is why it runs on the worker thread.
                                String xmlResult = obj.callWebService(paramName, paramValue, "RptHoDrsScanSummaryDetail", "RptHoDrsScanSummaryDetail");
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
                                    // Only the last parsed element's strings end up in the arrays.
                                    for (DataModelSuperUser xmlRowData : data) {
                                        arrHeader = xmlRowData.getHoDrsScanSummaryDetailTitle().split("[|]");
                                        arrDetail = xmlRowData.getHoDrsScanSummaryDetailData().split("[~]");
                                    }
                                }
                                AppCommon.runOnUiThread(RoDrsScanSummaryDetail.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Header first, because it removes the table's old views;
                                        // fillReportData only appends.
                                        fillTableHeader(R.id.tblHoDrsSummaryDetail);
                                        fillReportData(R.id.tblHoDrsSummaryDetail);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppCommon.runOnUiThread(RoDrsScanSummaryDetail.this, new Runnable() {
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
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return myView;
    }

    /**
     * Clears the table and adds one coloured title row. Two spacers follow each title from index 2
     * on, matching the data rows, where fields 0 and 1 have no spacers. Six titles give 6 + 2×4 =
     * 14 cells against 12 per data row, so the header ends with two extra spacers.
     */
    public void fillTableHeader(int TableId) {
        try {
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
                if (i > 1) {
                    tr.addView(addLabel("   ", ""));
                    tr.addView(addLabel("   ", ""));
                }
            }
            tbl.addView(tr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each '~' row must have at least six '|' fields; an exception ends the loop but keeps rows
     * already added. Fields 2 and 5 are right-aligned, while the "left" passed for fields 3 and 4
     * is not matched by addLabel, so they keep default gravity.
     */
    public void fillReportData(int TableId) {
        try {
            TableLayout tbl = (TableLayout) getActivity().findViewById(TableId);
            int rowLength = arrDetail.length;
            for (int i = 0; i < rowLength; i++) {
                TableRow tr = new TableRow(getActivity());
                String[] tmpArrData = arrDetail[i].split("[|]");
                tr.addView(addLabel(tmpArrData[0], ""));
                tr.addView(addLabel(tmpArrData[1], ""));
                tr.addView(addLabel(tmpArrData[2], "right"));
                tr.addView(addLabel("   ", ""));
                tr.addView(addLabel("   ", ""));
                tr.addView(addLabel(tmpArrData[3], "left"));
                tr.addView(addLabel("   ", ""));
                tr.addView(addLabel("   ", ""));
                tr.addView(addLabel(tmpArrData[4], "left"));
                tr.addView(addLabel("   ", ""));
                tr.addView(addLabel("   ", ""));
                tr.addView(addLabel(tmpArrData[5], "right"));
                tbl.addView(tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only "center" and "right" alter gravity; "" or "left" leave the TextView default. Text is
     * white with 5px side padding.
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
