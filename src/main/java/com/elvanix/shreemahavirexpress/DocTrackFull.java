/*
 * Shows the full tracking record for one air waybill number taken from the fragment arguments.
 * onCreateView binds the labels, the two tables and the signature button, then starts an AsyncCall
 * that fetches the record through a SOAP call on a background thread while a progress dialog is
 * shown. The field Val is shared: it carries the number into the call and the XML reply back out.
 * onPostExecute parses that reply with a SAX handler and fills the booking labels, a tracking
 * table and a delivery table from pipe- and tilde-delimited strings. The signature button and each
 * delivery row's link open a DeliveryProof fragment in the frame that belongs to the user's
 * designation.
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

public class DocTrackFull extends Fragment {

    View myView;

    /**
     * Holds the waybill number until doInBackground runs, then the raw XML reply; onPostExecute
     * parses this field, not its result argument, though both hold the same string.
     */
    String Val;
    /**
     * Pipe-separated booking fields of the last non-null parsed row; it stays null when no row was
     * read, and the booking block then throws into its empty catch.
     */
    String BookingDetail;

    Button btn;

    TextView lblAwbno,lblFromCenter, lblToCenter, lblDate,lblConsignor, lblSadd1, lblSadd2, lblSMob, lblConsignee, lblRadd1, lblRadd2, lblRMob,lblStatus;
    TableLayout tblTrack;
    /**
     * Titles are pipe-separated, while detail strings are tilde-separated records that are each
     * split on pipes again when the table is built.
     */
    String[] trackingTilte;
    String[] trackingDetail;
    /**
     * Loop counter shared by both table loops; it is an Integer, so each increment unboxes and
     * reboxes it.
     */
    Integer i;

    TableLayout tblDelivery;
    String[] deliveryTitle;
    String[] deliveryDetail;


    /**
     * Rows from the parsed reply; null until onPostExecute assigns the handler's list.
     */
    List<DataModelTracking> data = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_doc_track_full, container, false);

        lblAwbno = (TextView)myView.findViewById(R.id.AwbFNo);
        lblFromCenter = (TextView)myView.findViewById(R.id.AwbFFromCenter);
        lblToCenter = (TextView)myView.findViewById(R.id.AwbFToCenter);
        lblDate = (TextView)myView.findViewById(R.id.AwbFDate);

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

        tblTrack = (TableLayout) myView.findViewById(R.id.AwbFTableTrackingDetail);
        tblDelivery = (TableLayout) myView.findViewById(R.id.AwbFTableDeliveryDetail);


        // The caller must set arguments holding an "AwbNo" string before the fragment is shown;
        // that number is sent as the AWBNo parameter of the service call.
        Val = getArguments().getString("AwbNo");

        // Kept in a field so onDestroyView can reach the task's dialog and cancel it.
        call = new AsyncCall();
        call.execute();

        // Opens the signature proof for the waybill shown in lblAwbno: drsId is empty and type is
        // "sign", unlike the per-row links, which pass a DRS id and type "drs".
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("docNo",lblAwbno.getText().toString());
                bundle.putString("drsId", "");
                bundle.putString("type","sign");

                AppCommon objCommon = ((AppCommon)getActivity().getApplicationContext());
                FragmentManager fragmentManager = getFragmentManager();
                DeliveryProof obj_detail = new DeliveryProof();
                // Only these two designations have a content frame; for any other value the click
                // does nothing. Arguments are set before the transaction commits so DeliveryProof
                // can read them.
                switch (objCommon.getStrDesignation()){
                    case "Delivery Boy":
                        obj_detail.setArguments(bundle);
                        fragmentManager.beginTransaction().replace(R.id.dboy_content_frame, obj_detail).commit();
                        // The title is set through the static toolbar of the host activity class
                        // that matches the designation.
                        DboyIndex.toolbar.setTitle("Delivery Proof");
                        break;
                    case "Branch Manager":
                        obj_detail.setArguments(bundle);
                        fragmentManager.beginTransaction().replace(R.id.branchmgr_content_frame, obj_detail).commit();
                        BranchMgrIndex.toolbar.setTitle("Delivery Proof");
                        break;
                }
            }
        });

        return myView;
    }

    /**
     * Builds one table cell. The color must be a string Color.parseColor accepts, such as
     * "#FFFFFF", or it throws IllegalArgumentException, which the table blocks below would catch,
     * ending that table.
     */
    public TextView addLabel(String strValue,String color){

        TextView label = new TextView(getActivity());
        label.setText(strValue);
        label.setTextColor(Color.parseColor(color));
        label.setPadding(10, 0, 15, 0);
        return label;
    }

    // The clicked label's id carries the DRS id of the delivery row
    View.OnClickListener scanClick = new View.OnClickListener(){
        public void onClick(View v) {

            TextView tv=(TextView) getActivity().findViewById(v.getId());

            Bundle bundle = new Bundle();
            // The id equals that of the clicked view; for example, a row whose eleventh field is
            // 4512 yields drsId "4512".
            int id = tv.getId();
            bundle.putString("docNo",lblAwbno.getText().toString());
            bundle.putString("drsId", String.valueOf(id));
            bundle.putString("type","drs");

            AppCommon objCommon = ((AppCommon)getActivity().getApplicationContext());
            FragmentManager fragmentManager = getFragmentManager();
            DeliveryProof obj = new DeliveryProof();
            // Same routing as the signature button: any designation other than these two leaves
            // the click without effect.
            switch (objCommon.getStrDesignation()){
                case "Delivery Boy":
                    obj.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.dboy_content_frame, obj).commit();
                    DboyIndex.toolbar.setTitle("Delivery Proof");
                    break;
                case "Branch Manager":
                    obj.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.branchmgr_content_frame, obj).commit();
                    BranchMgrIndex.toolbar.setTitle("Delivery Proof");
                    break;
            }
        }
    };

    /**
     * Assigned in onCreateView, which runs before onDestroyView, so the dismiss and cancel there
     * always have a task to reach.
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
        call.cancel(false);
    }

    public class AsyncCall extends AsyncTask<String, Void, String>
    {
        /**
         * The dialog is shown when the task is constructed, on the UI thread, before execute()
         * runs. The finally block in onPostExecute dismisses it, or onDestroyView does first.
         */
        final ProgressDialog Loading = ProgressDialog.show(getActivity(),"Please wait ...","Retrieve Tracking Detail ...",true);

        @Override
        protected String doInBackground(String... params) {

            // Names and values are parallel arrays; the service operation name is passed twice to
            // callWebService.
            String[] paramname = {"AWBNo"};
            String[] paramValue = {Val};

            String res = new CallSoap().callWebService(paramname,paramValue,"FetchTrackingDataFull","FetchTrackingDataFull");

            // Overwrites the waybill number with the reply; a new onCreateView reads the number
            // again from the arguments, so only onPostExecute depends on this value.
            Val = res;
            return res;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            // Back cannot close the dialog while the tables are built; the finally block at the
            // end is what dismisses it.
            Loading.setCancelable(false);
            try{
                try{
                    // Parses the reply string in memory; XmlParserTracking, set as the content
                    // handler, collects rows into its list field while reader.parse walks the
                    // document.
                    BufferedReader br = new BufferedReader(new StringReader(Val));
                    InputSource is = new InputSource(br);

                    XmlParserTracking parser=new XmlParserTracking();
                    //get a factory
                    SAXParserFactory factory = SAXParserFactory.newInstance();
                    //get a new instance of parser
                    SAXParser sp=factory.newSAXParser();
                    //parse the response with the tracking handler
                    XMLReader reader = sp.getXMLReader();

                    reader.setContentHandler(parser);
                    reader.parse(is);

                    data=parser.list;

                    // A null list ends the update with the labels and tables as laid out; the
                    // outer finally still runs, so the dialog closes.
                    if(data == null){
                        return;
                    }

                    // Each non-null row overwrites the fields set by earlier ones, so with several
                    // rows the last non-null row decides the labels and tables.
                    for (DataModelTracking xmlRowdata : data) {
                        if (xmlRowdata != null) {
                            BookingDetail = xmlRowdata.getDocBookingDataF();
                            lblStatus.setText(xmlRowdata.getDocStatusF());
                            // The pipe sits inside a character class because a bare | is regex
                            // alternation and would split between every character.
                            trackingTilte = xmlRowdata.getDocTrackFTitle().split("[|]");
                            trackingDetail = xmlRowdata.getDocTrackingDataF().split("[~]");

                            deliveryTitle = xmlRowdata.getDocDeliveryFTitle().split("[|]");
                            deliveryDetail = xmlRowdata.getDocDeliveryDetailF().split("[~]");

                            // The button is only ever made visible here, never hidden, so any row
                            // flagging a signature shows it.
                            if(xmlRowdata.getDigitalSignFound()){
                                btn.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or field error, including a null getter result meeting split, ends
                    // the update with a short toast; the finally still closes the dialog.
                    Toast.makeText(getActivity(), "Error While Fetching Data...", Toast.LENGTH_SHORT).show();
                    return;
                }
                try{
                    // Example: "A1|Pune|Surat|d|x|Cn|a1|a2|m1|Ce|b1|b2|m2" fills thirteen labels
                    // from indexes 0-3 and 5-12; index 4, "x" here, is never shown.
                    String[] bookingData = BookingDetail.split("[|]");
                    // An empty first field leaves every booking label untouched. Any exception,
                    // such as too few fields or a null BookingDetail, is caught silently and keeps
                    // the labels set so far.
                    if(!bookingData[0].equals("")){
                        lblAwbno.setText(bookingData[0]);
                        lblFromCenter.setText(bookingData[1]);
                        lblToCenter.setText(bookingData[2]);
                        lblDate.setText(bookingData[3]);

                        lblConsignor.setText(bookingData[5]);
                        lblSadd1.setText(bookingData[6]);
                        lblSadd2.setText(bookingData[7]);
                        lblSMob.setText(bookingData[8]);

                        lblConsignee.setText(bookingData[9]);
                        lblRadd1.setText(bookingData[10]);
                        lblRadd2.setText(bookingData[11]);
                        lblRMob.setText(bookingData[12]);
                    }
                } catch (Exception e){

                }
                //======================= Track Detail ==================================/
                try {

                    // Header row of eight white titles on the dark fill; the column count is fixed
                    // by these eight calls.
                    TableRow tr = new TableRow(getActivity());
                    tr.setBackgroundColor(Color.parseColor("#28166F"));

                    tr.addView(addLabel(trackingTilte[0],"#FFFFFF"));
                    tr.addView(addLabel(trackingTilte[1],"#FFFFFF"));
                    tr.addView(addLabel(trackingTilte[2],"#FFFFFF"));
                    tr.addView(addLabel(trackingTilte[3],"#FFFFFF"));
                    tr.addView(addLabel(trackingTilte[4],"#FFFFFF"));
                    tr.addView(addLabel(trackingTilte[5],"#FFFFFF"));
                    tr.addView(addLabel(trackingTilte[6],"#FFFFFF"));
                    tr.addView(addLabel(trackingTilte[7],"#FFFFFF"));
                    tblTrack.addView(tr);

                    int length = trackingDetail.length;
                    // Example: "a|b|c|d|e|f|g|h~" gives one record, since split drops trailing
                    // empty strings; an empty detail string gives one empty record, which the
                    // check below skips.
                    for (i = 0; i < length; i++) {


                        String[] tmpdata = trackingDetail[i].split("[|]");

                        // A record with fewer than eight fields throws on the missing index, and
                        // the empty catch then ends the table with the rows already added.
                        if(!tmpdata[0].equals("")){
                            TableRow tr1 = new TableRow(getActivity());
                            tr1.setPadding(5,0,0,0);

                            tr1.addView(addLabel(tmpdata[0],"#FFFFFF"));
                            tr1.addView(addLabel(tmpdata[1],"#FFFFFF"));
                            tr1.addView(addLabel(tmpdata[2],"#FFFFFF"));
                            tr1.addView(addLabel(tmpdata[3],"#FFFFFF"));
                            tr1.addView(addLabel(tmpdata[4],"#FFFFFF"));
                            tr1.addView(addLabel(tmpdata[5],"#FFFFFF"));
                            tr1.addView(addLabel(tmpdata[6],"#FFFFFF"));
                            tr1.addView(addLabel(tmpdata[7],"#FFFFFF"));

                            tblTrack.addView(tr1);
                        }

                    }

                } catch (Exception e){

                }
                //======================= Delivery Detail ==================================/
                try {

                    // The delivery header has ten titles, one per column: nine plain cells and the
                    // link cell.
                    TableRow tr = new TableRow(getActivity());
                    tr.setBackgroundColor(Color.parseColor("#28166F"));

                    tr.addView(addLabel(deliveryTitle[0],"#FFFFFF"));
                    tr.addView(addLabel(deliveryTitle[1],"#FFFFFF"));
                    tr.addView(addLabel(deliveryTitle[2],"#FFFFFF"));
                    tr.addView(addLabel(deliveryTitle[3],"#FFFFFF"));
                    tr.addView(addLabel(deliveryTitle[4],"#FFFFFF"));
                    tr.addView(addLabel(deliveryTitle[5],"#FFFFFF"));
                    tr.addView(addLabel(deliveryTitle[6],"#FFFFFF"));
                    tr.addView(addLabel(deliveryTitle[7],"#FFFFFF"));
                    tr.addView(addLabel(deliveryTitle[8],"#FFFFFF"));
                    tr.addView(addLabel(deliveryTitle[9],"#FFFFFF"));
                    tblDelivery.addView(tr);

                    int length = deliveryDetail.length;
                    for (i = 0; i < length; i++) {


                        String[] tmpdata = deliveryDetail[i].split("[|]");

                        // Records with an empty first field are skipped, as in the tracking table.
                        if(!tmpdata[0].equals("")){
                            TableRow tr1 = new TableRow(getActivity());
                            tr1.setPadding(5,0,0,0);

                            tr1.addView(addLabel(tmpdata[0],"#FFFFFF"));
                            tr1.addView(addLabel(tmpdata[1],"#FFFFFF"));
                            tr1.addView(addLabel(tmpdata[2],"#FFFFFF"));
                            tr1.addView(addLabel(tmpdata[3],"#FFFFFF"));
                            tr1.addView(addLabel(tmpdata[4],"#FFFFFF"));
                            tr1.addView(addLabel(tmpdata[5],"#FFFFFF"));
                            tr1.addView(addLabel(tmpdata[6],"#FFFFFF"));
                            tr1.addView(addLabel(tmpdata[7],"#FFFFFF"));
                            tr1.addView(addLabel(tmpdata[8],"#FFFFFF"));

                            // The tenth field becomes a bold underlined link. The eleventh must
                            // parse as an int, and that number becomes the view id that scanClick
                            // sends as drsId; a non-numeric value throws and ends the table at
                            // this row.
                            TextView lbl = new TextView(getActivity());
                            lbl.setTextColor(Color.parseColor("#FFFFFF"));
                            lbl.setPadding(10, 0, 15, 0);
                            lbl.setTypeface(null, Typeface.BOLD);
                            SpannableString str = new SpannableString(tmpdata[9]);
                            str.setSpan(new UnderlineSpan(), 0, str.length(), 0);
                            lbl.setText(str);
                            lbl.setId(Integer.parseInt(tmpdata[10]));
                            lbl.setOnClickListener(scanClick);
                            tr1.addView(lbl);

                            tblDelivery.addView(tr1);
                        }

                    }

                } catch (Exception e){

                }

            }
            finally {
                // Runs on every path, including the early returns and the toast above, so the
                // dialog never stays open after the update.
                Loading.dismiss();
            }


        }
    }
}
