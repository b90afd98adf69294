/*
 * Shows the booking register for a date range and opens a detail view when a row is tapped.
 * onCreateView reads the query from the fragment arguments, writes a caption, and on a background
 * thread calls the RptHoBookingRegister SOAP method. The XML reply is parsed with
 * XmlParserSuperUser into arrHeader, arrDetail, arrSubTotal and arrtotal. Back on the UI thread,
 * the header, data and footer builders fill one table using a shared layout of blank padding
 * cells. The first cell of each data row is underlined and clickable; txtOnClick packs this
 * fragment's query plus that cell's text into arguments and replaces the content frame with
 * HoBookingRegisterDetail.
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

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HoBookingRegisterShow extends Fragment {
    /**
     * Replaced from the arguments in onCreateView and later forwarded to the detail fragment by
     * txtOnClick; the initial values remain only when no arguments were set.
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
    String productType = "";

    String[] arrHeader;
    String[] arrDetail;
    String[] arrtotal;
    String[] arrSubTotal;
    TextView lblDisp;
    /**
     * Next view id for a clickable first cell. It starts at 1 and is never reset, so a second
     * fillReportData call continues numbering where the first stopped.
     */
    Integer rowNo = 1;

    View myView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_ho_booking_register_show, container, false);
        lblDisp = (TextView) myView.findViewById(R.id.lblHoBookRegDisplay);
        try {
            Bundle args = getArguments();
            if (args != null) {
                // These keys differ from the detail fragment's: the type arrives as "type" and the
                // dates as "fd" and "td". A missing centerName, partyName, toCenter or product key
                // gives null, the equals checks below throw into the empty catch, and no fetch
                // starts.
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
                // setText replaces any earlier caption; each optional part is appended only when
                // it is non-empty.
                lblDisp.setText("From " + fromDate + " To " + toDate);

                if (!centerName.equals("")) {
                    lblDisp.append(" Center Name " + centerName);
                }
                if (!partyName.equals("")) {
                    lblDisp.append("Account Name " + partyName);
                }
                if (!toCenter.equals("")) {
                    lblDisp.append(" ToCenter Name " + toCenter);
                }
                if (!productType.equals("")) {
                    lblDisp.append(" Product Type " + productType);
                }

                // Indeterminate and not cancelable; the finally block dismisses it on both success
                // and failure.
                final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Data ...", true, false);
                Thread bkgrndThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Entry i of paramName names entry i of paramValue. The order differs
                            // from the detail fragment's call, so each pair must be edited
                            // together.
                            String[] paramName = new String[]{"loginType", "paramType", "paramfd", "paramTd", "paramCenterId", "accountId", "paramProduct", "paramToCenter"};
                            String[] paramValue = new String[]{loginType, filter, fromDate, toDate, center, party, productType, toCenter};
                            CallSoap cs = new CallSoap();
                            String xmlResult = cs.callWebService(paramName, paramValue, "RptHoBookingRegister", "RptHoBookingRegister");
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
                                // The last model in the list wins, because each one overwrites all
                                // four arrays.
                                for (DataModelSuperUser myXmlData : list) {
                                    arrHeader = myXmlData.getHoBookRegTitle().split("[|]");
                                    arrDetail = myXmlData.getHoBookRegData().split("[~]");
                                    arrSubTotal = myXmlData.getHoBookRegSubTotal().split("[~]");
                                    arrtotal = myXmlData.getHoBoookRegGrandTotal().split("[|]");
                                }
                            }

                            AppCommon.runOnUiThread(HoBookingRegisterShow.this, new Runnable() {
                                @Override
                                public void run() {
                                    // This order sets the row order: header, then data, then the
                                    // optional totals row. The header builder here does not clear
                                    // the table, so each run appends to whatever is already there.
                                    fillTableHeader(R.id.tblHoBookRegDisplay);
                                    fillReportData(R.id.tblHoBookRegDisplay);
                                    // A reply with no rows leaves arrtotal null; split always yields
                                    // at least one element, and an empty value means no totals row.
                                    if (arrtotal != null && !arrtotal[0].equals("")) {
                                        fillTableFooter(R.id.tblHoBookRegDisplay);
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // A failed call or parse shows the errorFetchData toast and leaves the
                            // table unfilled.
                            e.printStackTrace();
                            AppCommon.runOnUiThread(HoBookingRegisterShow.this, new Runnable() {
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
     * Title 0 stands alone; every later title is right-aligned and followed by two blank cells, as
     * in fillReportData. Six titles give 6 + 5×2 = 16 cells, the width of one data row.
     */
    public void fillTableHeader(int id) {
        try {

            TableLayout tbl = (TableLayout) getActivity().findViewById(id);
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));

            TextView lblHeader;
            int HeaderLength = arrHeader.length;
            for (int i = 0; i < HeaderLength; i++) {
                lblHeader = new TextView(getActivity());
                lblHeader.setText(arrHeader[i]);
                lblHeader.setTextColor(getResources().getColor(R.color.White_Color));
                if (i >= 1)
                    lblHeader.setGravity(Gravity.RIGHT);
                lblHeader.setPadding(5, 0, 5, 0);
                tr.addView(lblHeader);

                if (i >= 1) {
                    tr.addView(addLabel(" ", "", "", "", false));
                    tr.addView(addLabel(" ", "", "", "", false));
                }
            }
            tbl.addView(tr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns each '~' entry into one row from six '|' fields: field 0 as a clickable cell, then
     * fields 1–5 right-aligned, each followed by two blanks. An entry with fewer fields throws on
     * the index, and the catch stops adding the remaining rows.
     */
    public void fillReportData(int id) {
        try {

            TableLayout tbl = (TableLayout) getActivity().findViewById(id);
            int RowLength = arrDetail.length;
            Integer index = 0;
            for (int i = 0; i < RowLength; i++) {
                String[] tmpArrData;
                tmpArrData = arrDetail[i].split("[|]");
                TableRow tr = new TableRow(getActivity());

                // first column is clickable and opens the detail for this center
                tr.addView(addLabel(tmpArrData[0], "", String.valueOf(rowNo), center, true));

                tr.addView(addLabel(tmpArrData[1], "right", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));

                tr.addView(addLabel(tmpArrData[2], "right", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));

                tr.addView(addLabel(tmpArrData[3], "right", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));

                tr.addView(addLabel(tmpArrData[4], "right", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));

                tr.addView(addLabel(tmpArrData[5], "right", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));
                tr.addView(addLabel(" ", "", "", "", false));


                tbl.addView(tr);

                // Advanced after each row so that every clickable cell gets its own id.
                rowNo++;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the header's cell pattern: total 0 is left-aligned, and each later total is
     * right-aligned and followed by two blanks, so the totals line up under the data columns.
     */
    public void fillTableFooter(int id) {
        try {
            TableLayout tbl = (TableLayout) getActivity().findViewById(id);
            TableRow tr = new TableRow(getActivity());
            tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
            TextView lblFooter;
            int length = arrtotal.length;

            for (int i = 0; i < length; i++) {
                lblFooter = new TextView(getActivity());
                lblFooter.setText(arrtotal[i]);
                lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
                lblFooter.setPadding(5, 0, 5, 0);
                if (i >= 1)
                    lblFooter.setGravity(Gravity.RIGHT);
                tr.addView(lblFooter);
                if (i >= 1) {
                    tr.addView(addLabel(" ", "", "", "", false));
                    tr.addView(addLabel(" ", "", "", "", false));
                }
            }
            tbl.addView(tr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When hasUnderline is true, id must parse as an integer, or parseInt throws to the caller. It
     * becomes the view id, hint becomes the content description, and only a nonzero id attaches
     * txtOnClick. When hasUnderline is false, id and hint are ignored. A gravity of "center" or
     * "right" aligns the text; anything else keeps the default.
     */
    public TextView addLabel(String strValue, String gravity, String id, String hint, Boolean hasUnderline) {
        TextView label = new TextView(getActivity());
        label.setText(strValue);
        label.setTextColor(Color.parseColor("#FFFFFF"));
        if (hasUnderline) {
            label.setPaintFlags(label.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            label.setId(Integer.parseInt(id));
            label.setContentDescription(hint);
            if (Integer.parseInt(id) != 0) {
                label.setOnClickListener(txtOnClick);
            }
        }
        if (gravity.equals("center")) {
            label.setGravity(Gravity.CENTER);
        } else if (gravity.equals("right")) {
            label.setGravity(Gravity.RIGHT);
        }
        label.setPadding(5, 0, 5, 0);
        return label;
    }

    /**
     * Reads the tapped cell back through its view id and sends its text as the detail's "date" and
     * its content description as "center". Every other value is this fragment's own query. The
     * keys match what HoBookingRegisterDetail reads, including the login type under "filter1".
     */
    public View.OnClickListener txtOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                TextView txt = (TextView) getActivity().findViewById(v.getId());
                Bundle bundle = new Bundle();
                bundle.putString("filter", filter);
                bundle.putString("filter1", loginType);
                bundle.putString("date", txt.getText().toString());
                bundle.putString("center", txt.getContentDescription().toString());
                bundle.putString("account", party);
                bundle.putString("partyName", partyName);
                bundle.putString("centerName", centerName);
                bundle.putString("product", productType);
                bundle.putString("toCenter", toCenter);

                HoBookingRegisterDetail obj_detail = new HoBookingRegisterDetail();
                obj_detail.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                // replace swaps this fragment out of R.id.super_content_frame without adding a
                // back-stack entry, and the toolbar title is then set for the detail screen.
                fragmentManager.beginTransaction().replace(R.id.super_content_frame, obj_detail).commit();
                SuperIndex.toolbar.setTitle("Booking Register");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
