/*
 * Shows the booking register detail for one document date as a table. Filter values come from the
 * fragment arguments and are first appended to a summary label. A worker thread then calls the
 * "BrBookingRegisterDetail" SOAP method and parses the XML reply with XmlParserSuperUser. It
 * splits the header, data and total strings into the three array fields. The worker writes those
 * arrays, and the fill methods later read them on the UI thread. For that reason the fill methods
 * must only run after parsing has finished.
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

public class BranchMgrBookingRegisterDetail extends Fragment {

    TextView lblDisp;
    /**
     * arrHeader holds "|"-separated column titles, arrDetail holds "~"-separated records (each
     * split again by "|"), and arrtotal holds "|"-separated totals; all stay null until a parsed
     * row assigns them.
     */
    String[] arrHeader, arrDetail, arrtotal;
    View myView;
    /**
     * These defaults matter only when there are no arguments; when arguments exist, every one of
     * these fields is overwritten from the Bundle.
     */
    String filter="3";
    String loginType ="0";
    String docDate = "";
    String party = "0";
    String partyName = "";
    String toCenter = "";
    String productType = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_branch_booking_register_detail,container,false);
        lblDisp = (TextView)myView.findViewById(R.id.lblBranchBookRegDetail);

        try{
            final AppCommon objAppCommon = (AppCommon)getActivity().getApplicationContext();

            Bundle args = getArguments();
            // Without arguments no request is made, and the inflated layout comes back with an
            // empty label and table.
            if(args !=null){
                loginType = args.getString("filter1");
                filter = args.getString("filter");
                docDate = args.getString("date");
                party = args.getString("account");
                partyName = args.getString("partyName");
                toCenter = args.getString("toCenter");
                productType = args.getString("product");

                // Only "1" (CASH) and "2" (CREDIT) add booking-type text; any other value, such as
                // the default "3", adds nothing.
                if(filter.equals("1"))
                    lblDisp.append("Booking Type = CASH");
                else if(filter.equals("2"))
                    lblDisp.append("Booking Type = CREDIT");

                if(loginType.equals("1"))
                    lblDisp.append("Login Type = PRINCIPLE");
                else if(loginType.equals("2"))
                    lblDisp.append("Login Type = LEARNING");

                lblDisp.append("Doc. Date " + docDate );
                if(!partyName.equals(""))
                    lblDisp.append("Account Name "+ partyName);
                if(!toCenter.equals(""))
                    lblDisp.append(" ToCenter Name "+ toCenter);
                if(!productType.equals(""))
                    lblDisp.append(" Product Type "+ productType);

                // The dialog is indeterminate and cannot be cancelled by the user, so the finally
                // block below is the only place it is closed, on success and on failure alike.
                final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...","Fetching Data ...", true, false);
                new Thread(new Runnable() {
                    public void run() {
                        try{
                            // Names and values are matched by position, so both arrays must keep
                            // the same order; the center id comes from the application object, not
                            // from the arguments.
                            String [] paramName = {"centerId","bookingType","docDate","AccountId","toCenter","productName","branchLoginType"};
                            String[] paramValue = {String.valueOf(objAppCommon.getIntCenterId()),filter, docDate,party,toCenter,productType,loginType};

                            CallSoap obj_Call = new CallSoap();
                            String xmlResult = obj_Call.callWebService(paramName, paramValue,"BrBookingRegisterDetail","BrBookingRegisterDetail");

                            BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                            InputSource is = new InputSource(br);

                            XmlParserSuperUser parser = new XmlParserSuperUser();
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            SAXParser sp = factory.newSAXParser();
                            XMLReader reader = sp.getXMLReader();
                            reader.setContentHandler(parser);
                            reader.parse(is);

                            // Each loop pass overwrites the three arrays, so with several parsed
                            // rows only the last one's strings are shown.
                            List<DataModelSuperUser> data  = parser.list;
                            if(data != null) {
                                for (DataModelSuperUser xmlRowData : data) {
                                    // "[|]" is a regex character class that matches a literal
                                    // pipe; the default split drops trailing empty strings.
                                    arrHeader = xmlRowData.getBrMgrHeader().split("[|]");
                                    arrDetail = xmlRowData.getBrMgrData().split("[~]");
                                    arrtotal = xmlRowData.getBrMgrTotal().split("[|]");
                                }
                            }

                            // Views may only be changed on the UI thread, so the table is built
                            // inside this runnable rather than on the worker thread.
                            AppCommon.runOnUiThread(BranchMgrBookingRegisterDetail.this, new Runnable() {
                                @Override
                                public void run() {
                                    // The header goes first because fillTableHeader clears the
                                    // table with removeAllViews; calling it after the data would
                                    // wipe the rows.
                                    fillTableHeader(R.id.tblBranchBookRegDetail);
                                    fillReportData(R.id.tblBranchBookRegDetail);
                                    // No parsed row leaves arrtotal null, and an empty total string
                                    // still splits into one empty element: either skips the footer.
                                    if (arrtotal != null && !arrtotal[0].equals(""))
                                        fillTableFooter(R.id.tblBranchBookRegDetail);
                                }
                            });
                        }
                        catch (Exception e){
                            // Any failure in the request, the parse or the splitting ends here and
                            // shows the fetch-error toast instead of a table.
                            e.printStackTrace();
                            AppCommon.runOnUiThread(BranchMgrBookingRegisterDetail.this, new Runnable() {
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
     * Builds the single coloured header row. Columns 5 and up are right-aligned to match the data
     * cells below them. From index 2 onward, each title is followed by two blank spacers,
     * mirroring the spacer pattern of fillReportData. For example, titles 0, 1, 2, then two
     * spacers, 3, then two spacers give the same 8 cells that precede field 4 in a data row.
     */
    public void fillTableHeader(int id){
        try{
            TableLayout tbl = (TableLayout)getActivity().findViewById(id);
            tbl.removeAllViews();
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));

            int rLen = arrHeader.length;
            for (int k = 0; k < rLen; k++){

                TextView lblHeader = new TextView(getActivity());
                // The server sends a literal backslash-n pair, which is turned into a real line
                // break so a title can span two lines.
                lblHeader.setText(arrHeader[k].replace("\\n", "\n"));
                lblHeader.setTextColor(getResources().getColor(R.color.White_Color));
                lblHeader.setPadding(5, 0, 5, 0);

                if(k >4)
                    lblHeader.setGravity(Gravity.RIGHT);

                tr.addView(lblHeader);
                if(k > 1) {
                    tr.addView(addLabel(" ","")); // Add space for column after arrangement
                    tr.addView(addLabel(" ","")); // Add space for column after arrangement
                }
            }
            tbl.addView(tr); // Add row in tablelayout
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Appends one row per "~" record without clearing the table, so it relies on fillTableHeader
     * having run first; a null arrDetail throws and the catch leaves only the header.
     */
    public void fillReportData(int id){
        try{
            TableLayout tbl = (TableLayout)getActivity().findViewById(id);
            int rowCount = arrDetail.length;
            for(int i = 0; i < rowCount; i++){
                TableRow tr = new TableRow(getActivity());
                // Each row must carry 8 "|"-separated fields, empty trailing ones kept by the -1; a
                // shorter row throws, and the catch stops the remaining rows from being added.
                String[] tmpArrData = arrDetail[i].split("[|]", -1);

                tr.addView(addLabel(tmpArrData[0],""));
                tr.addView(addLabel(tmpArrData[1],""));
                tr.addView(addLabel(tmpArrData[2],""));
                tr.addView(addLabel(" ","")); // Add space for column after arrangement
                tr.addView(addLabel(" ","")); // Add space for column after arrangement
                // A continuation line starts with a space, and addLabel's two-line limit shows at
                // most one break.
                tr.addView(addLabel(tmpArrData[3].replace("\\n", "\n "),""));
                tr.addView(addLabel(" ","")); // Add space for column after arrangement
                tr.addView(addLabel(" ","")); // Add space for column after arrangement

                tr.addView(addLabel(tmpArrData[4],""));
                tr.addView(addLabel(" ","")); // Add space for column after arrangement
                tr.addView(addLabel(" ","")); // Add space for column after arrangement

                // Fields 5 to 7 are right-aligned, matching the header's k > 4 rule so titles and
                // values line up.
                tr.addView(addLabel(tmpArrData[5],"right"));
                tr.addView(addLabel(" ","")); // Add space for column after arrangement
                tr.addView(addLabel(" ","")); // Add space for column after arrangement

                tr.addView(addLabel(tmpArrData[6],"right"));
                tr.addView(addLabel(" ","")); // Add space for column after arrangement
                tr.addView(addLabel(" ","")); // Add space for column after arrangement

                tr.addView(addLabel(tmpArrData[7],"right"));
                tr.addView(addLabel(" ","")); // Add space for column after arrangement
                tr.addView(addLabel(" ","")); // Add space for column after arrangement

                tbl.addView(tr); //Add row
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the totals row. Totals 0 and 1 are merged into one cell, total 1 is skipped as its
     * own cell, and each later total is right-aligned with two spacers after it. For example,
     * "Total|12|500|40" gives "Total - 12", then "500", then "40". A total string with no "|"
     * makes arrtotal[1] throw, and the catch then leaves the table without a footer.
     */
    public void fillTableFooter(int id){
        try{
            TableLayout tbl = (TableLayout)getActivity().findViewById(id);
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
            int rLen = arrtotal.length;
            for(int i=0; i < rLen; i++){
                if(i != 1) {
                    TextView lblFooter = new TextView(getActivity());
                    lblFooter.setText(arrtotal[i]);
                    lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
                    if (i == 0) {
                        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                                TableRow.LayoutParams.WRAP_CONTENT);
                        // Eight cells come before field 4 in a data row (fields 0 to 2, two
                        // spacers, field 3, two spacers), so spanning 8 puts total 2 under field
                        // 4.
                        params.span = 8;
                        lblFooter.setText(arrtotal[i] + " - " + arrtotal[1]);
                        lblFooter.setLayoutParams(params);
                    }

                    lblFooter.setPadding(5, 0, 5, 0);

                    // Index 1 never reaches here, so in practice this covers indexes 2 and up.
                    if (i > 0)
                        lblFooter.setGravity(Gravity.RIGHT);
                    tr.addView(lblFooter);
                    if (i > 0) {
                        tr.addView(addLabel(" ", "")); // Add space for column after arrangement
                        tr.addView(addLabel(" ", "")); // Add space for column after arrangement
                    }
                }
            }
            tbl.addView(tr);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Spacer and data labels share this builder, which gives white text, at most two lines and 5px
     * side padding. Only "center" and "right" change the gravity; any other string, including "",
     * keeps the default.
     */
    public TextView addLabel(String strValue, String alignment){
        TextView label = new TextView(getActivity());
        label.setText(strValue);
        label.setMaxLines(2);
        label.setTextColor(Color.parseColor("#FFFFFF"));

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
