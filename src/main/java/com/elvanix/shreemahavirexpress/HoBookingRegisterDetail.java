/*
 * Shows the booking-register detail for one document date as a table. onCreateView reads the query
 * from the fragment arguments and writes a caption into lblDisp. It then starts a background
 * thread that sends the query to the RptHoBookingRegisterDetail SOAP method and parses the XML
 * reply with XmlParserSuperUser. The reply's title, data and total strings are split into
 * arrHeader, arrDetail and arrtotal, which a UI-thread runnable hands to fillTableHeader,
 * fillReportData and fillTableFooter in that order. These three builders share one column layout
 * in which blank addLabel cells fill the gaps, so a change to one must be mirrored in the others.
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

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HoBookingRegisterDetail extends Fragment {
    /**
     * Each query value is replaced from the arguments in onCreateView; the initial values remain
     * only when no arguments are set, and in that case no fetch runs at all.
     */
    String filter = "3";
    String loginType = "0";
    String docDate = "";
    String center = "";
    String centername = "";
    String party = "0";
    String partyName = "";
    String toCenter = "";
    String productType = "";

    /**
     * Written on the background thread from the parsed model and read by the table builders on the
     * UI thread; they stay null when the reply yields no model.
     */
    String[] arrHeader;
    String[] arrDetail;
    String[] arrtotal;
    TextView lblDisp;
    Integer rowNo = 1;

    View myView;


    /**
     * Inflates the layout and, only when arguments exist, builds the caption and starts the fetch;
     * the view is returned at once and the table fills in later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_ho_booking_register_detail, container, false);
        lblDisp = (TextView) myView.findViewById(R.id.lblHoBookRegDetail);

        try {
            Bundle args = getArguments();
            if (args != null) {
                // These keys match those put by HoBookingRegisterShow's click handler, where
                // "filter1" carries the login type. A missing key gives null from getString, the
                // equals calls below then throw, and the outer catch returns the view with no
                // fetch started.
                loginType = args.getString("filter1");
                filter = args.getString("filter");
                docDate = args.getString("date");
                center = args.getString("center");
                centername = args.getString("centerName");
                party = args.getString("account");
                partyName = args.getString("partyName");
                toCenter = args.getString("toCenter");
                productType = args.getString("product");

                // Only "1" and "2" add a booking-type caption; any other value, such as the
                // default "3", adds none.
                if (filter.equals("1"))
                    lblDisp.append("Booking Type = CASH");
                else if (filter.equals("2"))
                    lblDisp.append("Booking Type = CREDIT");

                if (loginType.equals("1"))
                    lblDisp.append("Login Type = PRINCIPLE");
                else if (loginType.equals("2"))
                    lblDisp.append("Login Type = LEARNING");

                lblDisp.append("Doc. Date " + docDate);
                lblDisp.append("Center Name " + centername);

                if (!partyName.equals("")) {
                    lblDisp.append("Account Name " + partyName);
                }
                if (!toCenter.equals("")) {
                    lblDisp.append(" ToCenter Name " + toCenter);
                }
                if (!productType.equals("")) {
                    lblDisp.append(" Product Type " + productType);
                }
                // Indeterminate and not cancelable; the finally block below dismisses it whether
                // the fetch succeeds or fails.
                final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Data ...", true, false);
                Thread bkgrndThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Names and values are paired by position, so both arrays must keep
                            // the same order and length.
                            String[] paramName = new String[]{"loginType", "paramType", "paramDocDate", "paramAccountId", "paramProduct", "paramCenterId", "paramToCenter"};
                            String[] paramValue = new String[]{loginType, filter, docDate, party, productType, center, toCenter};
                            CallSoap cs = new CallSoap();
                            String xmlResult = cs.callWebService(paramName, paramValue, "RptHoBookingRegisterDetail", "RptHoBookingRegisterDetail");
                            BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                            InputSource is = new InputSource(br);
                            XmlParserSuperUser parser = new XmlParserSuperUser();
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            SAXParser sp = factory.newSAXParser();
                            XMLReader xr = sp.getXMLReader();
                            xr.setContentHandler(parser);
                            // external entities resolve to nothing
                            xr.setEntityResolver(new EntityResolver() {
                                @Override
                                public InputSource resolveEntity(String publicId, String systemId) {
                                    return new InputSource(new StringReader(""));
                                }
                            });
                            xr.parse(is);
                            List<DataModelSuperUser> list = parser.list;
                            if (list != null) {
                                // Each model overwrites all three arrays, so only the last model
                                // in the list is shown. Titles and totals are split on '|' and
                                // rows on '~'; for example, "A|B~C|D" gives two rows.
                                for (DataModelSuperUser myXmlData : list) {
                                    arrHeader = myXmlData.getHoBooklRegDetTitle().split("[|]");
                                    arrDetail = myXmlData.getHoBooklRegDetData().split("[~]");
                                    arrtotal = myXmlData.getHoBooklRegDetTotal().split("[|]");
                                }
                            }

                            AppCommon.runOnUiThread(HoBookingRegisterDetail.this, new Runnable() {
                                @Override
                                public void run() {
                                    // The header must come first because fillTableHeader clears
                                    // the table, and calling it later would wipe the data rows.
                                    fillTableHeader(R.id.tblHoBookRegDetail);
                                    fillReportData(R.id.tblHoBookRegDetail);
                                    // No totals (a null list) or an empty first total cell skips
                                    // the footer row; split always returns at least one element,
                                    // so index 0 exists.
                                    if (arrtotal != null && !arrtotal[0].equals("")) {
                                        fillTableFooter(R.id.tblHoBookRegDetail);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Any failure in the SOAP call or the parsing shows the errorFetchData
                            // toast instead of a table, and the dialog is still dismissed.
                            e.printStackTrace();
                            AppCommon.runOnUiThread(HoBookingRegisterDetail.this, new Runnable() {
                                public void run() {
                                    Toast.makeText(getActivity(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } finally {
                            AppCommon.dismiss(Loading);
                        }
                    }
                });
                bkgrndThread.start();
            }
        } catch (Exception e) {
        }
        return myView;
    }

    /**
     * Clears the table, then builds one header row. Titles 0 and 1 stand alone, and every later
     * title is followed by two blank cells, as in fillReportData; nine titles give 9 + 7×2 = 23
     * cells. Titles with an index above 4 are right-aligned, like data columns 5–8. Any exception,
     * such as a null arrHeader, is printed and leaves the table empty.
     */
    public void fillTableHeader(int id) {
        try {
            TextView lblHeader;
            TableLayout tbl = (TableLayout) getActivity().findViewById(id);
            tbl.removeAllViews();

            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));

            int HeaderLength = arrHeader.length;
            for (int i = 0; i < HeaderLength; i++) {
                lblHeader = new TextView(getActivity());
                lblHeader.setText(arrHeader[i]);
                lblHeader.setTextColor(getResources().getColor(R.color.White_Color));
                lblHeader.setPadding(5, 0, 5, 0);
                if (i > 4) {
                    lblHeader.setGravity(Gravity.RIGHT);
                }
                tr.addView(lblHeader);
                if (i > 1) {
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
     * Appends one row for each '~' entry. Each entry must hold at least nine '|' fields; otherwise
     * the index lookup throws and the catch stops adding the remaining rows.
     */
    public void fillReportData(int id) {
        try {
            TableLayout tbl = (TableLayout) getActivity().findViewById(id);
            int RowLength = arrDetail.length;

            for (int i = 0; i < RowLength; i++) {
                String[] tmpArrData;
                TableRow tr = new TableRow(getActivity());
                // A limit of -1 keeps trailing empty fields, so "x||" yields ["x","",""] instead
                // of just ["x"], and blank trailing columns still fill their indices.
                tmpArrData = arrDetail[i].split("[|]", -1);
                tr.addView(addLabel(tmpArrData[0], ""));
                tr.addView(addLabel(tmpArrData[1], ""));
                tr.addView(addLabel(tmpArrData[2], ""));

                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(tmpArrData[3], ""));

                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(tmpArrData[4], ""));

                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(" ", ""));
                // Columns 5 to 8 are right-aligned, matching the header titles whose index is
                // above 4.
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

                // The last data column is also followed by two blanks, just as every header title
                // from index 2 on is.
                tr.addView(addLabel(" ", ""));
                tr.addView(addLabel(" ", ""));


                tbl.addView(tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the totals row. The first total spans 11 cells, the width of data columns 0–4 plus
     * their six blanks, so total 1 lands under data column 5. Every later total is right-aligned
     * and followed by two blanks, which keeps each one under the next data column.
     */
    public void fillTableFooter(int id) {
        try {
            TextView lblFooter;

            TableLayout tbl = (TableLayout) getActivity().findViewById(id);
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));

            int length = arrtotal.length;
            for (int i = 0; i < length; i++) {
                lblFooter = new TextView(getActivity());
                lblFooter.setText(arrtotal[i]);
                lblFooter.setTextColor(Color.parseColor("#FFFFFF"));

                if (i == 0) {
                    TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    lp.span = 11;
                    lblFooter.setLayoutParams(lp);
                }

                lblFooter.setPadding(5, 0, 5, 0);
                if (i > 0) {
                    lblFooter.setGravity(Gravity.RIGHT);
                }
                tr.addView(lblFooter);
                if (i > 0) {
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
     * Makes a padded white text cell. A gravity of "center" or "right" aligns it; any other
     * string, such as "", keeps the TextView default.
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
