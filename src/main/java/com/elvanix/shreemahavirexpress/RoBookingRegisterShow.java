/*
 * Shows a booking register report as a table. When arguments are present, onCreateView copies them
 * into fields, writes a summary line, and starts a background thread. That thread calls the
 * RptHoBookingRegister SOAP service, parses the XML reply with XmlParserSuperUser, and splits the
 * result into header, detail, subtotal and total arrays. Back on the UI thread, fillTableHeader,
 * fillReportData and fillTableFooter append rows to the same TableLayout in that order, and every
 * cell is built through addLabel. The first cell of each detail row is underlined and clickable,
 * and txtOnClick opens RoBookingRegisterDetail with the fragment's filters plus that cell's text
 * and center.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Paint;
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

public class RoBookingRegisterShow extends Fragment {
    View myView;
    /**
     * Filled from the last parsed reply row. arrHeader and arrtotal hold pipe-separated cells, and
     * arrDetail holds tilde-separated rows that are split again on pipes. They stay null until a
     * reply with at least one row is parsed.
     */
    String[] arrHeader, arrDetail, arrSubTotal, arrtotal;
    TextView lblDisp;
    /**
     * Defaults that the arguments overwrite; when there are no arguments, no fetch starts and
     * these values are never sent.
     */
    String filter = "3";
    String loginType = "0";
    String fromDate = "";
    String toDate = "";
    String center = "";
    String centerName = "";
    String party = "0";
    String partyName = "";
    String toCenter = "";
    String productType ="";
    /**
     * Running row counter starting at 1. Each detail row uses the current value as the view id of
     * its first cell and then advances it, so ids stay distinct across the rows one fill adds.
     */
    Integer rowNo = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        myView =inflater.inflate(R.layout.layout_ro_booking_register_show,container,false);

        lblDisp = (TextView) myView.findViewById(R.id.lblHoBookRegDisplay);

        try{
            Bundle bundle = this.getArguments();

            //--Reset Web Parameters
            if (bundle != null) {

                // The centerName, partyName, toCenter and product keys must all be present. A
                // missing key gives null, the equals checks below then throw, and the outer catch
                // swallows the exception, so the view shows without a fetch.
                filter = bundle.getString("type");
                loginType = bundle.getString("loginType");
                fromDate = bundle.getString("fd");
                toDate = bundle.getString("td");
                center = bundle.getString("center");
                centerName = bundle.getString("centerName");
                party = bundle.getString("account");
                partyName = bundle.getString("partyName");

                toCenter = bundle.getString("toCenter");
                productType = bundle.getString("product");

                // The summary starts with the range and appends only the non-empty names; for
                // example, an empty party name leaves out the Account Name part.
                lblDisp.setText("From " + fromDate + " To " + toDate);

                if (!centerName.equals("")) {
                    lblDisp.append(" Center Name " + centerName);
                }

                if (!partyName.equals("")) {
                    lblDisp.append(" Account Name " + partyName);
                }

                if( !toCenter.equals("")) {
                    lblDisp.append( " ToCenter Name " + toCenter );
                }

                if(!productType.equals("")){
                    lblDisp.append(" Product Type "+ productType );
                }

                // A modal, non-cancelable dialog shown before the thread starts; the finally block
                // dismisses it on both success and failure.
                final ProgressDialog Loading = ProgressDialog.show(getActivity(),"Please Wait ...", "Fetching Data ...", true, false);
                // The SOAP call and parsing run off the UI thread, and every view change is posted
                // back through AppCommon.runOnUiThread.
                Thread thread = new Thread(new Runnable(){
                    public void run(){

                        try {
                            // Initialize Parameter
                            String[] paramName = {"loginType", "paramType", "paramfd", "paramTd", "paramCenterId", "accountId", "paramProduct", "paramToCenter"};
                            // These values line up by index with paramName, so the two arrays must
                            // keep the same order and length (eight each).
                            String[] paramValue = {loginType, filter, fromDate, toDate, center, party,productType, toCenter};

                            CallSoap objCallSoap = new CallSoap();
                            String xmlResult = objCallSoap.callWebService(paramName, paramValue, "RptHoBookingRegister", "RptHoBookingRegister");

                            //start xml parsing

                            BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                            InputSource is = new InputSource(br);

                            XmlParserSuperUser parser=new XmlParserSuperUser();
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            SAXParser sp = factory.newSAXParser();
                            XMLReader reader = sp.getXMLReader();

                            reader.setContentHandler(parser);
                            reader.parse(is);

                            List<DataModelSuperUser> data = parser.list;

                            if (data !=null) {
                                // Each parsed row overwrites all four arrays, so only the last
                                // row's values are shown; an empty list leaves them null.
                                for (DataModelSuperUser xmlRowData : data) {
                                    arrHeader  = xmlRowData.getHoBookRegTitle().split("[|]");
                                    arrDetail  = xmlRowData.getHoBookRegData().split("[~]");
                                    arrSubTotal = xmlRowData.getHoBookRegSubTotal().split("[~]");
                                    arrtotal   = xmlRowData.getHoBoookRegGrandTotal().split("[|]");
                                }
                            }

                            AppCommon.runOnUiThread(RoBookingRegisterShow.this, new Runnable() {
                                @Override
                                public void run() {
                                    // Order matters because each call appends to the end of the
                                    // same table: header, then detail rows, then footer. If no row
                                    // was parsed, arrHeader and arrDetail are null, and both calls
                                    // log the exception and add nothing.
                                    fillTableHeader(R.id.tblHoBookRegDisplay);
                                    fillReportData(R.id.tblHoBookRegDisplay);

                                    // No parsed row, or an empty first total cell, means there is no
                                    // grand total, and the footer row is skipped.
                                    if(arrtotal != null && !arrtotal[0].equals("")){
                                        fillTableFooter(R.id.tblHoBookRegDisplay);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppCommon.runOnUiThread(RoBookingRegisterShow.this, new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(),R.string.errorFetchData,Toast.LENGTH_SHORT).show();
                                }
                            });

                        } finally {
                            AppCommon.dismiss(Loading);
                        }

                    }
                });
                thread.start();
            }
        }
        catch (Exception ignored) {  }

        // The view returns at once, and the table fills in later when the thread posts back.
        return myView;
    }

    /**
     * Builds one colored row from arrHeader. The first cell is left aligned, and each later cell
     * is right aligned and followed by two blank spacer cells, which matches the layout of
     * fillReportData. Six titles give 1 + 5 × 3 = 16 cells.
     */
    public void fillTableHeader(final int tblContainer){
        try{
            // The table is looked up in the activity, not in myView, so the fragment must be
            // attached and its layout on screen.
            TableLayout tbl = (TableLayout) getActivity().findViewById(tblContainer);

            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
            int headerLength = arrHeader.length;
            for( int i=0;i< headerLength;i++){
                TextView lblHeader = new TextView(getActivity());
                lblHeader.setText(arrHeader[i]);
                lblHeader.setTextColor(getResources().getColor(R.color.White_Color));
                if (i >= 1) { lblHeader.setGravity(Gravity.RIGHT); }
                lblHeader.setPadding(5, 0, 5, 0);
                tr.addView(lblHeader);
                if(i>=1)
                {
                    tr.addView(addLabel(" ","","","",false));
                    tr.addView(addLabel(" ","","","",false));
                }
            }
            tbl.addView(tr);

        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void fillReportData(final int tblContainer){
        try{
            TableLayout tbl = (TableLayout) getActivity().findViewById(tblContainer);
            int rowLength = arrDetail.length;
            Integer i = 0;

            for(i =0; i<rowLength;){
                // Each tilde-separated row is split on pipes and must have at least six fields. A
                // shorter row throws, the catch logs it, and the remaining rows are not added.
                String[] tmpArrData =arrDetail[i].split("[|]");
                TableRow tr = new TableRow(getActivity());

                // The first cell carries the row counter as its view id and the argument center as
                // its content description; txtOnClick reads both back when the cell is tapped.
                tr.addView(addLabel(tmpArrData[0],"",String.valueOf(rowNo),center, true));
                tr.addView(addLabel(tmpArrData[1],"right","","",false));
                // Two blank spacers follow each of the five value columns, giving 16 cells per row
                // so the values sit under their header titles.
                tr.addView(addLabel(" ","","","",false));
                tr.addView(addLabel(" ","","","",false));
                tr.addView(addLabel(tmpArrData[2],"right","","",false));
                tr.addView(addLabel(" ","","","",false));
                tr.addView(addLabel(" ","","","",false));
                tr.addView(addLabel(tmpArrData[3],"right","","",false));
                tr.addView(addLabel(" ","","","",false));
                tr.addView(addLabel(" ","","","",false));
                tr.addView(addLabel(tmpArrData[4],"right","","",false));
                tr.addView(addLabel(" ","","","",false));
                tr.addView(addLabel(" ","","","",false));
                tr.addView(addLabel(tmpArrData[5],"right","","",false));
                tr.addView(addLabel(" ","","","",false));
                tr.addView(addLabel(" ","","","",false));
                i = i+1;

                Integer rowNo = this.rowNo;
                // Advances the counter so the next row's first cell gets a new id; on the first
                // fill, rows get ids 1, 2, 3 and so on.
                this.rowNo = this.rowNo + 1;

                tbl.addView(tr);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same cell pattern as the header but built from arrtotal; it is only called when
     * arrtotal[0] is not empty.
     */
    public void fillTableFooter(final int tblContainer){
        try{
            TableLayout tbl = (TableLayout) getActivity().findViewById(tblContainer);

            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
            int length = arrtotal.length;
            for( int i=0;i < length;i++){
                TextView lblFooter = new TextView(getActivity());
                lblFooter.setText(arrtotal[i]);
                lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
                lblFooter.setPadding(5, 0, 5, 0);
                if(i>=1)
                {  lblFooter.setGravity(Gravity.RIGHT); }
                tr.addView(lblFooter);
                if(i >=1) {
                    tr.addView(addLabel(" ", "", "", "", false));
                    tr.addView(addLabel(" ", "", "", "", false));
                }
            }
            tbl.addView(tr);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Creates one white text cell. A gravity of "center" or "right" aligns it, and any other value
     * keeps the default. With hasUnderline true, id must parse as an integer: it becomes the view
     * id, hint becomes the content description, and a click listener is attached only when the id
     * is not 0.
     */
    public TextView addLabel(String strValue,String gravity, String id,String hint,Boolean hasUnderline){
        TextView label = new TextView(getActivity());
        label.setText(strValue);

        label.setTextColor(Color.parseColor("#FFFFFF"));
        if(hasUnderline) {
            label.setPaintFlags(label.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            label.setId(Integer.parseInt(id));
            label.setContentDescription(hint);
            if( Integer.parseInt(id) != 0) {
                label.setOnClickListener(txtOnClick);
            }
        }

        if(gravity.equals("center")){ label.setGravity(Gravity.CENTER); }
            else if(gravity.equals("right")){label.setGravity(Gravity.RIGHT);}

        label.setPadding(5, 0, 5, 0);

        return label;
    }

    public View.OnClickListener txtOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Fetches the tapped cell again by the id set in addLabel, then reads its text and
                // center hint into the bundle.
                TextView txt = (TextView) getActivity().findViewById(v.getId());
                Bundle bundle = new Bundle();
                // The current filters are passed under the keys filter and filter1, not type and
                // loginType, and the tapped cell's text is passed as date.
                bundle.putString("filter", filter);
                bundle.putString("filter1", loginType);
                bundle.putString("date", txt.getText().toString());
                bundle.putString("center", txt.getContentDescription().toString());
                bundle.putString("account", party);
                bundle.putString("partyName", partyName);
                bundle.putString("centerName", centerName);
                bundle.putString("product", productType);
                bundle.putString("toCenter", toCenter);

                RoBookingRegisterDetail obj_detail = new RoBookingRegisterDetail();
                obj_detail.setArguments(bundle); // add dates in bundle
                FragmentManager fragmentManager = getFragmentManager();
                // Replaces this fragment in ro_content_frame without adding a back stack entry.
                fragmentManager.beginTransaction().replace(R.id.ro_content_frame, obj_detail).commit();

                ROIndex.toolbar.setTitle("Center Wise Booking Register");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
}
