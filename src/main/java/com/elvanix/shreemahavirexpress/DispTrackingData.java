/*
 * Shows the tracking record for one air waybill number. onCreateView binds the labels and two
 * tables, reads the number from the fragment arguments and starts an AsyncCall. The task calls the
 * FetchTrackingData SOAP operation off the main thread. onPostExecute then parses the XML reply
 * with XmlParserTracking and fills the booking labels, a history table and a delivery table. The
 * number, and then the reply, pass between the two task steps through the shared field Val. An
 * exception while filling is printed and leaves whatever was already set on screen, and the
 * progress dialog is dismissed either way.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DispTrackingData extends Fragment {
    View myView;
    /**
     * Filled from the parser after each reply. Each non-null entry overwrites the labels and
     * detail fields, so the last non-null entry is what the screen shows.
     */
    List<DataModelTracking> data = null;
    TextView lblAwbNo, lblFromCenter, lblToCenter, lblConsignee;
    TextView lblDateTime, lblStatus;
    TableLayout tblHistory, tblDelivery;
    TextView lblJob, lblRoute, lblDate, lblTime, lblDelDate, lblDelBranch, lblDelRec, lblDelStatus;
    /**
     * The '~'-separated segments of the entry's tracking and delivery strings, one table row per
     * segment; BookingDetail keeps the raw '|'-separated booking string.
     */
    String[] trackingDetail, deliveryDetail;
    String BookingDetail;
    /**
     * i is the boxed counter shared by both table loops. Val first holds the waybill number from
     * the arguments, then the raw reply from the service.
     */
    Integer i; String Val;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_disp_tracking_data, container, false);

        lblAwbNo = (TextView) myView.findViewById(R.id.awbnovalue);
        lblFromCenter = (TextView) myView.findViewById(R.id.awbFromCenter);
        lblToCenter = (TextView) myView.findViewById(R.id.awbToCenter);
        lblDateTime = (TextView) myView.findViewById(R.id.awbDateTime);
        lblConsignee = (TextView) myView.findViewById(R.id.awbConsignee);

        lblStatus = (TextView) myView.findViewById(R.id.statusvalue);

        tblHistory = (TableLayout) myView.findViewById(R.id.tblLayout);
        // Only column 2 of the history table, the transit route, may shrink, so long routes wrap
        // while job, date and time keep their width; this relies on rows adding their views in
        // that column order.
        tblHistory.setColumnStretchable(0, false);
        tblHistory.setColumnStretchable(1, false);
        tblHistory.setColumnShrinkable(2, true);
        tblHistory.setColumnStretchable(3, false);


        tblDelivery = (TableLayout) myView.findViewById(R.id.tblDeliveryLayout);
        // In the delivery table, the branch and receiver columns (1 and 2) shrink, while date/time
        // and status keep their width.
        tblDelivery.setColumnStretchable(0, false);
        tblDelivery.setColumnShrinkable(1, true);
        tblDelivery.setColumnShrinkable(2, true);
        tblDelivery.setColumnStretchable(3, false);

        // The fragment must be created with an arguments bundle holding "AwbNo"; without a bundle
        // getArguments() returns null and this line throws before the task starts.
        Val=getArguments().getString("AwbNo");
        // Constructing the task shows the dialog, so this must run while the fragment is attached;
        // the task is kept in call so onDestroyView can reach its dialog.
        call = new AsyncCall();
        call.execute();
        return myView;
    }

    /**
     * Assigned in onCreateView before the view can be destroyed, which the dismiss in
     * onDestroyView depends on.
     */
    AsyncCall call;

    /**
     * The dialog sits on the activity's window, so it is closed with the view: when the activity
     * goes before the reply (a rotation), it neither leaks nor is dismissed after its window.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        call.Loading.dismiss();
    }

    public class AsyncCall extends AsyncTask<String, Void, String> {
        /**
         * The dialog is shown when the task is constructed, so getActivity() must be non-null at
         * that moment; it is dismissed in onPostExecute's finally block, or with the view.
         */
        final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please wait ...", "Retrieve Tracking Detail ...", true);

        @Override
        protected String doInBackground(String[] params) {
            // Names and values are paired by index: a single parameter AWBNo carrying the number
            // read from the arguments.
            String[] paramname = {"AWBNo"};
            String[] paramValue = {Val};
            String res = new CallSoap().callWebService(paramname, paramValue, "FetchTrackingData", "FetchTrackingData");
            // From here Val holds the reply rather than the number; onPostExecute parses Val,
            // which equals result at that point.
            Val = res;
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Loading.setCancelable(false);
            try {
                BufferedReader br = new BufferedReader(new StringReader(Val));
                InputSource is = new InputSource(br);
                XmlParserTracking parser = new XmlParserTracking();
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser sp = factory.newSAXParser();
                XMLReader reader = sp.getXMLReader();
                // Turning off external general and parameter entities keeps the reader from
                // loading outside resources named in the reply while parsing.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setContentHandler(parser);
                reader.parse(is);
                // The content handler fills parser.list during parse(), so it is read only after
                // parse returns; a null list skips all display.
                data = parser.list;
                if (data != null) {
                    // Entries are not merged: each non-null one replaces the AWB label, status,
                    // booking string and both detail arrays set by the one before.
                    for (DataModelTracking xmlRowdata : data) {
                        if (xmlRowdata != null) {
                            lblAwbNo.setText(xmlRowdata.getDocNo());
                            BookingDetail = xmlRowdata.getDocBookingData();
                            lblStatus.setText(xmlRowdata.getDocStatus());
                            // For example "J1|R1|D1|T1~J2|R2|D2|T2" splits into two segments and
                            // so two history rows; split drops trailing empty strings, and an
                            // empty string yields one empty segment.
                            trackingDetail = xmlRowdata.getDocTrackingData().split("[~]");
                            deliveryDetail = xmlRowdata.getDocDrsData().split("[~]");
                        }

                    }
                    // Booking fields are '|'-separated: AWB no, from, to, date/time, consignee
                    String[] bookingData = BookingDetail.split("[|]");
                    // If no non-null entry was found, BookingDetail is null and the split above
                    // throws into the catch; an entry with fewer than five fields throws at the
                    // first missing index. bookingData[0] replaces the AWB number set in the loop.
                    lblAwbNo.setText(bookingData[0]);
                    lblFromCenter.setText(bookingData[1]);
                    lblToCenter.setText(bookingData[2]);
                    lblDateTime.setText(bookingData[3]);
                    lblConsignee.setText(bookingData[4]);

                    // The header row is added first so it sits at the top, with data rows appended
                    // beneath it in segment order.
                    TableRow tr = new TableRow(getActivity());
                    tr.setBackgroundColor(Color.parseColor("#9028166F"));
                    TextView tv0 = new TextView(getActivity());
                    tv0.setText("Job");
                    tv0.setGravity(Gravity.CENTER);
                    tv0.setTextColor(Color.parseColor("#FFFFFF"));
                    tv0.setPadding(5, 10, 0, 10);
                    tv0.setTypeface(null, Typeface.BOLD);
                    tr.addView(tv0);

                    TextView tv1 = new TextView(getActivity());
                    tv1.setText("Date");
                    tv1.setGravity(Gravity.CENTER);
                    tv1.setTextColor(Color.parseColor("#FFFFFF"));
                    tv1.setTypeface(null, Typeface.BOLD);
                    tr.addView(tv1);

                    TextView tv2 = new TextView(getActivity());
                    tv2.setText("Transit Route");
                    tv2.setGravity(Gravity.LEFT);
                    tv2.setTextColor(Color.parseColor("#FFFFFF"));
                    tv2.setTypeface(null, Typeface.BOLD);
                    tr.addView(tv2);


                    TextView tv3 = new TextView(getActivity());
                    tv3.setText("Time");
                    tv3.setGravity(Gravity.LEFT);
                    tv3.setTextColor(Color.parseColor("#FFFFFF"));
                    tv3.setTypeface(null, Typeface.BOLD);
                    tr.addView(tv3);
                    tblHistory.addView(tr);

                    int length = trackingDetail.length;
                    for (i = 0; i < length; i++) {
                        // Each history segment carries job, route, date and time at indexes 0 to
                        // 3; a segment with fewer fields throws and stops filling the table at
                        // that row.
                        String tmpdata[] = trackingDetail[i].split("[|]");
                        TableRow tr1 = new TableRow(getActivity());
                        lblJob = new TextView(getActivity());
                        lblRoute = new TextView(getActivity());
                        lblDate = new TextView(getActivity());
                        lblTime = new TextView(getActivity());

                        // Each row gets its own layout params object.
                        TableRow.LayoutParams layoutRow = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT);
                        tr1.setLayoutParams(layoutRow);
                        tr1.setPadding(5, 0, 0, 0);


                        lblJob.setTextColor(Color.parseColor("#FFFFFF"));
                        lblJob.setGravity(Gravity.LEFT);
                        lblJob.setPadding(0, 0, 10, 0);
                        lblJob.setText(tmpdata[0]);


                        lblDate.setTextColor(Color.parseColor("#FFFFFF"));
                        lblDate.setGravity(Gravity.LEFT);
                        lblDate.setPadding(0, 0, 10, 0);
                        lblDate.setText(tmpdata[2]);


                        lblRoute.setTextColor(Color.parseColor("#FFFFFF"));
                        lblRoute.setPadding(0, 0, 10, 0);
                        lblRoute.setText(tmpdata[1]);

                        lblTime.setTextColor(Color.parseColor("#FFFFFF"));
                        lblTime.setGravity(Gravity.RIGHT);
                        lblTime.setPadding(0, 0, 10, 0);
                        lblTime.setText(tmpdata[3]);

                        // Views are added in the column order job, date, route, time, not in field
                        // order: "J1|R1|D1|T1" shows J1, D1, R1, T1 under Job, Date, Transit
                        // Route, Time.
                        tr1.addView(lblJob);
                        tr1.addView(lblDate);
                        tr1.addView(lblRoute);
                        tr1.addView(lblTime);
                        tblHistory.addView(tr1);
                    }

                    // The history header views already belong to tblHistory, so the delivery
                    // header needs fresh views; only the variables are reused.
                    tr = new TableRow(getActivity());
                    tr.setBackgroundColor(Color.parseColor("#9028166F"));
                    tv0 = new TextView(getActivity());
                    tv0.setText("Date / Time");
                    tv0.setGravity(Gravity.LEFT);
                    tv0.setTextColor(Color.parseColor("#FFFFFF"));
                    tv0.setPadding(5, 10, 0, 10);
                    tv0.setTypeface(null, Typeface.BOLD);
                    tr.addView(tv0);

                    tv1 = new TextView(getActivity());
                    tv1.setText("Delivery Branch");
                    tv1.setGravity(Gravity.LEFT);
                    tv1.setTextColor(Color.parseColor("#FFFFFF"));
                    tv1.setPadding(5, 10, 0, 10);
                    tv1.setTypeface(null, Typeface.BOLD);
                    tr.addView(tv1);

                    tv2 = new TextView(getActivity());
                    tv2.setText("Receiver");
                    tv2.setGravity(Gravity.LEFT);
                    tv2.setTextColor(Color.parseColor("#FFFFFF"));
                    tv2.setPadding(5, 10, 0, 10);
                    tv2.setTypeface(null, Typeface.BOLD);
                    tr.addView(tv2);

                    tv3 = new TextView(getActivity());
                    tv3.setText("Status");
                    tv3.setGravity(Gravity.LEFT);
                    tv3.setTextColor(Color.parseColor("#FFFFFF"));
                    tv3.setPadding(5, 10, 0, 10);
                    tv3.setTypeface(null, Typeface.BOLD);
                    tr.addView(tv3);
                    tblDelivery.addView(tr);

                    int length1 = deliveryDetail.length;
                    for (i = 0; i < length1; i++) {
                        // Delivery segments need five fields: date, time, branch, receiver and
                        // status.
                        String tmpdata[] = deliveryDetail[i].split("[|]");
                        TableRow tr2 = new TableRow(getActivity());
                        lblDelDate = new TextView(getActivity());
                        lblDelBranch = new TextView(getActivity());
                        lblDelRec = new TextView(getActivity());
                        lblDelStatus = new TextView(getActivity());

                        TableRow.LayoutParams layoutRow = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT);
                        tr2.setLayoutParams(layoutRow);
                        tr2.setPadding(5, 0, 0, 0);


                        lblDelDate.setTextColor(Color.parseColor("#FFFFFF"));
                        lblDelDate.setGravity(Gravity.LEFT);
                        lblDelDate.setPadding(0, 0, 10, 0);
                        // Date and time share the first column on two lines, so "D|T|B|R|S" shows
                        // D above T, then B, R and S.
                        lblDelDate.setText(tmpdata[0] + "\n" + tmpdata[1]);


                        lblDelBranch.setTextColor(Color.parseColor("#FFFFFF"));
                        lblDelBranch.setGravity(Gravity.LEFT);
                        lblDelBranch.setPadding(0, 0, 10, 0);
                        lblDelBranch.setText(tmpdata[2]);


                        lblDelRec.setTextColor(Color.parseColor("#FFFFFF"));
                        lblDelRec.setPadding(0, 0, 10, 0);
                        lblDelRec.setText(tmpdata[3]);

                        lblDelStatus.setTextColor(Color.parseColor("#FFFFFF"));
                        lblDelStatus.setGravity(Gravity.RIGHT);
                        lblDelStatus.setPadding(0, 0, 10, 0);
                        lblDelStatus.setText(tmpdata[4]);

                        tr2.addView(lblDelDate);
                        tr2.addView(lblDelBranch);
                        tr2.addView(lblDelRec);
                        tr2.addView(lblDelStatus);
                        tblDelivery.addView(tr2);
                    }
                }

            } catch (Exception e) {
                // An exception from parsing or from a segment with too few fields ends the filling
                // here; labels and rows already added stay visible.
                e.printStackTrace();
            } finally {
                // Runs after both success and failure, so the dialog closes whether or not the
                // reply was displayed.
                Loading.dismiss();
            }
        }
    }
}
