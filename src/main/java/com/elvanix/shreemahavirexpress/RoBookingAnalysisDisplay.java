/*
 * Shows a center-wise booking analysis report. It reads the filter values from the fragment
 * arguments and writes a summary of them into a label. It then calls the RptRoBookingAnalysis SOAP
 * method on a worker thread while a progress dialog is showing. The XML reply is parsed with SAX
 * into rows, and their title, data and total strings are split into the three arrays held on the
 * fragment. Back on the UI thread the header, data rows and footer are added to one table in that
 * order, because the header step clears the table first.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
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

public class RoBookingAnalysisDisplay extends Fragment {

    View myView;
    TextView lblDisp;
    /**
     * All of these come from the argument bundle and are sent to the service exactly as received;
     * filterType, fromDate, centerName and productType are also checked to build the summary text.
     */
    String filterType, fromDate, toDate, centerId, centerName, productType, chkAmount, roname;
    /**
     * Written by the worker thread and read by the fill methods on the UI thread; arrHeader and
     * arrtotal hold '|'-separated cells, while arrDetail holds '~'-separated rows that are split
     * on '|' later.
     */
    String[] arrHeader, arrDetail, arrtotal;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_ro_booking_analysis_display, container, false);
        lblDisp = (TextView) myView.findViewById(R.id.lblRoBookSummaryDisplay);

        // With no arguments nothing is fetched, and the inflated layout is returned with an empty
        // label and table.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            filterType = bundle.getString("filterType");
            fromDate = bundle.getString("fd");
            toDate = bundle.getString("td");
            centerId = bundle.getString("centerId");
            centerName = bundle.getString("center");
            productType = bundle.getString("product");

            chkAmount = bundle.getString("amtorder");
            roname = bundle.getString("roname");

            String title = "Booking Analysis Report [Center Wise] \n";
            Spannable wordToSpan = new SpannableString(title);
            wordToSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, wordToSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            lblDisp.append(title);

            // Only the values "1" and "2" add a booking type; any other value leaves it out of the
            // summary.
            if (filterType.equals("1"))
                lblDisp.append("BookingType = CASH");
            else if (filterType.equals("2"))
                lblDisp.append("BookingType = CREDIT");

            // The date range is shown only when a from date was given; the to date is not checked
            // on its own.
            if (!fromDate.equals(""))
                lblDisp.append(" Date: " + fromDate + " TO " + toDate);

            if (!centerName.equals(""))
                lblDisp.append(" Center: " + centerName);

            if (!productType.equals(""))
                lblDisp.append(" And Product Type : " + productType);

            // Indeterminate and not cancelable, so the user waits until the finally block below
            // dismisses it, whether the fetch succeeds or fails.
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Data ...", true, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String RESULT;
                        String httpMethod = "RptRoBookingAnalysis";
                        String SOAP_ACTION = "RptRoBookingAnalysis";

                        // Names and values are matched by position, so both arrays must keep the
                        // same order and the same length of seven.
                        String[] paramName = new String[]{"paramBookType", "paramFd", "paramTd", "paramCenterId", "paramProdType", "paramIsAmtOrder", "paramRoName"};
                        String[] paramValue = new String[]{filterType, fromDate, toDate, centerId, productType, chkAmount, roname};
                        RESULT = new CallSoap().callWebService(paramName, paramValue, SOAP_ACTION, httpMethod);

                        BufferedReader br = new BufferedReader(new StringReader(RESULT));
                        InputSource inputSource = new InputSource(br);

                        XmlParserSuperUser myXMLHandler = new XmlParserSuperUser();
                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        SAXParser sp = spf.newSAXParser();
                        XMLReader xr = sp.getXMLReader();
                        xr.setContentHandler(myXMLHandler);
                        xr.parse(inputSource);

                        List<DataModelSuperUser> list = myXMLHandler.list;
                        // Each row overwrites all three arrays, so when the reply has several rows
                        // only the last one is displayed.
                        if (list != null)
                            for (DataModelSuperUser xmlRowData : list) {
                                // The brackets make '|' a literal character; a bare '|' would be
                                // read by split as regex alternation.
                                arrHeader = xmlRowData.getHoBookingSummaryTitle().split("[|]");
                                arrDetail = xmlRowData.getHoBookingSummaryData().split("[~]");
                                arrtotal = xmlRowData.getHoBookingSummaryTotal().split("[|]");
                            }
                        // If the list was null or empty, the arrays stay null. The header and data
                        // methods then swallow the exception, and no footer is drawn.
                        AppCommon.runOnUiThread(RoBookingAnalysisDisplay.this, new Runnable() {
                            @Override
                            public void run() {
                                // Views may only be changed on the UI thread, and the header must
                                // run first because it empties the table that the data and footer
                                // append to.
                                fillTableHeader(R.id.tblRoBookSummaryDisplay);
                                fillReportData(R.id.tblRoBookSummaryDisplay);
                                // An empty total string splits into a single empty element, so
                                // this check skips the footer when the service sends no totals.
                                if (arrtotal != null && !arrtotal[0].equals("")) {
                                    fillTableFooter(R.id.tblRoBookSummaryDisplay);
                                }
                            }
                        });

                    } catch (Exception e) {
                        // Any failure in the call, the parse or the splitting ends here, and the
                        // user sees only a short error toast.
                        e.printStackTrace();
                        AppCommon.runOnUiThread(RoBookingAnalysisDisplay.this, new Runnable() {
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
        return myView;
    }

    /**
     * Builds the coloured title row from arrHeader. Cells from index 2 on are right-aligned and
     * each is followed by two blank labels, so nine titles give 2 + 7 × 3 = 23 cells, matching a
     * data row. The table is looked up through the activity, so the fragment's view must already
     * be attached; exceptions, including a null arrHeader, are printed and leave the table as far
     * as it was built.
     */
    public void fillTableHeader(int tableId) {
        try {
            TextView lblHeader;
            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
            // Clears any earlier rows, so calling this again starts the table over.
            tbl.removeAllViews();
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));

            for (int i = 0, length = arrHeader.length; i < length; i++) {
                lblHeader = new TextView(getActivity());
                lblHeader.setText(arrHeader[i]);
                lblHeader.setTextColor(getResources().getColor(R.color.White_Color));
                if (i > 1)
                    lblHeader.setGravity(Gravity.RIGHT);
                lblHeader.setPadding(5, 0, 5, 0);
                tr.addView(lblHeader);

                if (i > 1) {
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
     * Adds one row for each '~'-separated entry of arrDetail, reading its first nine '|' fields:
     * fields 0 and 1 as they come, and fields 2 to 8 right-aligned with two blank cells after
     * each. Extra fields are ignored. A row with fewer than nine fields throws before it is added,
     * which also stops every row after it, while rows already added stay.
     */
    public void fillReportData(int tableId) {
        try {
            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
            String[] rowData;

            for (int i = 0, rowLength = arrDetail.length; i < rowLength; i++) {
                TableRow tr = new TableRow(getActivity());
                rowData = arrDetail[i].split("[|]");
                tr.addView(addLabel(rowData[0], "", "", false));
                tr.addView(addLabel(rowData[1], "", "", false));
                tr.addView(addLabel(rowData[2], "right", "", false));
                tr.addView(addLabel(" ", "", "", false));
                tr.addView(addLabel(" ", "", "", false));
                tr.addView(addLabel(rowData[3], "right", "", false));
                tr.addView(addLabel(" ", "", "", false));
                tr.addView(addLabel(" ", "", "", false));
                tr.addView(addLabel(rowData[4], "right", "", false));
                tr.addView(addLabel(" ", "", "", false));
                tr.addView(addLabel(" ", "", "", false));
                tr.addView(addLabel(rowData[5], "right", "", false));
                tr.addView(addLabel(" ", "", "", false));
                tr.addView(addLabel(" ", "", "", false));
                tr.addView(addLabel(rowData[6], "right", "", false));
                tr.addView(addLabel(" ", "", "", false));
                tr.addView(addLabel(" ", "", "", false));
                tr.addView(addLabel(rowData[7], "right", "", false));
                tr.addView(addLabel(" ", "", "", false));
                tr.addView(addLabel(" ", "", "", false));
                tr.addView(addLabel(rowData[8], "right", "", false));
                tr.addView(addLabel(" ", "", "", false));
                tr.addView(addLabel(" ", "", "", false));

                tbl.addView(tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the totals row with the same layout rule as the header: cells from index 2 on are
     * right-aligned and followed by two blanks, which keeps each total under its column.
     */
    public void fillTableFooter(int tableId) {
        try {
            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
            TextView lblFooter;
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));

            for (int i = 0, length = arrtotal.length; i < length; i++) {
                lblFooter = new TextView(getActivity());
                lblFooter.setText(arrtotal[i]);

                lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
                lblFooter.setPadding(5, 0, 5, 0);
                if (i > 1)
                    lblFooter.setGravity(Gravity.RIGHT);
                tr.addView(lblFooter);

                if (i > 1) {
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
     * Creates a white, padded label; a gravity of "center" or "right" sets the alignment, and any
     * other string keeps the default.
     */
    public TextView addLabel(String strValue, String gravity, String id, Boolean hasUnderline) {
        TextView label = new TextView(getActivity());
        label.setText(strValue);

        label.setTextColor(Color.parseColor("#FFFFFF"));
        if (gravity.equals("center"))
            label.setGravity(Gravity.CENTER);
        else if (gravity.equals("right"))
            label.setGravity(Gravity.RIGHT);
        label.setPadding(5, 0, 5, 0);

        return label;
    }

}
