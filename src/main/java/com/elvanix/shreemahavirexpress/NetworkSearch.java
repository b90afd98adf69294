/*
 * Searches centers by name. A query of at least three characters is sent to the RetrieveCenterList
 * web service on an AsyncTask. The XML reply is parsed into rows, and their pipe-separated entries
 * become a list of center names. The keyboard action and the search button both start a search
 * after a connectivity check. Tapping a listed name opens NetworkDetail with that name as its
 * argument. The field strValue is shared along the way: it holds the query, then the raw reply,
 * then the tapped name.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NetworkSearch extends Fragment {

    EditText edtSearch;
    Button btnSearch;
    ListView lstCenter;
    View myView;

    /**
     * Holds the trimmed query until doInBackground replaces it with the raw reply. onPostExecute
     * parses this field rather than its argument, and a list tap overwrites it again with the
     * chosen name.
     */
    String strValue;
    List<DataModelNetwork> data = null;
    /**
     * Center entries from the last parsed reply, each read as name|location|phone; replaced on
     * every successful parse.
     */
    List<String> tmpCenterList = new ArrayList<>();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_network_search,container, false);
        // Used only for its connectivity check, which both search triggers run before calling
        // callFunction.
        final AppCommon obj = new AppCommon();
        edtSearch = (EditText) myView.findViewById(R.id.edtSearch);
        btnSearch = (Button) myView.findViewById(R.id.btnSearch);
        lstCenter = (ListView) myView.findViewById(R.id.lstCenter);

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
                Boolean result = false;

                // Returning callFunction's result consumes the editor action only when a search
                // started. When offline, or when the query is too short, false is returned and the
                // keyboard's default handling still runs.
                if(obj.isConnected(getActivity())){
                    result = callFunction();
                }
                else{
                    Toast.makeText(getActivity(), R.string.nwErrorName,Toast.LENGTH_LONG).show();
                }

                return result;
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(obj.isConnected(getActivity())){
                    callFunction();
                }
                else{
                    Toast.makeText(getActivity(), R.string.nwErrorName,Toast.LENGTH_LONG).show();
                }

            }
        });

        lstCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name is read from the tapped row's view, so it is the same text getView
                // wrote into txtCenter.
                TextView txtItem = (TextView) view.findViewById(R.id.txtCenter);
                strValue = txtItem.getText().toString().trim();
                Bundle bundle = new Bundle();
                bundle.putString("NwName",strValue);
                NetworkDetail obj = new NetworkDetail();
                obj.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                // The detail screen replaces this fragment in content_frame, and the transaction
                // is not added to the back stack.
                fragmentManager.beginTransaction().replace(R.id.content_frame, obj).commit();
                MainActivity.toolbar.setTitle("Network Detail");
            }
        });

        return myView;
    }


    /**
     * Starts a search only when the raw text is at least three characters; the length is measured
     * before trimming, so "ab " passes and "ab" is sent. Returns true only when an AsyncCall was
     * started; otherwise it sets an error on the field and returns false.
     */
    public Boolean  callFunction(){
        if (edtSearch.getText().toString().length() >= 3) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                    .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            edtSearch.setError(null);
            strValue = edtSearch.getText().toString().trim();
            // Each search builds a new task, and this field keeps only the latest, whose dialog
            // onDestroyView closes.
            call = new AsyncCall();
            call.execute();
            return true;
        } else {
            edtSearch.setError("Enter atleast 3 characters to search.");
        }
        return false;
    }


    AsyncCall call;

    /**
     * The dialog sits on the activity's window, so it is closed with the view: when the activity
     * goes before the reply (a rotation), it neither leaks nor is dismissed after its window.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (call != null) call.Loading.dismiss();
    }

    public class AsyncCall extends AsyncTask<String, Void, String> {
        /**
         * Built as a field initializer, so the dialog appears when the task object is constructed
         * on the UI thread, before execute runs.
         */
        final ProgressDialog Loading = ProgressDialog.show(getActivity(),"Please wait ...",
                "Retrieve Center List ...", true);
        @Override
        protected String doInBackground(String... params) {
            // The service takes a single parameter named param that carries the query.
            String paramname[] = { "param" };
            String paramValue[] = { strValue };
            CallSoap objCallSoap = new CallSoap();
            String res = objCallSoap.callWebService(paramname, paramValue,
                    "RetrieveCenterList", "RetrieveCenterList");
            // onPostExecute parses strValue, so the reply must be stored here; result carries the
            // same string.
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
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setContentHandler(parser);
                reader.parse(is);
                //rows collected by the parser
                data = parser.list;
                if (data != null) {
                    // Only the last non-null row's list survives; earlier rows are overwritten,
                    // and a reply with no rows lists no centers.
                    tmpCenterList = new ArrayList<>();
                    for (DataModelNetwork xmlRowdata : data) {
                        if (xmlRowdata != null) {
                            tmpCenterList = xmlRowdata.getNwList();
                        }
                    }
                    //Add the data in ArrayList (collection) Object
                    ArrayList<CenterListDataModel> centerDetail;
                    centerDetail = new ArrayList<CenterListDataModel>();
                    for (int i = 0; i < tmpCenterList.size(); i++) {
                        // The name is the text before the first |, the location lies between the
                        // first and last |, and the phone follows the last |.
                        // "Ahmedabad|Naroda|12345" gives "Ahmedabad", "Naroda" and "12345", and
                        // only the name goes into the model. An entry with no | makes firstPos -1,
                        // so substring throws and the catch below is reached.
                        Integer firstPos = tmpCenterList.get(i).toString().indexOf("|");
                        Integer secondPos = tmpCenterList.get(i).toString().lastIndexOf("|");
                        String strCenterName = tmpCenterList.get(i).toString().substring(0, firstPos);
                        String strLocation = tmpCenterList.get(i).toString().substring(firstPos + 1, secondPos);
                        String strPhNo = tmpCenterList.get(i).toString().substring(secondPos + 1);
                        CenterListDataModel nwData = new CenterListDataModel();
                        nwData.setCenterName(strCenterName);
                        centerDetail.add(nwData);
                    }

                    // A new adapter is set after each successful parse, replacing the previous
                    // results.
                    lstCenter.setAdapter(new CenterListAdapter(getActivity(), centerDetail));
                }
            }
            catch (Exception e) {
                // Parse and format errors are only logged, the list keeps its earlier adapter, and
                // finally still closes the dialog.
                e.printStackTrace();
            }
            finally
            {
                Loading.dismiss();
            }
        }
    }


    /**
     * Row model for the list; in this file only setCenterName is called on it.
     */
    public class CenterListDataModel {
        private String centerName;
        private String location;
        private String phNo;

        public String getCenterName() {
            return centerName;
        }

        public void setCenterName(String centerName) {
            this.centerName = centerName;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getPhNo() {
            return phNo;
        }

        public void setPhNo(String phNo) {
            this.phNo = phNo;
        }

    }

    /**
     * Backs the ListView with the parsed center models; the position doubles as the item id.
     */
    public class CenterListAdapter extends BaseAdapter {


        private ArrayList<CenterListDataModel> listData;
        private LayoutInflater layoutInflater;

        public CenterListAdapter(Context aContext, ArrayList<CenterListDataModel> listData) {
            this.listData = listData;
            layoutInflater = LayoutInflater.from(aContext);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when the ListView has no recycled view to pass in. A recycled
            // row carries its ViewHolder in its tag, so findViewById runs once per row view.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.layout_network_list, null);
                holder = new ViewHolder();
                holder.txtCenterName = (TextView) convertView.findViewById(R.id.txtCenter);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only the center name is bound, so a recycled row always gets the text for its new
            // position.
            holder.txtCenterName.setText(listData.get(position).getCenterName());

            return convertView;
        }

        class ViewHolder {
            TextView txtCenterName;
            TextView txtLocation;
            TextView txtPhno;
        }
    }
}
