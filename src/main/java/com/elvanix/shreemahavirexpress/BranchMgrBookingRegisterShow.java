/*
 * Shows the booking register summary for a date range as a table and links each row to its detail
 * view. Arguments fill the filter fields and the summary label. A worker thread then calls the
 * "BrBookingRegister" SOAP method, and the XML is parsed into the header, data and total arrays.
 * Back on the UI thread, the header, the rows and an optional footer are added to one TableLayout.
 * Each row's first cell is underlined and clickable, with the row number as its view id and the
 * center as its content description. A click passes the current filters and that cell's text as
 * "date" to BranchMgrBookingRegisterDetail, using the keys that fragment reads.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Paint;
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

public class BranchMgrBookingRegisterShow extends Fragment{

    TextView lblDisp;
    String[] arrHeader, arrDetail, arrtotal;
    View myView;
    /**
     * filter and loginType are passed on to the detail fragment under the keys "filter" and
     * "filter1".
     */
    String filter="3";String loginType ="0";
    String fromDate = "";
    String toDate = "";
    String center = "";
    String centerName = "";
    String party = "0";
    String partyName = "";
    String toCenter = "";
    String productType = "";
    /**
     * Running row number, starting at 1 and raised after each added data row. It becomes the view
     * id of that row's first cell, and this class never resets it.
     */
    Integer rowNo = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_branch_booking_register_show,container,false);
        lblDisp = (TextView)myView.findViewById(R.id.lblBrBookRegDisplay);

        try{
            final AppCommon objAppCommon = (AppCommon)getActivity().getApplicationContext();
            Bundle args = getArguments();
            if(args !=null)
            {
                // These argument keys ("type", "loginType", "fd", "td") differ from the keys this
                // fragment later writes for the detail fragment.
                filter = args.getString("type");
                loginType = args.getString("loginType");
                fromDate = args.getString("fd");
                toDate = args.getString("td");
                center = args.getString("center");
                centerName = args.getString("centerName");
                party = args.getString("account");
                partyName = args.getString("partyName");
                toCenter = args.getString("toCenter");
                productType = args.getString("product");

                lblDisp.setText("From " + fromDate +" To "+toDate );
                if(!centerName.equals(""))
                    lblDisp.append(" Center Name "+centerName);
                if(!partyName.equals(""))
                    lblDisp.append("Account Name "+partyName);
                if(!toCenter.equals(""))
                    lblDisp.append(" ToCenter Name "+ toCenter);
                if(!productType.equals(""))
                    lblDisp.append(" Product Type "+ productType);

                final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...","Fetching Data ...", true, false);
                new Thread(new Runnable() {
                    public void run() {
                        try{
                            // Eight parameters matched by position to paramValue below; the order
                            // of the two arrays must stay aligned.
                            String [] paramName = {"centerId","bookingType","fromDate","toDate","AccountId","toCenter","productName","branchLoginType"};
                            String[] paramValue = {String.valueOf(objAppCommon.getIntCenterId()),filter, fromDate,toDate,party,toCenter,productType,loginType};

                            CallSoap obj_Call = new CallSoap();
                            String xmlResult = obj_Call.callWebService(paramName, paramValue,"BrBookingRegister","BrBookingRegister");

                            BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                            InputSource is = new InputSource(br);

                            XmlParserSuperUser parser = new XmlParserSuperUser();
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            SAXParser sp = factory.newSAXParser();
                            XMLReader reader = sp.getXMLReader();
                            reader.setContentHandler(parser);
                            reader.parse(is);

                            List<DataModelSuperUser> data  = parser.list;
                            if(data != null) {
                                // Each pass overwrites the arrays, so only the last parsed row's
                                // strings are used.
                                for (DataModelSuperUser xmlRowData : data) {
                                    arrHeader = xmlRowData.getBrMgrHeader().split("[|]");
                                    arrDetail = xmlRowData.getBrMgrData().split("[~]");
                                    arrtotal = xmlRowData.getBrMgrTotal().split("[|]");
                                }
                            }

                            AppCommon.runOnUiThread(BranchMgrBookingRegisterShow.this, new Runnable() {
                                @Override
                                public void run() {
                                    // Unlike the detail fragment, fillTableHeader here does not
                                    // clear the table, so the rows are appended to whatever the
                                    // layout already holds.
                                    fillTableHeader(R.id.tblBrBookRegDisplay);
                                    fillReportData(R.id.tblBrBookRegDisplay);
                                    // No parsed row leaves arrtotal null, and an empty total string
                                    // still splits into one empty element: either skips the footer.
                                    if(arrtotal != null && !arrtotal[0].equals(""))
                                        fillTableFooter(R.id.tblBrBookRegDisplay);
                                }
                            });
                        }
                        catch (Exception e){
                            e.printStackTrace();
                            AppCommon.runOnUiThread(BranchMgrBookingRegisterShow.this, new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(),R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        finally {
                            AppCommon.dismiss(Loading);
                        }
                    }
                }).start();
            }
        }
        catch (Exception e){

        }
        return myView;
    }

    /**
     * Title 0 is left-aligned with no spacers. Every later title is right-aligned and followed by
     * two blank spacers, which gives the same cell layout as the data rows: field 0, then fields 1
     * to 5 each with two spacers.
     */
    public void fillTableHeader(int id){
        try{
            TableLayout tbl = (TableLayout)getActivity().findViewById(id);
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
            int rLen = arrHeader.length;
            for (int k = 0; k < rLen; k++){

                TextView lblHeader = new TextView(getActivity());
                lblHeader.setText(arrHeader[k]);
                lblHeader.setTextColor(getResources().getColor(R.color.White_Color));

                if(k >= 1) {
                    lblHeader.setGravity(Gravity.RIGHT);
                }

                lblHeader.setPadding(5, 0, 5, 0);
                tr.addView(lblHeader);

                if(k >= 1){
                    tr.addView(addLabel(" ","","","",false));
                    tr.addView(addLabel(" ","","","",false)); // Add space for column after arrangement
                }
            }
            tbl.addView(tr); // Add row in tablelayout
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each record needs six "|" fields. Because split drops trailing empty strings, "a|b|c|d|e|"
     * gives only five elements, so tmpArrData[5] throws and the catch stops adding the remaining
     * rows.
     */
    public void fillReportData(int id){
        try{
            TableLayout tbl = (TableLayout)getActivity().findViewById(id);
            int rowCount = arrDetail.length;
            for(int i = 0; i < rowCount; i++){
                String[] tmpArrData = arrDetail[i].split("[|]");
                TableRow tr = new TableRow(getActivity());
                // Only this first cell is a link: its id is the current rowNo and its content
                // description is the center argument, both of which txtOnClick reads back.
                tr.addView(addLabel(tmpArrData[0],"", String.valueOf(rowNo), center, true));
                tr.addView(addLabel(tmpArrData[1],"right","","",false));
                tr.addView(addLabel(" ","","","",false)); // Add space for column after arrangement
                tr.addView(addLabel(" ","","","",false)); // Add space for column after arrangement
                tr.addView(addLabel(tmpArrData[2],"right","","",false));
                tr.addView(addLabel(" ","","","",false)); // Add space for column after arrangement
                tr.addView(addLabel(" ","","","",false)); // Add space for column after arrangement
                tr.addView(addLabel(tmpArrData[3],"right","","",false));
                tr.addView(addLabel(" ","","","",false)); // Add space for column after arrangement
                tr.addView(addLabel(" ","","","",false)); // Add space for column after arrangement
                tr.addView(addLabel(tmpArrData[4],"right","","",false));
                tr.addView(addLabel(" ","","","",false)); // Add space for column after arrangement
                tr.addView(addLabel(" ","","","",false)); // Add space for column after arrangement
                tr.addView(addLabel(tmpArrData[5],"right","","",false));
                tr.addView(addLabel(" ","","","",false)); // Add space for column after arrangement
                tr.addView(addLabel(" ","","","",false)); // Add space for column after arrangement

                tbl.addView(tr);
                // The counter is raised only after the row is added, so a row that throws leaves
                // its number for the next call.
                rowNo += 1;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adds every total as its own cell. Total 0 is left-aligned, and later totals are
     * right-aligned with two spacers each, matching the header layout. It is only called when the
     * first total is non-empty.
     */
    public void fillTableFooter(int id){
        try{
            TableLayout tbl = (TableLayout)getActivity().findViewById(id);
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
            int rLen = arrtotal.length;

            for(int i=0; i < rLen; i++){
                TextView lblFooter = new TextView(getActivity());
                lblFooter.setText(arrtotal[i]);
                lblFooter.setTextColor(Color.parseColor("#FFFFFF"));

                lblFooter.setPadding(5, 0, 5, 0);
                if(i >= 1)
                    lblFooter.setGravity(Gravity.RIGHT);
                tr.addView(lblFooter);
                if(i >= 1){
                    tr.addView(addLabel(" ","","","",false));
                    tr.addView(addLabel(" ","","","",false)); // Add space for column after arrangement
                }
            }
            tbl.addView(tr);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Looks up the clicked cell through the activity by its id (its row number). It then sends
     * that cell's text as the date and its content description as the center, together with the
     * current filters.
     */
    public View.OnClickListener txtOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                TextView txt = (TextView) getActivity().findViewById(v.getId());
                Bundle bundle = new Bundle();
                bundle.putString("filter",filter);
                bundle.putString("filter1",loginType);
                bundle.putString("date", txt.getText().toString());
                bundle.putString("center",txt.getContentDescription().toString());
                bundle.putString("account",party);
                bundle.putString("partyName",partyName);
                bundle.putString("centerName",centerName);
                bundle.putString("product",productType);
                bundle.putString("toCenter",toCenter);

                BranchMgrBookingRegisterDetail obj_detail = new BranchMgrBookingRegisterDetail();
                obj_detail.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                // The detail fragment replaces the content frame without being added to the back
                // stack, and the shared toolbar title is then set for it.
                fragmentManager.beginTransaction().replace(R.id.branchmgr_content_frame, obj_detail).commit();
                BranchMgrIndex.toolbar.setTitle("Booking Register");

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Builds a white, padded label with optional "center" or "right" gravity. When hasUnderline is
     * true, id must parse as an integer, otherwise a NumberFormatException is thrown; spacer calls
     * pass false, so their empty id is never parsed.
     */
    public TextView addLabel(String strValue, String alignment, String id, String hint, Boolean hasUnderline){
        TextView label = new TextView(getActivity());
        label.setText(strValue);
        label.setTextColor(Color.parseColor("#FFFFFF"));

        if (hasUnderline){
            //Add underline to available links.
            label.setPaintFlags(label.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // The row number doubles as the view id, which is how txtOnClick finds this cell
            // again.
            label.setId(Integer.parseInt(id));
            label.setContentDescription(hint);
            if(!(Integer.parseInt(id) == 0))
                label.setOnClickListener(txtOnClick);
        }

        if(alignment.equals("center")){
            label.setGravity(Gravity.CENTER);
        }
        else if(alignment.equals("right")){
            label.setGravity(Gravity.RIGHT);
        }

        label.setPadding(5, 0, 5, 0);
        return label;
    }
}
