/*
 * Shows the details of one network center, named by the NwName argument, and lets the user dial
 * its phone numbers. onCreateView asks for CALL_PHONE on Android 6.0 and later, then starts
 * AsyncCall. AsyncCall's progress dialog is created on the UI thread, and its doInBackground calls
 * the RetrieveNetworkDetail SOAP operation. onPostExecute parses the reply with XmlParserNetwork
 * and, by each record's type, fills the top, middle and bottom tables through returnTable and the
 * satellite tables through returnSatellitePoint. strValue first carries the center name and is
 * then replaced by the raw reply; all phone cells share onClickListener.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import java.util.Random;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NetworkDetail extends Fragment {

    View myView;
    /**
     * Labels are matched by field position in the |-separated record read by returnTable: index i
     * labels field i for 0 to 12, and index 13 labels whatever remains after them. Blank entries
     * give rows with no label.
     */
    String[] lables = {"Center:", "Franchisee Name:", "Address:", "", "", "PinCode:", "City:", "State:", "ContactPerson:", "Phone:", "", "", "", "Email:"};
    static final int REQUEST_CALL_PHONE=100;
    String strValue;
    List<DataModelNetwork> data=null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_network_detail, container, false);

        // Runtime permission requests exist only from Android 6.0; older versions grant CALL_PHONE
        // at install.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission( getActivity(),android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
            }
        }

        // The arguments bundle must exist and carry NwName; the value is sent to the service as
        // the CenterName parameter.
        strValue = getArguments().getString("NwName");
        call = new AsyncCall();
        call.execute();
        return myView;
    }

    /**
     * Adds a bold title row, then takes data apart one |-terminated field at a time for 13 fields,
     * adding a label/value row for each non-empty field. For "A|B|…" the first pass shows "A" and
     * data becomes "B|…".
     */
    public TableLayout returnTable(int tableName, String data, String tblHeader) {
        TableLayout tableLayout = (TableLayout) myView.findViewById(tableName); //Inner Table Layout 1
        // Column 1 holds the values, so letting it shrink makes long text wrap instead of running
        // past the screen.
        tableLayout.setColumnShrinkable(1, true);

        TextView tv = new TextView(getActivity());
        TableRow tr = new TableRow(getActivity());
        TextView lbl;

        tv.setTextColor(Color.WHITE);
        tv.setPadding(15, 10, 15, 10);
        tv.setTextSize(17);
        tv.setTextColor(Color.parseColor("#FFFFFF"));
        tv.setTypeface(null, Typeface.BOLD);
        tv.setText(tblHeader);
        tr.addView(tv);
        tableLayout.addView(tr);
        String centerPhone1 = "";
        String centerPhone2 = "";
        String MobileNo = "";
        String ManagerPhone = "";

        //Inner Table Layout 2
        for (int i = 0; i < 13; i++) {
            Random r=new Random();
            int b=500;
            TableRow tr1 = new TableRow(getActivity());
            // If fewer than 13 separators remain, first is -1 and substring throws; the exception
            // reaches onPostExecute's catch, which ends rendering for the rest of the reply.
            Integer first = data.indexOf("|");
            String text ="";
            // Fields 3 and 4 are shown with a comma appended, so "Main Road" becomes "Main Road,".
            if(i==3 || i==4){
                text = data.substring(0, first) + ",";
            }else{
                text = data.substring(0, first);
            }

            data = data.substring(first + 1);
            lbl = new TextView(getActivity());
            lbl.setTextColor(Color.parseColor("#FFFFFF"));
            lbl.setPadding(15, 0, 15, 0);
            TextView tv1 = new TextView(getActivity());
            tv1.setTextColor(Color.parseColor("#FFFFFF"));
            lbl.setText(lables[i]);
            tv1.setText(text);

            // Empty fields add no row at all, so their labels are not shown either.
            if(tv1.getText().length()!=0) {
                if (i == 9) {
                    // Fields 9 to 12 become bold, clickable cells, and the listener finds each one
                    // again by this id. For i = 9 the bound is (500 − 9) × 9 = 4419, so the id is
                    // a multiple of 9 from 0 to 39762.
                    tv1.setId(r.nextInt((b-(i))*i)*i);
                    tv1.setTextColor(Color.parseColor("#FFFFFF"));
                    tv1.setTypeface(null, Typeface.BOLD);
                    tv1.setOnClickListener(onClickListener);
                    centerPhone1 = text;
                }
                else if (i == 10) {
                    tv1.setId(r.nextInt((b-(i))*i)*i);
                    tv1.setTextColor(Color.parseColor("#FFFFFF"));
                    tv1.setTypeface(null, Typeface.BOLD);
                    tv1.setOnClickListener(onClickListener);
                    centerPhone2 = text;
                }
                else if (i == 11) {
                    tv1.setId(r.nextInt((b-(i))*i)*i);
                    tv1.setTextColor(Color.parseColor("#FFFFFF"));
                    tv1.setTypeface(null, Typeface.BOLD);
                    tv1.setOnClickListener(onClickListener);
                    MobileNo = text;
                }
                else if (i == 12) {
                    tv1.setId(r.nextInt((b-(i))*i)*i);
                    tv1.setTextColor(Color.parseColor("#FFFFFF"));
                    tv1.setTypeface(null, Typeface.BOLD);
                    tv1.setOnClickListener(onClickListener);
                    ManagerPhone = text;
                }

                // A phone row after the first is shown only if its text is not contained in an
                // earlier phone value. With field 9 "111, 222" and field 11 "222", the field 11
                // row is skipped.
                if (i >= 9 && i <= 12) {
                    if (i == 9) {
                        tr1.addView(lbl);
                        tr1.addView(tv1);
                        tableLayout.addView(tr1);
                    } else if (!centerPhone1.contains(centerPhone2) && i == 10) {
                        tr1.addView(lbl);
                        tr1.addView(tv1);
                        tableLayout.addView(tr1);
                    } else if (!centerPhone1.contains(MobileNo) && !centerPhone2.contains(MobileNo) && i == 11) {
                        tr1.addView(lbl);
                        tr1.addView(tv1);
                        tableLayout.addView(tr1);
                    } else if (!centerPhone1.contains(ManagerPhone) && !centerPhone2.contains(ManagerPhone) && !MobileNo.contains(ManagerPhone) && i == 12) {
                        tr1.addView(lbl);
                        tr1.addView(tv1);
                        tableLayout.addView(tr1);
                    }
                } else {
                    tr1.addView(lbl);
                    tr1.addView(tv1);
                    tableLayout.addView(tr1);
                }
            }
        }
        // Whatever follows the 13th separator is the final value; it is shown under lables[13]
        // only when non-empty.
        if (data.length() != 0) {
            TableRow tr1 = new TableRow(getActivity());
            lbl = new TextView(getActivity());
            lbl.setTextColor(Color.parseColor("#FFFFFF"));
            lbl.setPadding(15, 0, 15, 0);
            TextView tv1 = new TextView(getActivity());
            tv1.setTextColor(Color.parseColor("#FFFFFF"));
            lbl.setText(lables[13]);
            tv1.setText(data);
            tr1.addView(lbl);
            tr1.addView(tv1);
            tableLayout.addView(tr1);
        }
        return tableLayout;
    }

    /**
     * When the list is non-empty, adds an orange heading and one row with each | replaced by three
     * spaces, so "A|B" shows as "A   B". An empty list adds nothing.
     */
    public TableLayout returnSatellitePoint(int tblName, String SatellitePointList){
        TableLayout tableLayout = (TableLayout) myView.findViewById(tblName); //Inner Table Layout 1
        tableLayout.setColumnShrinkable(0, true);
        if (SatellitePointList.length() != 0) {
            TableRow tr = new TableRow(getActivity());
            TextView lbl = new TextView(getActivity());
            lbl.setTypeface(null, Typeface.BOLD);
            lbl.setPadding(15, 10, 15, 10);
            lbl.setTextSize(17);
            lbl.setTextColor(Color.parseColor("#E67115"));
            lbl.setText("Satellite Point");
            tr.addView(lbl);
            tableLayout.addView(tr);


            TableRow tr1 = new TableRow(getActivity());
            TextView tv = new TextView(getActivity());
            tv.setPadding(15, 0, 15, 0);
            tv.setTextColor(Color.parseColor("#FFFFFF"));
            tv.setText(SatellitePointList.replace("|", "   "));
            tr1.addView(tv);
            tableLayout.addView(tr1);
        }
        return tableLayout;
    }

    /**
     * All phone cells share this listener. It re-reads the tapped cell's text, drops hyphens and
     * keeps the part before the first comma, so "0261-123, 987" dials "0261123".
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            TextView vt = (TextView) myView.findViewById(id);
            //After Getting Value to get especialy Sign and Mobile No
            String phoneNo = vt.getText().toString().replace("-", "");
            if (phoneNo.contains(",")) {
                int first = phoneNo.indexOf(",");
                phoneNo = phoneNo.substring(0, (first));
            }
            PackageManager pm = getActivity().getPackageManager();
            // Permission is checked at tap time because the user may have denied the request made
            // in onCreateView; without it only a toast appears.
            int hasPerm = pm.checkPermission(android.Manifest.permission.CALL_PHONE, getActivity().getPackageName());

            if (hasPerm == PackageManager.PERMISSION_GRANTED) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phoneNo));
                startActivity(callIntent);
            } else {
                Toast.makeText(getActivity(), "Allow this App To Make a Call...", Toast.LENGTH_SHORT).show();
            }
        }
    };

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
         * Created when AsyncCall is constructed in onCreateView, so the dialog appears before
         * execute() starts the background work; it stays cancelable until onPostExecute turns that
         * off.
         */
        final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please wait ...", "Retrieve Center Detail ...", true);

        @Override
        protected String doInBackground(String... params) {
            String[] paramname = {"CenterName"};
            String[] paramValue = {strValue};
            // The raw reply is stored back into strValue, which onPostExecute parses; result holds
            // the same string.
            String res = new CallSoap().callWebService(paramname, paramValue, "RetrieveNetworkDetail", "RetrieveNetworkDetail");
            strValue = res;
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Loading.setCancelable(false);
            try {
                BufferedReader br = new BufferedReader(new StringReader(strValue));
                InputSource is = new InputSource(br);
                XmlParserNetwork parser = new XmlParserNetwork();
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser sp = factory.newSAXParser();
                XMLReader reader = sp.getXMLReader();
                reader.setContentHandler(parser);
                reader.parse(is);
                // Each parsed record is rendered by its type code; several records add to the same
                // tables, and type codes other than 1 to 3 add nothing.
                data = parser.list;
                if (data != null) {
                    for (DataModelNetwork xmlRowdata : data) {
                        if (xmlRowdata != null) {
                            TableRow tr = new TableRow(getActivity());
                            // Type 1 fills the top table from the RO string. Type 2 puts the
                            // parent in the top table, its satellite list below it and the RO in
                            // the middle. Type 3 adds one more level, ending with the RO in the
                            // bottom table.
                            if (Integer.parseInt(xmlRowdata.getStrType().toString()) == 1) {
                                returnTable(R.id.tblTop, xmlRowdata.getStrRO(), "Center Detail");
                            } else if (Integer.parseInt(xmlRowdata.getStrType().toString()) == 2) {
                                returnTable(R.id.tblTop, xmlRowdata.getStrParent(), "Center Detail");
                                returnSatellitePoint(R.id.tblSpTop, xmlRowdata.getStrList());
                                returnTable(R.id.tblMiddle, xmlRowdata.getStrRO(), "Related Hub");
                            } else if (Integer.parseInt(xmlRowdata.getStrType().toString()) == 3) {
                                returnTable(R.id.tblTop, xmlRowdata.getStrSatellitePoint(), "Center Detail");
                                returnTable(R.id.tblMiddle, xmlRowdata.getStrParent(), "Parent Center Detail");
                                returnSatellitePoint(R.id.tblSpMiddle, xmlRowdata.getStrList());
                                returnTable(R.id.tblBottom, xmlRowdata.getStrRO(), "Related Hub");
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // A parse or rendering failure is only logged; the tables keep whatever was added
                // before it.
                ex.printStackTrace();
            } finally {
                // Dismissed in finally, so the dialog closes whether parsing succeeds or not.
                Loading.dismiss();
            }
        }
    }

    /**
     * Only a denial is acted on, with a toast; a grant needs no action because onClickListener
     * checks the permission on every tap.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            switch (requestCode){
                case REQUEST_CALL_PHONE:
                    if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    }
                    else{
                        Toast.makeText(getActivity(), "Allow this App To Make a Call...", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
}
