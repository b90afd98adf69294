/*
 * Shows the full tracking record of one consignment. The number passed in the fragment arguments
 * under "AwbNo" is sent to the FetchTrackingDataFull SOAP operation on a background task, and the
 * XML reply is parsed on the UI thread into labels and two tables. Each reply row carries
 * pipe-separated booking fields, a pipe-separated title list per table, and tilde-separated
 * records whose cells are again pipe-separated. The task writes the shared fields and views, and
 * the two click handlers later read the consignment number back from its label to open a
 * DeliveryProof fragment, one for the signature and one for a chosen delivery row.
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

public class HoDocTrackFull extends Fragment {

    View myView;
    /**
     * Rows from the most recent parse; null until a reply has been parsed.
     */
    List<DataModelTracking> data = null;
    TextView lblAwbno,lblFromCenter,lblToCenter,lblDate,lblWght,lblConsignor,lblSadd1,lblSadd2,lblSMob,lblConsignee,
            lblRadd1,lblRadd2,lblRMob,lblStatus;

    Button btn;
    /**
     * Holds the consignment number from the arguments until the background call replaces it with
     * the raw reply string, which onPostExecute then parses.
     */
    String Val;
    /**
     * Filled from the last non-null parsed row: titles are split on '|', and details are split on
     * '~' into one record per table row.
     */
    String[] trackingTilte,trackingDetail,deliveryTitle,deliveryDetail;
    /**
     * Pipe-separated booking fields, read by index 0 to 21 in onPostExecute; null when the reply
     * has no non-null row.
     */
    String BookingDetail;
    TableLayout tblTrack,tblDelivery;
    TextView lblHoType;
    TextView lblHoProduct;
    TextView lblHoFreight;
    TextView lblHoTotal;
    TextView lblHoPODCharge;
    TextView lblHoDelCharge;
    TextView lblHoTax;
    TextView lblHoAmount;
    TextView lblHoInsCharge;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_ho_doc_track_full, container, false);
        lblAwbno = myView.findViewById(R.id.AwbFNo);
        lblFromCenter = myView.findViewById(R.id.AwbFFromCenter);
        lblToCenter = myView.findViewById(R.id.AwbFToCenter);
        lblDate = myView.findViewById(R.id.AwbFDate);
        lblWght = myView.findViewById(R.id.AwbFWght);
        lblConsignor = myView.findViewById(R.id.AwbFConsignor);
        lblSadd1 = myView.findViewById(R.id.AwbFSadd1);
        lblSadd2 = myView.findViewById(R.id.AwbFSadd2);
        lblSMob = myView.findViewById(R.id.AwbFSMob);
        lblConsignee = myView.findViewById(R.id.AwbFConsignee);
        lblRadd1 = myView.findViewById(R.id.AwbFRadd1);
        lblRadd2 = myView.findViewById(R.id.AwbFRadd2);
        lblRMob = myView.findViewById(R.id.AwbFRmob);
        lblStatus = myView.findViewById(R.id.AwbFStatus);
        btn = myView.findViewById(R.id.AwbDigSign);
        tblTrack = myView.findViewById(R.id.AwbFTableTrackingDetail);
        tblDelivery = myView.findViewById(R.id.AwbFTableDeliveryDetail);
        lblHoType = myView.findViewById(R.id.HoType);
        lblHoProduct = myView.findViewById(R.id.HoProduct);
        lblHoFreight = myView.findViewById(R.id.HoFreight);
        lblHoTotal = myView.findViewById(R.id.HoTotal);
        lblHoPODCharge = myView.findViewById(R.id.HoPODCharge);
        lblHoDelCharge = myView.findViewById(R.id.HoDelCharge);
        lblHoTax = myView.findViewById(R.id.HoTax);
        lblHoAmount = myView.findViewById(R.id.HoAmount);
        lblHoInsCharge = myView.findViewById(R.id.HoInsCharge);

        // getArguments() must carry "AwbNo"; with no arguments set this throws
        // NullPointerException before any view is filled. Constructing the task on the next line
        // also shows the dialog, because Loading is initialised when AsyncCall is built.
        Val=getArguments().getString("AwbNo");
        call = new AsyncCall();
        call.execute();

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("docNo",lblAwbno.getText().toString());
                bundle.putString("drsId","");
                bundle.putString("type","sign");

                DeliveryProof obj_detail = new DeliveryProof();
                obj_detail.setArguments(bundle);

                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.super_content_frame, obj_detail).commit();
                SuperIndex.toolbar.setTitle("Delivery Proof");
            }
        });
        return myView;
    }
    /**
     * Builds one table cell. The color goes through Color.parseColor, which throws
     * IllegalArgumentException for strings it cannot parse; every caller here passes "#FFFFFF".
     */
    public TextView addLabel(String strValue,String color ) {
        TextView label = new TextView(getActivity());
        label.setText(strValue);
        label.setTextColor(Color.parseColor(color));
        label.setPadding(10,0,15,0);
        return label;
    }

    /**
     * Assigned in onCreateView before onDestroyView can run, and onDestroyView dereferences both
     * it and its dialog.
     */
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
        // With false the running thread is not interrupted, so the SOAP call may still finish, but
        // AsyncTask then delivers onCancelled instead of onPostExecute, and no views are touched.
        call.cancel(false);
    }

    public class AsyncCall extends AsyncTask<String, Void, String> {

        /**
         * Shown as soon as the task object is built, which needs getActivity() to be attached; the
         * last argument makes the dialog indeterminate. It is closed by the finally block or by
         * onDestroyView.
         */
        final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please wait ...", "Retrieve Tracking Detail ...", true);

        @Override
        protected String doInBackground(String... params) {
            String[] paramname = {"AWBNo"};
            String[] paramValue = {Val};
            // Sends one parameter, AWBNo, with the number currently in Val, and passes the
            // operation name as both of the last two arguments.
            String res=new CallSoap().callWebService(paramname, paramValue, "FetchTrackingDataFull","FetchTrackingDataFull");
            // Val is overwritten with the reply, and onPostExecute parses Val rather than result;
            // here both hold the same string.
            Val  = res;
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Loading.setCancelable(false);
            try
            {
                try {
                    BufferedReader br = new BufferedReader(new StringReader(Val));
                    InputSource is = new InputSource(br);
                    XmlParserTracking parser = new XmlParserTracking();

                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    SAXParser sp = factory.newSAXParser();
                    XMLReader reader = sp.getXMLReader();

                    reader.setContentHandler(parser);
                    // SAX parsing fills parser.list through the handler's callbacks; malformed XML
                    // throws here and is reported by the toast below.
                    reader.parse(is);
                    data = parser.list;
                    // Returning here still runs the outer finally, so the dialog closes and the
                    // screen stays unfilled.
                    if (data == null) {
                        return;
                    }
                    // Each non-null row overwrites the shared strings, so the tables show the last
                    // non-null row. A getter that returns null throws here and lands in the catch
                    // below.
                    for (DataModelTracking xmlRowdata : data) {
                        if (xmlRowdata != null) {
                            BookingDetail = xmlRowdata.getDocBookingDataF();
                            lblStatus.setText(xmlRowdata.getDocStatusF());

                            // The class [|] matches a literal pipe, because a bare | in a regex
                            // means alternation. split also drops trailing empty strings, so
                            // "a|b||" gives two titles.
                            trackingTilte = xmlRowdata.getDocTrackFTitle().split("[|]");
                            trackingDetail = xmlRowdata.getDocTrackingDataF().split("[~]");

                            deliveryTitle = xmlRowdata.getDocDeliveryFTitle().split("[|]");
                            deliveryDetail = xmlRowdata.getDocDeliveryDetailF().split("[~]");

                            // The button is made visible only here and is never hidden again, so
                            // one row with a digital signature is enough to show it.
                            if (xmlRowdata.getDigitalSignFound()){
                                btn.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(getActivity(),"Error While Fetching Data...",Toast.LENGTH_SHORT).show();
                    // Stops before the booking and table steps, which would otherwise read strings
                    // this parse failed to set; finally still dismisses the dialog.
                    return;
                }
                try {
                    // If no row set BookingDetail, it is null, and the resulting
                    // NullPointerException is swallowed by the empty catch, leaving the labels as
                    // laid out.
                    String bookingData[] = BookingDetail.split("[|]");
                    // An empty first field leaves every label untouched. A reply with fewer than
                    // 22 fields fills labels up to the missing index, and the out-of-bounds
                    // exception then ends this block silently.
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
                }
                catch (Exception ex){}
                // Each table step has its own try, so a failure while building the tracking table
                // does not stop the delivery table from being built.
                try {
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

                    String[] tmpdata;
                    // Records come from splitting on '~', so "r1~r2~" yields two. Each record
                    // needs at least 8 pipe-separated cells, or the exception ends the loop and
                    // keeps the rows already added.
                    int len = trackingDetail.length;
                    // The counter is the Integer field i, which the delivery loop below reuses
                    // after resetting it to 0.
                    for (i = 0; i < len; i++) {
                        tmpdata = trackingDetail[i].split("[|]");
                        // Skips records whose first cell is empty, such as the single "" that an
                        // empty detail string splits into.
                        if (!tmpdata[0].equals("")) {
                            tr = new TableRow(getActivity());
                            tr.setPadding(5, 0, 0, 0);
                            tr.addView(addLabel(tmpdata[0], "#FFFFFF"));
                            tr.addView(addLabel(tmpdata[1], "#FFFFFF"));
                            tr.addView(addLabel(tmpdata[2], "#FFFFFF"));
                            tr.addView(addLabel(tmpdata[3], "#FFFFFF"));
                            tr.addView(addLabel(tmpdata[4], "#FFFFFF"));
                            tr.addView(addLabel(tmpdata[5], "#FFFFFF"));
                            tr.addView(addLabel(tmpdata[6], "#FFFFFF"));
                            tr.addView(addLabel(tmpdata[7], "#FFFFFF"));
                            tblTrack.addView(tr);
                        }
                    }
                }
                catch (Exception ex){}

                try {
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

                    String[] tmpdata;
                    int len = deliveryDetail.length;
                    for (i = 0; i < len; i++) {
                        tmpdata = deliveryDetail[i].split("[|]");
                        if (!tmpdata[0].equals("")) {
                            tr = new TableRow(getActivity());
                            tr.setPadding(5, 0, 0, 0);
                            tr.addView(addLabel(tmpdata[0], "#FFFFFF"));
                            tr.addView(addLabel(tmpdata[1], "#FFFFFF"));
                            tr.addView(addLabel(tmpdata[2], "#FFFFFF"));
                            tr.addView(addLabel(tmpdata[3], "#FFFFFF"));
                            tr.addView(addLabel(tmpdata[4], "#FFFFFF"));
                            tr.addView(addLabel(tmpdata[5], "#FFFFFF"));
                            tr.addView(addLabel(tmpdata[6], "#FFFFFF"));
                            tr.addView(addLabel(tmpdata[7], "#FFFFFF"));
                            tr.addView(addLabel(tmpdata[8], "#FFFFFF"));

                            // Underlined bold label that opens the delivery proof for this DRS id
                            final TextView lbl = new TextView(getActivity());
                            lbl.setTextColor(Color.parseColor("#FFFFFF"));
                            lbl.setPadding(10,0,15,0);
                            lbl.setTypeface(null, Typeface.BOLD);
                            // Cell 9 is the link text, and the underline span covers the whole
                            // string from 0 to its length.
                            SpannableString str = new SpannableString(tmpdata[9]);
                            str.setSpan(new UnderlineSpan(), 0, str.length(), 0);
                            lbl.setText(str);
                            // Cell 10 must be a decimal integer, because it becomes the view id
                            // that scanClick reads back as drsId. A non-numeric value throws
                            // NumberFormatException, which drops this row and every later one.
                            lbl.setId(Integer.parseInt(tmpdata[10]));
                            lbl.setOnClickListener(scanClick);
                            tr.addView(lbl);
                            tblDelivery.addView(tr);
                        }
                    }
                }
                catch (Exception ex){}
            }
            finally
            {
                // Runs on every exit from the parse, including both early returns, so each path
                // closes the dialog.
                Loading.dismiss();
            }
        }
    }

    /**
     * Shared by every link cell in the delivery table; each cell carries its delivery row id as
     * its view id.
     */
    View.OnClickListener scanClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Looks the view up again in the activity by the clicked view's id, so the id read two
            // lines below equals v.getId(), the value parsed from cell 10.
            TextView textView = getActivity().findViewById(v.getId());
            Bundle bundle = new Bundle();
            DeliveryProof obj = new DeliveryProof();
            int id = textView.getId();
            bundle.putString("docNo", lblAwbno.getText().toString());
            // drsId is sent as the decimal string of that id with type "drs", unlike the signature
            // button, which sends an empty drsId.
            bundle.putString("drsId", String.valueOf(id));
            bundle.putString("type","drs");
            obj.setArguments(bundle);

            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.super_content_frame, obj).commit();
            SuperIndex.toolbar.setTitle("Delivery Proof");
        }
    };

    /**
     * Loop counter for both table loops in onPostExecute, which run one after the other on the UI
     * thread.
     */
    Integer i;
}
