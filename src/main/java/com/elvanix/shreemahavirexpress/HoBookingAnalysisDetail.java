/*
 * Shows one drill-down booking summary. onCreateView reads the report filters from the fragment
 * arguments, writes a bold title and a filter line into the label, then fetches the report through
 * a SOAP call on a worker thread while a progress dialog blocks input. The XML reply is parsed
 * into header, detail and total strings held in three fields. A UI-thread task then draws them
 * into one table in a fixed order: fillTableHeader clears it, fillReportData appends the rows and
 * fillTableFooter appends the totals. Every value column after the first two is followed by two
 * blank spacer cells from addLabel, so header, rows and footer keep the same column count.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HoBookingAnalysisDetail extends Fragment
{
    View myView;
    TextView lblDisp;

    /**
     * Filter values copied from the arguments; the worker thread reads them again as the nine SOAP
     * parameter values, in the order of paramName.
     */
    String bookType,filterType,fromDate,toDate,zoneId,zoneName,ro,centerId,centerName,productType,chkAmount;
    /**
     * Written only on the worker thread and read afterwards on the UI thread. arrHeader and
     * arrtotal hold '|' separated cells, arrDetail holds '~' separated records; all three stay
     * null when the reply has no rows.
     */
    String[] arrHeader,arrDetail,arrtotal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        myView = inflater.inflate(R.layout.layout_ho_booking_analysis_detail, container, false);
        lblDisp = (TextView) myView.findViewById(R.id.lblHoBookAnalysisDetail);

        // Every filter key is dereferenced with equals below, so each must be present once
        // arguments exist; without arguments nothing is fetched and the empty layout is returned.
        Bundle args = getArguments();
        if(args != null)
        {
            bookType = args.getString("booktype");
            filterType = args.getString("filterType");
            fromDate = args.getString("fd");
            toDate = args.getString("td");
            zoneId = args.getString("zoneId");
            zoneName = args.getString("zone");
            ro = args.getString("ro");
            centerId = args.getString("centerId");
            centerName = args.getString("center");
            productType = args.getString("product");
            chkAmount = args.getString("amtorder");

            // Any bookType other than ZONE or RO gives the center-wise title, including the empty
            // string that the summary screen's click handler passes.
            String tmp = "";
            if (bookType.equals("ZONE")) {
                tmp = "Booking Report Summary [Zone Wise] \n";
            } else if (bookType.equals("RO")) {
                tmp = "Booking Report Summary [R.O. Wise] \n";
            } else {
                tmp = "Booking Report Summary [Center Wise] \n";
            }

            Spannable str = new SpannableString(tmp);
            // The span is exclusive at both ends, so only this title is bold and the filter text
            // appended after it stays plain.
            str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            lblDisp.append(str);

            // Filter 1 means cash and 2 means credit; any other value adds no booking-type text.
            if (filterType.equals("1")) {
                lblDisp.append("BookingType = CASH");
            } else if (filterType.equals("2")) {
                lblDisp.append("BookingType = CREDIT");
            }

            if (!fromDate.equals("")) {
                lblDisp.append(" Date: " + fromDate + " TO " + toDate);
            }
            // Only the narrowest location is shown: a center name hides the RO and zone, and an RO
            // hides the zone.
            if (!centerName.equals("")) {
                lblDisp.append(" Center: " + centerName);
            } else if (!ro.equals("")) {
                lblDisp.append(" RO : " + ro);
            } else if (!zoneName.equals("")) {
                lblDisp.append(" Zone : " + zoneName);
            }

            if (!productType.equals("")) {
                lblDisp.append(" And Product Type : " + productType);
            }

            // Indeterminate and not cancelable, so the user waits until the finally block
            // dismisses it, whether the fetch succeeded or failed.
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Data ...", true, false);
            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // Names and values pair by position, so bookType is sent as the report
                        // type and filterType as the booking type.
                        String[] paramName = {"paramRptType", "paramBookType", "paramFd", "paramTd", "paramZoneId", "paramRo", "paramCenterId", "paramProdType", "paramIsAmtOrder"};
                        String[] paramValue = {HoBookingAnalysisDetail.this.bookType, HoBookingAnalysisDetail.this.filterType, HoBookingAnalysisDetail.this.fromDate,
                                HoBookingAnalysisDetail.this.toDate, HoBookingAnalysisDetail.this.zoneId, HoBookingAnalysisDetail.this.ro, HoBookingAnalysisDetail.this.centerId, HoBookingAnalysisDetail.this.productType, HoBookingAnalysisDetail.this.chkAmount};
                        // The network call and parsing run here, off the UI thread, which is why
                        // the views are updated through a posted task below.
                        String xmlResult = (new CallSoap()).callWebService(paramName, paramValue, "RptHoBookingAnalysis", "RptHoBookingAnalysis");
                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                        InputSource is = new InputSource(br);
                        XmlParserSuperUser parser = new XmlParserSuperUser();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        // never load external entities
                        reader.setEntityResolver(new EntityResolver()
                        {
                            public InputSource resolveEntity(String publicId, String systemId) {
                                return new InputSource(new StringReader(""));
                            }
                        });
                        reader.setContentHandler(parser);
                        reader.parse(is);
                        // The content handler fills parser.list during parse; a null list leaves
                        // all three arrays null.
                        List<DataModelSuperUser> data = parser.list;
                        if (data != null)
                        {
                            for (DataModelSuperUser xmlRowData : data)
                            {
                                // Each row overwrites the three arrays, so when the reply holds
                                // several rows only the last one is drawn. The patterns are
                                // character classes because a bare | is regex alternation and
                                // would split between every character.
                                arrHeader = xmlRowData.getHoBookingSummaryTitle().split("[|]");
                                arrDetail = xmlRowData.getHoBookingSummaryData().split("[~]");
                                arrtotal = xmlRowData.getHoBookingSummaryTotal().split("[|]");
                            }
                        }
                        // Views may only be touched on the UI thread. The update is dropped if the
                        // fragment has detached before the response arrives.
                        AppCommon.runOnUiThread(HoBookingAnalysisDetail.this, new Runnable()
                        {
                                public void run() {

                                // Order matters: the header call removes all views, so drawing
                                // rows first would wipe them; the row and footer calls only
                                // append.
                                HoBookingAnalysisDetail.this.fillTableHeader(R.id.tblHoBookSummaryDetail);
                                HoBookingAnalysisDetail.this.fillReportData(R.id.tblHoBookSummaryDetail);
                                // When the response held no rows, arrtotal is still null and no
                                // footer is drawn. A total string of "" splits to [""], which
                                // skips the footer too.
                                if(HoBookingAnalysisDetail.this.arrtotal != null && !HoBookingAnalysisDetail.this.arrtotal[0].equals("")) {
                                    HoBookingAnalysisDetail.this.fillTableFooter(R.id.tblHoBookSummaryDetail);
                                }
                                }
                        });
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        AppCommon.runOnUiThread(HoBookingAnalysisDetail.this, new Runnable()
                        {
                                public void run() {
                                Toast.makeText(HoBookingAnalysisDetail.this.getActivity(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                                }
                        });
                    }
                    finally
                    {
                        // Runs on success and failure alike, so the dialog never outlives the
                        // request.
                        AppCommon.dismiss(Loading);
                    }
                }
            }).start();
        }
        return myView;
    }

    /**
     * Draws the title row after removing every existing row. Cells at index 2 and above are right
     * aligned and each is followed by two spacers, so nine titles give 2 + 7 × 3 = 23 columns,
     * matching a detail row. Any failure, such as a null arrHeader, is printed and leaves the
     * table empty.
     */
    public void fillTableHeader(int tableId)
    {
        try
        {
            // The table is looked up through the activity rather than myView, so the fragment's
            // view must already be attached when this runs.
            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
            tbl.removeAllViews();

            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
            int headerLength = arrHeader.length;
            for(int i = 0; i < headerLength; i++)
            {
                TextView lblHeader = new TextView(getActivity());
                lblHeader.setText(arrHeader[i]);
                lblHeader.setTextColor(getResources().getColor(R.color.White_Color));
                lblHeader.setPadding(5,0,5,0);
                if(i > 1) {
                    lblHeader.setGravity(Gravity.RIGHT);
                }

                tr.addView(lblHeader);
                if(i>1) {
                    tr.addView(addLabel(" ",""));
                    tr.addView(addLabel(" ",""));
                }
            }
            tbl.addView(tr);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Appends one row per '~' record. Each record must split on '|' into at least nine fields: 0
     * and 1 are left-aligned text, 2 to 8 are right-aligned values each trailed by two spacers. A
     * shorter record throws, which is caught here and stops the rows after it from being drawn.
     */
    public void fillReportData(int tableId)
    {
        try
        {
            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
            int rowLength = arrDetail.length;
            for(int i=0; i < rowLength; i++)
            {
                TableRow tr = new TableRow(getActivity());
                String[] tmpArrData = arrDetail[i].split("[|]");

                tr.addView(addLabel(tmpArrData[0],""));
                tr.addView(addLabel(tmpArrData[1],""));
                tr.addView(addLabel(tmpArrData[2],"right"));
                tr.addView(addLabel(" ",""));
                tr.addView(addLabel(" ",""));

                tr.addView(addLabel(tmpArrData[3],"right"));
                tr.addView(addLabel(" ",""));
                tr.addView(addLabel(" ",""));

                tr.addView(addLabel(tmpArrData[4],"right"));
                tr.addView(addLabel(" ",""));
                tr.addView(addLabel(" ",""));

                tr.addView(addLabel(tmpArrData[5],"right"));
                tr.addView(addLabel(" ",""));
                tr.addView(addLabel(" ",""));

                tr.addView(addLabel(tmpArrData[6],"right"));
                tr.addView(addLabel(" ",""));
                tr.addView(addLabel(" ",""));

                tr.addView(addLabel(tmpArrData[7],"right"));
                tr.addView(addLabel(" ",""));
                tr.addView(addLabel(" ",""));

                tr.addView(addLabel(tmpArrData[8],"right"));
                tr.addView(addLabel(" ",""));
                tr.addView(addLabel(" ",""));

                tbl.addView(tr);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Appends the totals row on the primary color, laid out like the header so index 2 onward
     * lines up with the value columns; for "Total||10|20" the cells "Total" and "" stay left,
     * while 10 and 20 are right aligned and each gets two spacers.
     */
    public void fillTableFooter(int tableId) // For FooterTotal
    {
        try
        {
            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
            int length = arrtotal.length;
            for(int i=0; i < length; i++)
            {
                TextView lblFooter = new TextView(getActivity());
                lblFooter.setText(arrtotal[i]);
                lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
                lblFooter.setPadding(5,0,5,0);
                if(i > 1)
                {
                    lblFooter.setGravity(Gravity.RIGHT);
                }
                tr.addView(lblFooter);
                if(i>1) {
                    tr.addView(addLabel(" ",""));
                    tr.addView(addLabel(" ",""));
                }
            }
            tbl.addView(tr);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a white cell with 5-pixel side padding; gravity "center" or "right" aligns it, and
     * any other string keeps the default alignment.
     */
    public TextView addLabel(String strValue, String gravity)
    {
        TextView label = new TextView(getActivity());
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
        label.setPadding(5,0,5,0);
        return label;
    }
}
