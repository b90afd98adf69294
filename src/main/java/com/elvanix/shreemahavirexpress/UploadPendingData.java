/*
 * Shows how many signature records wait in the local database and, on a button press, uploads them
 * to a web service on a background thread. Each record's image file is read, Base64-encoded and
 * sent with a pipe-separated data string, and the parsed XML reply decides whether the file and
 * its row are deleted. The shared DbHelper is used both by the count refresh on the UI thread and
 * by the upload thread, and the database is closed after each count and each delete. A
 * non-cancelable progress dialog covers the upload and is dismissed in a finally block, after
 * which the count is refreshed on the UI thread.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class UploadPendingData extends Fragment {
    //region FIELDS
    View myView;
    TextView lblDigSign;
    Button btnAll;
    DbHelper objDbHelper;
    AppCommon objAppCommon;
    /**
     * Shown as the closing toast of an upload run; a record the server does not confirm switches
     * it to the partial-failure text.
     */
    String strMsg = "Digital signed Documents uploaded successfully.";
    /**
     * Request code that onRequestPermissionsResult matches to recognise the storage permission
     * reply.
     */
    static final int REQUEST_STORAGE_PERMISSION = 123;
    //endregion

    //region Default Code
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_upload_pending_data, container, false);

        //region Initialize Objects
        lblDigSign = (TextView) myView.findViewById(R.id.lblPendingDigSign);

        btnAll = (Button) myView.findViewById(R.id.btnPendingUploadAll);

        objDbHelper = new DbHelper(getActivity());
        // A plain instance used only for the isConnected check; the upload reads user ids from the
        // application-context object instead.
        objAppCommon = new AppCommon();
        //endregion

        //region Runtime Permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(getActivity(),android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_STORAGE_PERMISSION);
            }
        }
        //endregion

        //region Fill Pending Count
        fillPendingCount();
        //endregion
        
        //region  Upload All Pending Entries
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The network check runs on the UI thread before any work starts; when
                    // offline, only a toast is shown and nothing is uploaded.
                    if(objAppCommon.isConnected(getActivity())){
                        final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait...","Uploading Data to Server...", true, false);
                        // The upload runs off the UI thread because it does a file read and a
                        // network call for every record.
                        Thread uploadAllEntry = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    uploadDigSign();
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                } finally {
                                    // The finally block closes the dialog and refreshes the count
                                    // even when the upload throws; the refresh is posted to the UI
                                    // thread because it updates a view.
                                    AppCommon.dismiss(Loading);
                                    AppCommon.runOnUiThread(UploadPendingData.this, new Runnable() {
                                        @Override
                                        public void run() {
                                            fillPendingCount();
                                        }
                                    });
                                }
                            }
                        });
                        uploadAllEntry.start();
                    }
                    else{
                        Toast.makeText(getActivity(), R.string.nwErrorName,Toast.LENGTH_SHORT).show();
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        //endregion

        return myView;
    }
    //endregion

    //region Runtime Permission
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,@NonNull int[] grantResults) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //code for deny
            switch (requestCode) {
                case REQUEST_STORAGE_PERMISSION:
                    // An empty result array means the request was interrupted, so it is treated
                    // like a denial and the toast is shown.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    } else {
                        Toast.makeText(getActivity(), "Allow this App To Access Phone Storage...", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }
    //endregion

    //region Fill Pending Count
    private void fillPendingCount() {
        try {
            // Any exception is swallowed and the label keeps its old text; the database is closed
            // right after the count is read.
            lblDigSign.setText("Pending Digital Signature - " + Integer.toString(objDbHelper.getDigSignCount()));
            objDbHelper.closeDb();
        }catch (Exception ex){

        }
    }
    //endregion

    //region  Upload Signature Image To Server
    private void uploadDigSign() {
        try {
            // An empty cursor skips the loop entirely, so no toast appears.
            Cursor c = objDbHelper.getDigSignDocumentData();
            if (c.moveToFirst()) {
                do {
                    AppCommon objtmp = (AppCommon) getActivity().getApplicationContext();
                    String strImgname = c.getString(c.getColumnIndex("Imagepath"));
                    String docNo = c.getString(c.getColumnIndex("Doc_no"));
                    File f = new File(strImgname);
                    // A row whose image file no longer exists cannot be sent, so the else branch
                    // deletes the row without an upload.
                    if (f.exists()) {
                        // Three spaces are kept when the name or mobile column is empty, so
                        // neither field between the pipes is empty.
                        String refName = "   ";
                        String mobNo = "   ";
                        if (c.getString(c.getColumnIndex("name")).toString().length() != 0) {
                            refName = c.getString(c.getColumnIndex("name"));
                        }
                        if (c.getString(c.getColumnIndex("mobile")).toString().length() != 0) {
                            mobNo = c.getString(c.getColumnIndex("mobile"));
                        }
                        // Example: center 12, reference 5, document A100 and empty name and mobile
                        // give "12|5|A100|   |   ".
                        String strDocNo = objtmp.getIntCenterId() + "|" + objtmp.getIntReference() +"|" + c.getString(c.getColumnIndex("Doc_no")) + "|" + refName + "|" + mobNo;
                        InputStream is = new FileInputStream(strImgname);
                        byte[] imageArray = streamToBytes(is);
                        // Flag 0 is Base64.DEFAULT, which breaks the output into lines of 76
                        // characters.
                        String strImageUpload = Base64.encodeToString(imageArray, 0);
                        String paramname[] = new String[2];
                        paramname[0] = "paramImage";
                        paramname[1] = "paramData";
                        String paramValue[] = new String[2];
                        paramValue[0] = strImageUpload;
                        paramValue[1] = strDocNo;

                        CallSoap objCallSoap = new CallSoap();
                        // The reply is parsed with XmlParserUpload; only a parsed entry whose
                        // upload flag is true removes the file and the database row, so
                        // unconfirmed records stay pending for the next run.
                        String strResult = objCallSoap.callWebService(paramname, paramValue, "UploadDigitalSign", "UploadDigitalSign");
                        BufferedReader br = new BufferedReader(new StringReader(strResult));
                        InputSource inputSource = new InputSource(br);
                        XmlParserUpload parser = new XmlParserUpload();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser parse = factory.newSAXParser();
                        XMLReader reader = parse.getXMLReader();
                        reader.setContentHandler(parser);
                        reader.parse(inputSource);
                        List<DataModelUserDetail> data = parser.list;
                        if (data != null) {
                            for (DataModelUserDetail xmlRowData : data) {
                                if (xmlRowData != null) {
                                    if (xmlRowData.getIsDigSignDocUpload()) {

                                        File fDel = new File(strImgname);
                                        fDel.delete();
                                        objDbHelper.deleteDigSignDocNo(docNo);
                                        objDbHelper.closeDb();

                                    } else {
                                        strMsg = "Some Digital Signed Documents not Uploaded.";
                                    }
                                }
                            }
                        }
                    } else {
                        objDbHelper.deleteDigSignDocNo(docNo);
                        objDbHelper.closeDb();
                    }
                }while(c.moveToNext());
                // One toast per run, posted to the UI thread after every row has been handled.
                AppCommon.runOnUiThread(UploadPendingData.this, new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception ex) {
            // Any exception, from a file read, the call or the parse, ends the loop at that row;
            // rows already handled stay deleted and the rest remain pending.
            ex.printStackTrace();
            AppCommon.runOnUiThread(UploadPendingData.this, new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "Error while Uploading digital signed documents to server.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    //endregion

    //region Common Function
    protected byte[] streamToBytes(InputStream inputStream) {
        // Copies the stream in 1 KB chunks until read returns -1; if a read throws, the bytes
        // gathered so far are returned.
        ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        int len = -1;
        try {
            while ((len = inputStream.read(buffer)) >= 0) {
                os.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return os.toByteArray();
        }
    }
    //endregion
}
