/*
 * Shows the full tracking record for one AWB number passed in the fragment arguments. onCreateView
 * binds the labels and two tables, then starts an AsyncCall that sends the number to the
 * FetchTrackingDataFull web service off the UI thread. onPostExecute parses the XML reply with a
 * SAX parser into DataModelTracking rows. It spreads the pipe-separated booking string over the
 * labels and builds the tracking and delivery tables from tilde-separated records. The
 * digital-sign button and each delivery row's underlined link both replace this fragment with a
 * DeliveryProof fragment, keyed by the number shown in lblAwbno.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class RoDockTrackFull extends Fragment {
    View myView;
    /**
     * Loop counter shared by both table loops in onPostExecute, reset to zero at the start of
     * each.
     */
    Integer i;
    TextView lblAwbno,lblFromCenter,lblToCenter,lblDate,lblWght,lblConsignor,lblSadd1,lblSadd2,lblSMob;
    TextView lblConsignee,lblRadd1,lblRadd2,lblRMob,lblStatus,lblHoType,lblHoProduct,lblHoFreight;
    TextView lblHoPODCharge,lblHoDelCharge,lblHoTax,lblHoAmount,lblHoTotal,lblHoInsCharge;
    TextView lblRadd3,lblSadd3;
    /**
     * Val holds the AWB number from the arguments until doInBackground replaces it with the raw
     * web service reply, which onPostExecute then parses, so the background read of the number
     * must come before that overwrite.
     */
    String Val; String[] trackingTilte; String[] deliveryTitle;
    /**
     * BookingDetail and the four arrays are filled from the last non-null parsed row and stay null
     * when no such row arrives; the later try blocks then throw and are skipped silently.
     */
    String[] trackingDetail; String[] deliveryDetail; String BookingDetail;
    /**
     * data keeps the list from the latest parse and is null until onPostExecute assigns it.
     */
    TableLayout tblTrack,tblDelivery; List<DataModelTracking> data = null;
    Button btn;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView  =  inflater.inflate(R.layout.layout_ro_dock_track_full, container, false);
        lblAwbno = (TextView)myView.findViewById(R.id.AwbFNo);
        lblFromCenter = (TextView)myView.findViewById(R.id.AwbFFromCenter);
        lblToCenter = (TextView)myView.findViewById(R.id.AwbFToCenter);
        lblDate = (TextView)myView.findViewById(R.id.AwbFDate);
        lblWght = (TextView)myView.findViewById(R.id.AwbFWght);
        lblConsignor = (TextView)myView.findViewById(R.id.AwbFConsignor);
        lblSadd1 = (TextView)myView.findViewById(R.id.AwbFSadd1);
        lblSadd2 = (TextView)myView.findViewById(R.id.AwbFSadd2);
        lblSMob = (TextView)myView.findViewById(R.id.AwbFSMob);
        lblConsignee = (TextView)myView.findViewById(R.id.AwbFConsignee);
        lblRadd1 = (TextView)myView.findViewById(R.id.AwbFRadd1);
        lblRadd2 = (TextView)myView.findViewById(R.id.AwbFRadd2);
        lblRMob = (TextView)myView.findViewById(R.id.AwbFRmob);
        lblStatus = (TextView)myView.findViewById(R.id.AwbFStatus);
        btn = (Button)myView.findViewById(R.id.AwbDigSign);
        tblTrack = (TableLayout)myView.findViewById(R.id.AwbFTableTrackingDetail);
        tblDelivery = (TableLayout)myView.findViewById(R.id.AwbFTableDeliveryDetail);
        lblHoType = (TextView)myView.findViewById(R.id.HoType);
        lblHoProduct = (TextView)myView.findViewById(R.id.HoProduct);
        lblHoFreight = (TextView)myView.findViewById(R.id.HoFreight);
        lblHoTotal = (TextView)myView.findViewById(R.id.HoTotal);
        lblHoPODCharge = (TextView)myView.findViewById(R.id.HoPODCharge);
        lblHoDelCharge = (TextView)myView.findViewById(R.id.HoDelCharge);
        lblHoTax = (TextView)myView.findViewById(R.id.HoTax);
        lblHoAmount = (TextView)myView.findViewById(R.id.HoAmount);
        lblHoInsCharge = (TextView)myView.findViewById(R.id.HoInsCharge);
        // The fragment must be given an arguments bundle, since getArguments returns null without
        // one and this line then throws; a bundle without the "AwbNo" key leaves Val null, and
        // that null is sent as the web service parameter.
        Val = getArguments().getString("AwbNo");
        // The task is created here, on the UI thread, because creating it shows the progress
        // dialog; onDestroyView relies on this field being set to dismiss and cancel it.
        call = new AsyncCall();
        call.execute();
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                // The number is read at click time, so it is the one onPostExecute wrote from
                // booking field 0, not the argument; an empty drsId and type "sign" set this
                // request apart from the "drs" one sent by scanClick.
                bundle.putString("docNo", lblAwbno.getText().toString());
                bundle.putString("drsId", "");
                bundle.putString("type", "sign");
                DeliveryProof obj_detail = new DeliveryProof();
                obj_detail.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.ro_content_frame, obj_detail).commit();
                ROIndex.toolbar.setTitle("Delivery Proof");
            }
        });
        return myView;
    }

    /**
     * Builds one table cell from a text and a colour that Color.parseColor must accept, since it
     * throws IllegalArgumentException on an unparseable string; every caller here passes
     * "#FFFFFF". Padding is 10 pixels left and 15 right, with none above or below.
     */
    public TextView addLabel(String strValue, String color) {
        TextView  label = new TextView(getActivity());
        label.setText( strValue );
        label.setTextColor(Color.parseColor(color));
        label.setPadding(10,0,15,0);
        return label;
    }

    // Opens the delivery proof for the DRS id stored as the clicked label's view id
    View.OnClickListener scanClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TextView tv = (TextView)getActivity().findViewById(v.getId());
            Bundle bundle = new Bundle();
            DeliveryProof obj_detail = new DeliveryProof();
            // The id is the integer taken from the delivery record's field 10 in onPostExecute, so
            // drsId is that number written back as text; a field of "4521" gives drsId "4521".
            int id = tv.getId();
            bundle.putString("docNo", lblAwbno.getText().toString());
            bundle.putString("drsId", String.valueOf(id));
            bundle.putString("type", "drs");
            obj_detail.setArguments(bundle);
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.ro_content_frame, obj_detail).commit();
            ROIndex.toolbar.setTitle("Delivery Proof");
        }
    };

    AsyncCall call;

    /**
     * The dialog sits on the activity's window, so it is closed with the view: when the activity
     * goes before the reply (a rotation), it neither leaks nor is dismissed after its window.
     * The call is cancelled too: its reply has no screen left to fill, and a new view starts its own.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        call.Loading.dismiss();
        // With cancel(false) a web call already running goes on to its end, but AsyncTask then
        // calls onCancelled instead of onPostExecute, so the destroyed view's labels and tables
        // are not filled.
        call.cancel(false);
    }

    public class AsyncCall extends AsyncTask<String, Void, String>
    {
        /**
         * The dialog is shown when the task object is created, on the calling thread, and is
         * dismissed in the finally block of onPostExecute, so every path through the result
         * handling closes it, or with the view.
         */
        final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please wait ...", "Retrieve Tracking Detail ...", true);
        /**
         * The params passed to execute are not used; the number is read from the Val field
         * instead.
         */
        @Override
        protected String doInBackground(String... params) {
            // The single parameter AWBNo carries the number still held in Val, and the same method
            // name is passed as both of the last two arguments of callWebService.
            String[] paramname = {"AWBNo"};
            String[] paramValue = {Val};
            CallSoap sendPR = new CallSoap();
            String res = sendPR.callWebService(paramname, paramValue, "FetchTrackingDataFull", "FetchTrackingDataFull");
            // The reply overwrites Val and onPostExecute parses it from there; result carries the
            // same string.
            Val = res;
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Loading.setCancelable(false);
            try {
                //Parse Tracking Data
                try {
                    // XmlParserTracking collects DataModelTracking rows in its list field while
                    // the SAX reader streams through the reply. A null reply or malformed XML
                    // throws, and the catch below turns that into a toast.
                    BufferedReader br = new BufferedReader(new StringReader(Val));
                    InputSource is = new InputSource(br);
                    XmlParserTracking parser = new XmlParserTracking();
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    SAXParser sp = factory.newSAXParser();
                    XMLReader reader = sp.getXMLReader();
                    reader.setContentHandler(parser);
                    reader.parse(is);
                    data = parser.list;
                    // A null list returns early, but the finally block still dismisses the dialog.
                    if (data == null) return;
                    // Every non-null row overwrites the same fields, so with several rows the last
                    // one decides what is shown; the button is only ever made visible here, never
                    // hidden.
                    for (DataModelTracking xmlRowdata : data) {
                        if (xmlRowdata != null) {
                            BookingDetail = xmlRowdata.getDocBookingDataF();
                            lblStatus.setText(xmlRowdata.getDocStatusF());
                            // split takes a regular expression, so the pipe is wrapped in a
                            // character class to match it literally, and the tilde uses the same
                            // form. split drops trailing empty strings, so "a|b||" yields two
                            // titles, not four.
                            trackingTilte = (xmlRowdata.getDocTrackFTitle()).split("[|]");
                            trackingDetail = (xmlRowdata.getDocTrackingDataF()).split("[~]");
                            deliveryTitle = (xmlRowdata.getDocDeliveryFTitle()).split("[|]");
                            deliveryDetail = (xmlRowdata.getDocDeliveryDetailF()).split("[~]");
                            if(xmlRowdata.getDigitalSignFound())
                            {
                                btn.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure shows a short toast and returns before any label or table is
                    // touched; the finally block still closes the dialog.
                    Toast.makeText(getActivity(), "Error While Fetching Data...", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // The booking string holds 22 pipe-separated fields, indices 0 through 21: the
                    // first 13 fill the consignment and party labels, the rest the charge labels.
                    // An empty first field leaves every label unchanged. With fewer fields the
                    // index past the end throws and the empty catch ignores it, so earlier labels
                    // keep their values; 15 fields fill up to lblHoPODCharge at index 14.
                    String[] bookingData = BookingDetail.split("[|]");
                    if (!bookingData[0].equals("")) {
                        lblAwbno.setText(bookingData[0]);
                        lblFromCenter.setText(bookingData[1]);
                        lblToCenter.setText(bookingData[2]);
                        lblDate.setText(bookingData[3]);
                        lblWght.setText(bookingData[4]);
                        lblConsignor.setText(bookingData[5]);
                        lblSadd1.setText(bookingData[6]);
                        lblSadd2.setText(bookingData[7]);
                        lblSMob.setText(bookingData[8]);
                        lblConsignee.setText(bookingData[9]);
                        lblRadd1.setText(bookingData[10]);
                        lblRadd2.setText(bookingData[11]);
                        lblRMob.setText(bookingData[12]);
                        //Populate Charges
                        lblHoFreight.setText(bookingData[13]);
                        lblHoPODCharge.setText(bookingData[14]);
                        lblHoDelCharge.setText(bookingData[15]);
                        lblHoInsCharge.setText(bookingData[16]);
                        lblHoTotal.setText(bookingData[17]);
                        lblHoTax.setText(bookingData[18]);
                        lblHoAmount.setText(bookingData[19]);
                        lblHoType.setText(bookingData[20]);
                        lblHoProduct.setText(bookingData[21]);
                    }
                } catch (Exception s) {
                }
                //Add Tracking Data To Table
                try {
                    // The header takes exactly eight titles; with fewer, the missing index throws
                    // before tblTrack.addView, so neither header nor rows are added.
                    TableRow tr = new TableRow(getActivity());
                    tr.setBackgroundColor(Color.parseColor("#28166F"));
                    tr.addView(addLabel(trackingTilte[0], "#FFFFFF"));
                    tr.addView(addLabel(trackingTilte[1], "#FFFFFF"));
                    tr.addView(addLabel(trackingTilte[2], "#FFFFFF"));
                    tr.addView(addLabel(trackingTilte[3], "#FFFFFF"));
                    tr.addView(addLabel(trackingTilte[4], "#FFFFFF"));
                    tr.addView(addLabel(trackingTilte[5], "#FFFFFF"));
                    tr.addView(addLabel(trackingTilte[6], "#FFFFFF"));
                    tr.addView(addLabel(trackingTilte[7], "#FFFFFF"));
                    tblTrack.addView(tr);
                    final int length = trackingDetail.length;
                    for (i = 0; i < length; i++) {
                        String[] tmpdata = trackingDetail[i].split("[|]");
                        // Records with an empty first field are skipped: "x|y~~z|w" gives three
                        // records, and the middle one splits into a single empty string. Each kept
                        // record needs eight fields; a shorter one throws and ends the loop, and
                        // rows added before it stay.
                        if (tmpdata[0].equals("")) continue;
                        TableRow tr1 = new TableRow(getActivity());
                        tr1.setPadding(5, 0, 0, 0);
                        tr1.addView(addLabel(tmpdata[0], "#FFFFFF"));
                        tr1.addView(addLabel(tmpdata[1], "#FFFFFF"));
                        tr1.addView(addLabel(tmpdata[2], "#FFFFFF"));
                        tr1.addView(addLabel(tmpdata[3], "#FFFFFF"));
                        tr1.addView(addLabel(tmpdata[4], "#FFFFFF"));
                        tr1.addView(addLabel(tmpdata[5], "#FFFFFF"));
                        tr1.addView(addLabel(tmpdata[6], "#FFFFFF"));
                        tr1.addView(addLabel(tmpdata[7], "#FFFFFF"));
                        tblTrack.addView(tr1);
                    }
                } catch (Exception e) {
                }
                //Add Delivery Data To Table
                try {
                    // Ten titles here, matching the nine plain cells plus the link cell of each
                    // delivery row.
                    TableRow tr = new TableRow(getActivity());
                    tr.setBackgroundColor(Color.parseColor("#28166F"));
                    tr.addView(addLabel(deliveryTitle[0], "#FFFFFF"));
                    tr.addView(addLabel(deliveryTitle[1], "#FFFFFF"));
                    tr.addView(addLabel(deliveryTitle[2], "#FFFFFF"));
                    tr.addView(addLabel(deliveryTitle[3], "#FFFFFF"));
                    tr.addView(addLabel(deliveryTitle[4], "#FFFFFF"));
                    tr.addView(addLabel(deliveryTitle[5], "#FFFFFF"));
                    tr.addView(addLabel(deliveryTitle[6], "#FFFFFF"));
                    tr.addView(addLabel(deliveryTitle[7], "#FFFFFF"));
                    tr.addView(addLabel(deliveryTitle[8], "#FFFFFF"));
                    tr.addView(addLabel(deliveryTitle[9], "#FFFFFF"));
                    tblDelivery.addView(tr);
                    final int length = deliveryDetail.length;
                    for (i = 0; i < length; i++) {
                        String[] tmpdata = deliveryDetail[i].split("[|]");
                        if (tmpdata[0].equals("")) continue;
                        TableRow tr1 = new TableRow(getActivity());
                        tr1.setPadding(5, 0, 0, 0);
                        tr1.addView(addLabel(tmpdata[0], "#FFFFFF"));
                        tr1.addView(addLabel(tmpdata[1], "#FFFFFF"));
                        tr1.addView(addLabel(tmpdata[2], "#FFFFFF"));
                        tr1.addView(addLabel(tmpdata[3], "#FFFFFF"));
                        tr1.addView(addLabel(tmpdata[4], "#FFFFFF"));
                        tr1.addView(addLabel(tmpdata[5], "#FFFFFF"));
                        tr1.addView(addLabel(tmpdata[6], "#FFFFFF"));
                        tr1.addView(addLabel(tmpdata[7], "#FFFFFF"));
                        tr1.addView(addLabel(tmpdata[8], "#FFFFFF"));
                        //First Add text Label then Add Check Proof Link
                        TextView lbl = new TextView(getActivity());
                        lbl.setTextColor(Color.parseColor("#FFFFFF"));
                        lbl.setPadding(10, 0, 15, 0);
                        lbl.setTypeface(null, Typeface.BOLD);
                        // Field 9 becomes the link text, bold and underlined across its whole
                        // length. Field 10 must parse as an int because it becomes the view id
                        // that scanClick turns into drsId. A non-numeric field 10 throws before
                        // the row is attached, so that row and all later ones are dropped.
                        SpannableString str = new SpannableString(tmpdata[9]);
                        str.setSpan(new UnderlineSpan(), 0, str.length(), 0);
                        lbl.setText(str);
                        lbl.setId(Integer.parseInt(tmpdata[10]));
                        // All link labels share the one scanClick listener, which tells them apart
                        // only by view id.
                        lbl.setOnClickListener(scanClick);
                        tr1.addView(lbl);
                        tblDelivery.addView(tr1);
                    }
                } catch (Exception e) {
                }
            }finally {
                // Runs after every return and exception above, so the dialog closes whether the
                // reply was parsed, empty or unreadable.
                Loading.dismiss();
            }
        }
    }
}
