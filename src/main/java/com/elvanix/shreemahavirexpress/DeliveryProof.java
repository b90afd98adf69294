/*
 * Looks up proof of delivery for a document number and shows the returned signature image with a
 * status line. The search runs on a background thread that calls the SOAP service through
 * CallSoap, parses the XML reply with XmlParserUpload, and hands the result back to the UI thread
 * to draw. Two request shapes exist: a typed document number with the user's account reference,
 * or, when the fragment was opened with arguments, the document, DRS id and type passed in. A
 * modal progress dialog covers the call and is dismissed whether it succeeds or fails.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DeliveryProof extends Fragment {
    View myView;
    /**
     * Written on the worker thread and read in the UI runnable it posts, holding the last row's
     * values.
     */
    String strImage,strStatus;
    EditText edtSearch;
    Button btnDelPrfSearch;
    TextView lblResult;
    /**
     * Left empty for a plain search; once set from arguments, it switches every later search to
     * the RetrieveDelProofAll request.
     */
    String docNo = "";
    String drsId = "";
    String type = "";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_delivery_proof, container, false);
        btnDelPrfSearch = (Button) myView.findViewById(R.id.btnDelPrf);
        lblResult = (TextView) myView.findViewById(R.id.lblDelPrfResult);
        edtSearch = (EditText) myView.findViewById(R.id.edtDelPrf);
        Bundle args = getArguments();

        // Arguments mean the caller already knows the document, so the search runs at once without
        // waiting for input.
        if (args != null) {
            docNo =args.getString("docNo").toString() ;
            edtSearch.setText(docNo);
            // An empty DRS id becomes a space because String.split drops trailing empty strings:
            // "D|123456789012|" would give two values for three parameter names, while
            // "D|123456789012| " gives three.
            if(args.getString("drsId").toString().equals("")){
                drsId = " ";
            }else {
                drsId = args.getString("drsId").toString();
            }
            type =args.getString("type").toString() ;
            callFunction();
        }

        // Any editor action starts the search, not only the keyboard's search key, and so does the
        // button below.
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                callFunction();
                return true;
            }
        });

        btnDelPrfSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callFunction();
            }
        });


        return myView ;
    }
    public void callFunction(){
        // Text shorter than 12 characters is rejected before any request; an 11-character entry
        // only shows the field error.
        if(edtSearch.getText().length() < 12){
            edtSearch.setError("Enter valid Document No.");
        }else {
            edtSearch.setError(null);
            try{
                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // The field's own window, as nothing has focus when the screen opens with a
                // document to search.
                inputManager.hideSoftInputFromWindow(edtSearch.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // Not cancelable, so the user stays behind the dialog until the finally block
                // dismisses it.
                final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Data ...", true, false);
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            AppCommon objtmp = (AppCommon) getActivity().getApplicationContext();

                            String Name ;
                            String Value;
                            String Action;
                            // Once docNo is set from arguments, the field's text is only
                            // length-checked and the passed-in document is what gets sent.
                            if (docNo.equals("")) {
                                Name = "paramDocNo|paramAccId";
                                Value = edtSearch.getText().toString() + "|" + objtmp.getIntReference().toString();
                                Action = "RetrieveDelProof";
                            }else {
                                Name = "paramType|paramDocNo|paramDrsId";
                                Value = type+ "|" + docNo+"|"+ drsId ;
                                Action = "RetrieveDelProofAll";
                            }
                            // Names and values are split on the same bar so each name lines up
                            // with the value at its index.
                            String[] paramName = Name.split("[|]");
                            String[] paramValue = Value.split("[|]");
                            CallSoap objCallSoap = new CallSoap();
                            String xmlResult = objCallSoap.callWebService(paramName, paramValue, Action, Action);
                            BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                            InputSource inputSource = new InputSource(br);
                            XmlParserUpload parser = new XmlParserUpload();
                            SAXParserFactory factory = SAXParserFactory.newInstance();
                            SAXParser saxParser = factory.newSAXParser();
                            XMLReader reader = saxParser.getXMLReader();
                            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                            reader.setContentHandler(parser);
                            reader.parse(inputSource);

                            List<DataModelUserDetail> data = parser.list;
                            // A reply with no rows shows no image or status, not the last ones.
                            strImage = "";
                            strStatus = "";
                            if(data != null) {
                                // Each non-null row overwrites the previous one, so with several
                                // rows the last row's image and status are shown.
                                for (DataModelUserDetail xmlRowData : data) {
                                    if (xmlRowData != null) {
                                        strImage = xmlRowData.getStrImage();
                                        strStatus = xmlRowData.getStrStatus();
                                    }
                                }
                            }

                            AppCommon.runOnUiThread(DeliveryProof.this, new Runnable() {
                                @Override
                                public void run() {


                                    // The image arrives as Base64 text; an empty string decodes to
                                    // no bytes, and BitmapFactory then returns null, leaving the
                                    // view blank.
                                    byte[] decodedString = Base64.decode(strImage, Base64.DEFAULT);
                                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                    TouchImageView img = new TouchImageView(getActivity());
                                    img.setLayoutParams(params);
                                    img.setImageBitmap(decodedByte);
                                    img.setMaxZoom(4f);
                                    LinearLayout ll = (LinearLayout)getActivity().findViewById(R.id.lltmp);
                                    // Clearing lltmp first keeps only the newest result on screen
                                    // across repeated searches.
                                    ll.removeAllViews();
                                    ll.addView(img);

                                    lblResult.setText(strStatus);
                                }
                            });

                        } catch (Exception exp) {
                            exp.printStackTrace();
                            AppCommon.runOnUiThread(DeliveryProof.this, new Runnable() {
                                public void run() {
                                    Toast.makeText(getActivity(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } finally {
                            // Runs after both the success and error paths, so the dialog is
                            // dismissed either way.
                            AppCommon.dismiss(Loading);
                        }

                    }

                });
                thread.start();
            }catch(Exception e){
                e.printStackTrace();
            }

        }

    }
}
