/*
 * Shows the top-level booking summary and lets the user drill into one entry. onCreateView reads
 * the filters from the arguments, builds the title line, and fetches the report on a worker thread
 * with a SOAP call and XML parsing, storing header, detail and total strings in three fields. A
 * UI-thread task then fills the table's header, rows and footer in that order, adding spacer cells
 * after each value column. When a report type is set, each row's first cell is an underlined link;
 * clicking it opens HoBookingAnalysisDetail for that zone or RO.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class HoBookingAnalysisDisplay extends Fragment
{
    View myView;
    TextView lblDisp;

    /**
     * Written only on the worker thread and read afterwards on the UI thread. arrHeader and
     * arrtotal hold '|' separated cells, arrDetail holds '~' separated records; all stay null when
     * the reply has no rows.
     */
    String[] arrHeader,arrDetail,arrtotal;
    /**
     * Copied from the arguments and kept after the fetch, because txtOnClick reads them again to
     * carry the same filters to the detail screen.
     */
    String bookType,filterType,fromDate,toDate,zoneId,zoneName,ro,centerId,centerName,productType,chkAmount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        myView = inflater.inflate(R.layout.layout_ho_booking_analysis_display, container, false);
        lblDisp = (TextView) myView.findViewById(R.id.lblHoBookSummaryDisplay);

        // Every filter key is dereferenced with equals below, so each must be present once
        // arguments exist; without arguments nothing is fetched and the bare layout is returned.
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

            String tmp = "";
            // Any bookType other than ZONE or RO, including an empty one, gives the center-wise
            // title.
            if(bookType.equals("ZONE"))
            {
                tmp = "Booking Report Summary [Zone Wise] \n";
            }
            else if(bookType.equals("RO"))
            {
                tmp = "Booking Report Summary [R.O. Wise] \n";
            }
            else
            {
                tmp = "Booking Report Summary [Center Wise] \n";
            }

            Spannable str = new SpannableString(tmp);
            // The span is exclusive at both ends, so only the title is bold and the filter text
            // appended after it stays plain.
            str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            lblDisp.append(str);

            if(filterType.equals("1"))
            {
                lblDisp.append("BookingType = CASH");
            }
            else if(filterType.equals("2"))
            {
                lblDisp.append("BookingType = CREDIT");
            }

            if(!fromDate.equals(""))
            {
                lblDisp.append(" Date: " + fromDate + " TO " + toDate);
            }

            // Only the narrowest location is shown: a center name hides the RO and zone, and an RO
            // hides the zone.
            if(!centerName.equals(""))
            {
                lblDisp.append(" Center: " + centerName);
            }
            else if(!ro.equals(""))
            {
                lblDisp.append(" RO : " + ro);
            }
            else if(!zoneName.equals(""))
            {
                lblDisp.append(" Zone : " + zoneName);
            }

            if(!productType.equals(""))
            {
                lblDisp.append(" And Product Type : " + productType);
            }

            // Indeterminate and not cancelable; it stays up until the finally block dismisses it
            // on success or failure.
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Data ...", true, false);
            new Thread(new Runnable()
            {
                public void run()
                {
                    try { String[] paramName = {"paramRptType","paramBookType","paramFd","paramTd","paramZoneId","paramRo","paramCenterId","paramProdType","paramIsAmtOrder"};
                    // Values pair with paramName by position, so bookType is sent as the report
                    // type and filterType as the booking type.
                    String[] paramValue = {bookType,filterType,fromDate,toDate,  zoneId,ro,centerId,productType,chkAmount};
                    String xmlResult = new CallSoap().callWebService(paramName, paramValue, "RptHoBookingAnalysis", "RptHoBookingAnalysis");
                    BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                    InputSource is = new InputSource(br);
                    XmlParserSuperUser parser = new XmlParserSuperUser();
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    SAXParser sp = factory.newSAXParser();
                    XMLReader reader = sp.getXMLReader();
                    // never load external entities
                    reader.setEntityResolver(new EntityResolver() {
                        public InputSource resolveEntity(String publicId, String systemId) {
                            return new InputSource(new StringReader(""));
                        }
                    });
                    reader.setContentHandler(parser);
                    reader.parse(is);
                    List<DataModelSuperUser> data = parser.list;
                    if (data != null) {
                        for (DataModelSuperUser xmlRowData : data)
                        {
                            // Each row overwrites the three arrays, so only the last row of the
                            // reply is drawn. The character classes keep | and ~ literal in the
                            // split regex.
                            arrHeader = xmlRowData.getHoBookingSummaryTitle().split("[|]");
                            arrDetail = xmlRowData.getHoBookingSummaryData().split("[~]");
                            arrtotal = xmlRowData.getHoBookingSummaryTotal().split("[|]");
                        }
                    }

                    // View work is posted back to the UI thread. If no rows arrived, arrtotal is
                    // null and no footer is drawn.
                    AppCommon.runOnUiThread(HoBookingAnalysisDisplay.this, new Runnable() {
                        public void run() {
                            // The header call removes all views, so it must run before the row and
                            // footer calls, which only append.
                            HoBookingAnalysisDisplay.this.fillTableHeader(R.id.tblHoBookSummaryDisplay);
                            HoBookingAnalysisDisplay.this.fillReportData(R.id.tblHoBookSummaryDisplay);
                            // A total string of "" splits to [""], so an empty total also skips
                            // the footer.
                            if(HoBookingAnalysisDisplay.this.arrtotal != null && !HoBookingAnalysisDisplay.this.arrtotal[0].equals("")) {
                                HoBookingAnalysisDisplay.this.fillTableFooter(R.id.tblHoBookSummaryDisplay);
                            }
                            }
                            });
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                AppCommon.runOnUiThread(HoBookingAnalysisDisplay.this, new Runnable() {
                                            public void run() {
                                            Toast.makeText(HoBookingAnalysisDisplay.this.getActivity(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                                            }
                                });
                            }
                            finally
                            {
                                    AppCommon.dismiss(Loading);
                            }
                        }
                    }).start();
        }
        return myView;
    }

    /**
     * Rebuilds the table from scratch with the title row. Titles from index 2 on are right aligned
     * and each gets two spacers, so nine titles give 2 + 7 × 3 = 23 columns, matching a detail
     * row. A failure is printed and leaves the table empty.
     */
    public void fillTableHeader(int tableId)
    {
        try
        {
            // Looked up through the activity rather than myView, so the fragment's view must
            // already be attached.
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
                if(i>1) {
                    lblHeader.setGravity(Gravity.RIGHT);
                }
                lblHeader.setPadding(5,0,5,0);
                tr.addView(lblHeader);
                if(i>1) {
                    tr.addView(addLabel(" ","","",false));
                    tr.addView(addLabel(" ","","",false));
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
     * Appends one row per '~' record; fields 0 and 1 are left-aligned text, and fields 2 to 8 are
     * right-aligned values each followed by two spacers. Records need nine fields, or ten when
     * bookType is set, because field 9 is then the link id. A shorter record throws and stops the
     * remaining rows.
     */
    public void fillReportData(int tableId)
    {
        try {

            TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
            int rowLength = arrDetail.length;
            for (int i = 0; i < rowLength; i++) {
                TableRow tr = new TableRow(getActivity());
                String[] tmpArrData = arrDetail[i].split("[|]");

                // With an empty bookType the first cell is plain text with no click handler;
                // otherwise it is underlined and takes record field 9 as its view id.
                if(bookType.equals(""))
                {
                    tr.addView(addLabel(tmpArrData[0],"","0",false));
                }
                else
                {
                    tr.addView(addLabel(tmpArrData[0],"",tmpArrData[9],true));
                }
                tr.addView(addLabel(tmpArrData[1],"","",false));
                tr.addView(addLabel(tmpArrData[2],"right","",false));
                tr.addView(addLabel(" ","","",false));
                tr.addView(addLabel(" ","","",false));

                tr.addView(addLabel(tmpArrData[3],"right","",false));
                tr.addView(addLabel(" ","","",false));
                tr.addView(addLabel(" ","","",false));


                tr.addView(addLabel(tmpArrData[4],"right","",false));
                tr.addView(addLabel(" ","","",false));
                tr.addView(addLabel(" ","","",false));


                tr.addView(addLabel(tmpArrData[5],"right","",false));
                tr.addView(addLabel(" ","","",false));
                tr.addView(addLabel(" ","","",false));


                tr.addView(addLabel(tmpArrData[6],"right","",false));
                tr.addView(addLabel(" ","","",false));
                tr.addView(addLabel(" ","","",false));


                tr.addView(addLabel(tmpArrData[7],"right","",false));
                tr.addView(addLabel(" ","","",false));
                tr.addView(addLabel(" ","","",false));


                tr.addView(addLabel(tmpArrData[8],"right","",false));
                tr.addView(addLabel(" ","","",false));
                tr.addView(addLabel(" ","","",false));

                tbl.addView(tr);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Appends the totals row on the primary color with the header's layout; for "Total||10|20" the
     * first two cells stay left, while 10 and 20 are right aligned and each gets two spacers.
     */
    public void fillTableFooter(int tableId) // For FooterData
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
                    tr.addView(addLabel(" ","","",false));
                    tr.addView(addLabel(" ","","",false));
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
     * id is parsed only when hasUnderline is true, so plain cells may pass "". An underlined cell
     * always takes the parsed id as its view id, but gets the click listener only when that id is
     * nonzero, so "0" yields an underlined label that does nothing. A non-numeric id throws
     * NumberFormatException to the caller.
     */
    public TextView addLabel(String strValue, String gravity, String id, Boolean hasUnderline)
    {
        TextView label = new TextView(getActivity());
        label.setText(strValue);
        label.setTextColor(Color.parseColor("#FFFFFF"));

        if(hasUnderline)
        {
            label.setPaintFlags(label.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            label.setId(Integer.parseInt(id));
            if (Integer.parseInt(id) != 0) {
                label.setOnClickListener(txtOnClick);
            }
        }

        // Only "center" and "right" change alignment; any other string keeps the default.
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

    /**
     * Opens the detail screen for the clicked entry. The bundle repeats every filter but sets
     * booktype to "", which the detail screen shows with its center-wise title and sends as the
     * report type.
     */
    public View.OnClickListener txtOnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                // The clicked label itself, since rows may repeat an id.
                TextView txt = (TextView) v;

                Bundle bundle = new Bundle();
                bundle.putString("booktype","");
                bundle.putString("filterType",filterType);
                bundle.putString("fd",fromDate);
                bundle.putString("td",toDate);

                // For a zone report the chosen zone is the label's view id, set from record field
                // 9 in fillReportData; for any other report the label's visible text is sent as
                // the RO filter instead.
                if(bookType.equals("ZONE"))
                {
                    bundle.putString("zoneId", String.valueOf(txt.getId()));
                    bundle.putString("zone", zoneName);
                    bundle.putString("ro", ro);
                    bundle.putString("centerId", centerId);
                    bundle.putString("center", centerName);
                }
                else
                {
                    bundle.putString("zoneId", zoneId);
                    bundle.putString("zone", zoneName);
                    bundle.putString("ro", txt.getText().toString());
                    bundle.putString("centerId", centerId);
                    bundle.putString("center", centerName);
                }

                bundle.putString("product",productType);
                bundle.putString("amtorder",chkAmount);

                // replace is committed without addToBackStack, so this summary is not restored
                // when the user navigates back.
                HoBookingAnalysisDetail obj_detail = new HoBookingAnalysisDetail();
                obj_detail.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.super_content_frame, obj_detail).commit();
                // commit only schedules the transaction, so the toolbar title changes before the
                // detail fragment's view is created.
                SuperIndex.toolbar.setTitle("Booking Analysis");
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    };
}
