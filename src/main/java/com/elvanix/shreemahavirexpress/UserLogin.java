/*
 * Runs the login screen as a fragment with two panels: one for username and password, one for an
 * OTP code. Sign-in first checks the input. When the device is offline it compares the input with
 * the user row cached through DbHelper. When online it starts a worker thread that calls the SOAP
 * service twice: once to check the app version and once to validate the user. For each parsed
 * reply row it stores session values on the application-level AppCommon and opens the screen for
 * that row's designation. Delivery designations also refresh the locally cached area, reason and
 * product lists. Some roles get an OTP marker, which switches to the OTP panel. VerifyOtp and
 * ResendOtp then read the entry id, mobile number and designation that this login step stored on
 * AppCommon, so they only work after a login reply has been handled.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class UserLogin extends Fragment
{
    /**
     * Root of the inflated layout; every view field below is looked up from it in onCreateView.
     */
    View myView;
    Button btnSignIn, btnReset;
    EditText edtUserName, edtPassword;
    CheckBox chkShowPass;

    Button btnRegenerate, btnApplyOtp, btnCancel;

    TextView lblMsg;
    /**
     * The login panel and the OTP panel are toggled opposite each other by the Cancel button, by
     * the OTP-required branch of callFunction and by a successful VerifyOtp.
     */
    LinearLayout llLogin, llOtp;
    EditText edtOtp;

    String strRegNo;

    Boolean isOtpReq = false;
    /**
     * OTP marker from the most recent ValidateUser reply row. It is reset to null before each
     * ValidateUser call and set only by the RO USER, Company Owner and Branch Manager branches. An
     * empty string means those roles go straight to their screen; any other non-null value shows
     * the OTP panel. It is written on the worker thread.
     */
    String otpData;

    //Database
    DbHelper objDbHelper;
    /**
     * Filled from a delivery row's '~'-separated lists and then copied into the local database.
     * For example a reason list "x|y~z|w" becomes two entries, and each entry is split on '|' into
     * the two values passed to insertReason.
     */
    String[] arrReason, arrProducs;
    /**
     * Local instance used here only for the isConnected checks; session values are written to the
     * application's own AppCommon, reached by casting the application context.
     */
    AppCommon objAppCommon;

    /**
     * Inflates the layout, binds every view and wires the listeners; the DbHelper is built from
     * getActivity(), so this relies on the fragment already being attached.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view itself;
        // attaching here as well would add it twice.
        myView = inflater.inflate(R.layout.layout_user_login, container, false);

        btnSignIn = (Button) myView.findViewById(R.id.btnSignIn);
        btnReset = (Button) myView.findViewById(R.id.btnReset);

        edtUserName = (EditText) myView.findViewById(R.id.edtLoginUserName);
        edtPassword = (EditText) myView.findViewById(R.id.edtLoginPassword);
        chkShowPass = (CheckBox) myView.findViewById(R.id.chkLoginShowPass);

        llLogin = (LinearLayout) myView.findViewById(R.id.layoutLogin);
        llOtp = (LinearLayout) myView.findViewById(R.id.layoutOTP);

        edtOtp = (EditText) myView.findViewById(R.id.edtOtp);

        btnApplyOtp = (Button) myView.findViewById(R.id.btnApplyOtp);
        btnCancel = (Button) myView.findViewById(R.id.btnCancelOtp);
        btnRegenerate = (Button) myView.findViewById(R.id.btnRegenerateOtp);
        lblMsg = (TextView) myView.findViewById(R.id.lblOtpMsg);

        strRegNo = "";
        objAppCommon = new AppCommon();
        objDbHelper = new DbHelper(getActivity());

        // The Sign In button discards validateDetail's result; only the keyboard action below uses
        // it.
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateDetail();
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearInputs();
            }
        });

        // Returning validateDetail's result tells the IME whether the action was handled; on empty
        // fields or a failed offline match it returns false, so the default editor action still
        // runs.
        edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
               return validateDetail();
            }
        });

        // A null transformation shows the password as plain text; unchecking puts the masking
        // transformation back.
        chkShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    edtPassword.setTransformationMethod(null);
                else
                    edtPassword.setTransformationMethod(new PasswordTransformationMethod());
            }
        });

        // Done on the OTP field returns true only when a network is present and VerifyOtp was
        // started. Offline it shows the network toast and returns false.
        edtOtp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean isOtpVerified = false;
                if(objAppCommon.isConnected(getActivity())) {
                    isOtpVerified = true;
                    VerifyOtp();
                } else {
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
                return isOtpVerified;
            }
        });

        // The OTP button runs the same connectivity-gated VerifyOtp as the keyboard action,
        // without returning anything.
        btnApplyOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(objAppCommon.isConnected(getActivity())) {
                    VerifyOtp();
                } else {
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Cancel clears only the username and password fields; the OTP field is cleared separately
        // when the OTP panel is shown again by callFunction.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearInputs();
                llOtp.setVisibility(View.GONE);
                llLogin.setVisibility(View.VISIBLE);
            }
        });

        // Regenerate asks the server for a fresh OTP for the entry id and mobile number stored
        // during login, and only when a network is present.
        btnRegenerate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(objAppCommon.isConnected(getActivity())) {
                    ResendOtp();
                } else {
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return myView;
    }

    /**
     * Checks the inputs and starts a login. Online, it returns true as soon as callFunction's
     * worker thread is launched, before the server has answered; the real outcome arrives later on
     * that thread. Offline, it returns true only when the cached user row matches, and then opens
     * DboyIndex directly.
     */
    public Boolean validateDetail()
    {
        Boolean isSuccess = false;
        // Both fields are trimmed before the empty check, so input made only of spaces is treated
        // as missing. The username is checked before the password.
        if (edtUserName.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), "Enter User Name.", Toast.LENGTH_SHORT).show();
            isSuccess = false;
        } else if (edtPassword.getText().toString().trim().length() == 0) {
            Toast.makeText(getActivity(), "Enter Password.", Toast.LENGTH_SHORT).show();
            isSuccess = false;
        } else {
            if (objAppCommon.isConnected(getActivity())) {
                isSuccess = true;
                // Names and values are paired by index for CallSoap, so slot 0 is the user id,
                // slot 1 the password and slot 2 the registration code.
                final String[] arrParamName = new String[]{"paramUserId", "paramPassword","regCode"};
                final String[] arrParamValue = new String[3];
                arrParamValue[0] = edtUserName.getText().toString().trim();
                arrParamValue[1] = edtPassword.getText().toString().trim();

                // The Firebase instance token can be null before registration completes; an empty
                // string is sent in that case so the third parameter is never null.
                String strDeviceId = FirebaseInstanceId.getInstance().getToken() == null ?
                        "" : FirebaseInstanceId.getInstance().getToken();
                arrParamValue[2] = strDeviceId;

                callFunction(arrParamName, arrParamValue);
            }
            else {
                // Offline fallback: only the first cached row is compared. The username match
                // ignores case and the password must match exactly.
                Cursor c = objDbHelper.getUserDetail();
                if(c.moveToFirst()) {
                    if(c.getString(c.getColumnIndex("Username")).equalsIgnoreCase(edtUserName.getText().toString().trim())
                            &&
                            c.getString(c.getColumnIndex("Password")).equals(edtPassword.getText().toString().trim()))
                    {
                        isSuccess = true;
                        // The cast relies on the application object being an AppCommon; screens
                        // opened later read these session values from it.
                        AppCommon tmpAppCommon = (AppCommon)getActivity().getApplicationContext();
                        tmpAppCommon.setIntEntryId(c.getInt(c.getColumnIndex("Entry_Id")));
                        tmpAppCommon.setIntCenterId(c.getInt(c.getColumnIndex("Center_Id")));
                        tmpAppCommon.setStrPassword(c.getString(c.getColumnIndex("Password")));
                        tmpAppCommon.setIntReference(c.getInt(c.getColumnIndex("Reference")));
                        tmpAppCommon.setStrDesignation(c.getString(c.getColumnIndex("Designation")));
                        tmpAppCommon.setStrAccessPattern(c.getString(c.getColumnIndex("Access_Pattern")));

                        Intent intent = new Intent(getActivity(),DboyIndex.class);
                        startActivity(intent);
                    }
                    else {
                        isSuccess = false;
                        Toast.makeText(getActivity(), "Enter Valid Login Detail", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // With no cached row there is nothing to check offline, so the network error
                    // message is shown and the result stays false.
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            }
        }

        return isSuccess;
    }

    /**
     * Empties both credential fields; the OTP field and the visible panel are left as they are.
     */
    public void clearInputs()
    {
        edtUserName.setText("");
        edtPassword.setText("");
    }

    /**
     * Runs the online login on a new thread behind a progress dialog, using the parameter arrays
     * built by validateDetail. The order is: check the app version, then for each version row that
     * needs no update call ValidateUser, parse its rows, and route each row by designation. The
     * dialog is dismissed and the credential fields are cleared in finally, whatever the outcome.
     */
    public void callFunction(final String[] arrParamName, final String[] arrParamValue)
    {
        // Indeterminate and not cancelable, so the user cannot use the form until the finally
        // block dismisses it.
        final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ... ", "Validating Detail ...", true, false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //Check for App version
                    final PackageManager manager = getActivity().getPackageManager();
                    final PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);

                    String[] ParamName = new String[2];
                    ParamName[0] = "strAppCode";
                    ParamName[1] = "strAppVersion";

                    String[] ParamValue = new String[2];
                    ParamValue[0] = Integer.toString(info.versionCode);
                    ParamValue[1] = info.versionName;

                    //Checking For App versions
                    CallSoap objCallSoap = new CallSoap();
                    String result = objCallSoap.callWebService(ParamName, ParamValue, "checkAppVersion", "checkAppVersion");

                    // The SOAP reply is a string of XML; XmlParserLogin collects the parsed rows
                    // into its list field, and the same pattern is repeated for every call in this
                    // class.
                    final BufferedReader br = new BufferedReader(new StringReader(result));
                    final InputSource is = new InputSource(br);
                    final XmlParserLogin parser = new XmlParserLogin();

                    SAXParserFactory factory = SAXParserFactory.newInstance();

                    SAXParser sp = factory.newSAXParser();
                    XMLReader reader = sp.getXMLReader();

                    reader.setContentHandler(parser);
                    reader.parse(is);

                    // ValidateUser runs once for each version row that reports no update. A reply
                    // with no rows, or a null list, ends the thread without logging in, and the
                    // finally block still clears the fields.
                    final List<DataModelUserDetail> userData = parser.list;
                    if (userData != null) {
                        for (DataModelUserDetail detail : userData) {
                            // An update is required: the toast is posted to the UI thread, the
                            // store page is opened, and the login stops.
                            if(detail.getAppUpdate()) {
                                AppCommon.runOnUiThread(UserLogin.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), "You need to update Application first...",Toast.LENGTH_LONG).show();
                                    }
                                });
                                // The market: URI is tried first. If no activity can handle it,
                                // startActivity throws and the web address of the same store page
                                // is opened instead.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market:details?id=com.elvanix.shreemahavirexpress")));
                                } catch (Exception e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=com.elvanix.shreemahavirexpress")));
                                }

                                // Returning from run still executes the finally block, so the
                                // dialog is dismissed and the fields are cleared on this path too.
                                return;
                            }
                            else {
                                // Reset before each ValidateUser call so a value left by an
                                // earlier attempt cannot trigger the OTP panel.
                                isOtpReq = false;
                                otpData = null;

                                // Sends the user id, password and token pairs built by
                                // validateDetail.
                                String result1 = objCallSoap.callWebService(arrParamName, arrParamValue, "ValidateUser", "ValidateUser");

                                BufferedReader br1 = new BufferedReader(new StringReader(result1));
                                InputSource is1 = new InputSource(br1);
                                XmlParserLogin parser1 = new XmlParserLogin();

                                SAXParserFactory factory1 = SAXParserFactory.newInstance();

                                SAXParser sp1 = factory1.newSAXParser();
                                XMLReader reader1 = sp1.getXMLReader();

                                reader1.setContentHandler(parser1);
                                reader1.parse(is1);

                                List<DataModelUserDetail> userData1 = parser1.list;
                                if (userData1 != null) {
                                    // Holds the delivery row's values for insert_Dboy_Detail; it
                                    // is filled only in the delivery branch.
                                    DataModelUserDetail objUserDetail = new DataModelUserDetail();
                                    // Each row is routed by its designation string. Delivery Boy
                                    // and Delivery Boy NC go to the local-cache branch below; the
                                    // other roles are matched here by exact, case-sensitive
                                    // comparison.
                                    for (DataModelUserDetail xmlRowData : userData1) {

                                        if (!xmlRowData.getStrDesignation().equals("Delivery Boy") && !xmlRowData.getStrDesignation().equals("Delivery Boy NC")) {
                                            // Customer rows skip the OTP check. The weight and
                                            // amount flags use Boolean.parseBoolean, so only the
                                            // text "true" in any letter case gives true, and
                                            // anything else, including null, gives false.
                                            if (xmlRowData.getStrDesignation().equals("Customer")) {
                                                final AppCommon objCommon = (AppCommon) getActivity().getApplicationContext();
                                                objCommon.setIntEntryId(xmlRowData.getIntEntryId());
                                                objCommon.setIntCenterId(xmlRowData.getIntCenterId());
                                                objCommon.setStrUserName(xmlRowData.getStrUserName());
                                                objCommon.setStrPassword(xmlRowData.getStrPassword());
                                                objCommon.setIntReference(xmlRowData.getIntReference());
                                                objCommon.setStrDesignation(xmlRowData.getStrDesignation());
                                                objCommon.setStrAccessPattern(xmlRowData.getStrAccessPattern());
                                                objCommon.setWeightFlag(Boolean.parseBoolean(xmlRowData.getStrWgtFlag()));
                                                objCommon.setAmountFlag(Boolean.parseBoolean(xmlRowData.getStrAmtFlag()));

                                                Intent obj = new Intent(getActivity(), ClientIndex.class);
                                                startActivity(obj);

                                            } else if (xmlRowData.getStrDesignation().equals("RO USER")) {
                                                final AppCommon objCommon = (AppCommon) getActivity().getApplicationContext();
                                                objCommon.setIntEntryId(xmlRowData.getIntEntryId());
                                                objCommon.setIntCenterId(xmlRowData.getIntCenterId());
                                                objCommon.setStrUserName(xmlRowData.getStrUserName());
                                                objCommon.setStrPassword(xmlRowData.getStrPassword());
                                                objCommon.setIntReference(xmlRowData.getIntReference());
                                                objCommon.setStrDesignation(xmlRowData.getStrDesignation());
                                                objCommon.setStrAccessPattern(xmlRowData.getStrAccessPattern());
                                                objCommon.setStrMobileNo(xmlRowData.getMobileNo());
                                                objCommon.setStrRoname(xmlRowData.getStrRocenter());

                                                otpData = xmlRowData.getOtpData();
                                                // An empty OTP marker opens the RO screen at once. A
                                                // non-empty one leaves navigation to VerifyOtp,
                                                // after the OTP panel is shown further down.
                                                if (otpData.equals("")) {
                                                    Intent obj = new Intent(getActivity(), ROIndex.class);
                                                    startActivity(obj);
                                                }

                                            } else if (xmlRowData.getStrDesignation().equals("Company Owner")) {
                                                final AppCommon objCommon = (AppCommon) getActivity().getApplicationContext();
                                                objCommon.setIntEntryId(xmlRowData.getIntEntryId());
                                                objCommon.setIntCenterId(xmlRowData.getIntCenterId());
                                                objCommon.setStrUserName(xmlRowData.getStrUserName());
                                                objCommon.setStrPassword(xmlRowData.getStrPassword());
                                                objCommon.setIntReference(xmlRowData.getIntReference());
                                                objCommon.setStrDesignation(xmlRowData.getStrDesignation());
                                                objCommon.setStrAccessPattern(xmlRowData.getStrAccessPattern());
                                                objCommon.setStrMobileNo(xmlRowData.getMobileNo());

                                                otpData = xmlRowData.getOtpData();
                                                if (otpData.equals("")) {
                                                    Intent obj = new Intent(getActivity(), SuperIndex.class);
                                                    startActivity(obj);
                                                }
                                            } else if(xmlRowData.getStrDesignation().equals("Branch Manager")) {
                                                final AppCommon objCommon = (AppCommon) getActivity().getApplicationContext();
                                                objCommon.setIntEntryId(xmlRowData.getIntEntryId());
                                                objCommon.setIntCenterId(xmlRowData.getIntCenterId());
                                                objCommon.setStrUserName(xmlRowData.getStrUserName());
                                                objCommon.setStrPassword(xmlRowData.getStrPassword());
                                                objCommon.setStrDesignation(xmlRowData.getStrDesignation());
                                                objCommon.setStrAccessPattern(xmlRowData.getStrAccessPattern());
                                                objCommon.setStrMobileNo(xmlRowData.getMobileNo());

                                                otpData = xmlRowData.getOtpData();
                                                if(otpData.equals("")) {
                                                    Intent obj = new Intent(getActivity(), BranchMgrIndex.class);
                                                    startActivity(obj);
                                                }
                                            } else {
                                                AppCommon.runOnUiThread(UserLogin.this, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        objDbHelper.delete_User_Detail();
                                                        Toast.makeText(getActivity(), "Enter Valid Login Detail", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                        else {
                                            // Delivery rows are copied into objUserDetail so
                                            // insert_Dboy_Detail can cache them for later offline
                                            // logins.
                                            objUserDetail.setIntEntryId(xmlRowData.getIntEntryId());
                                            objUserDetail.setIntCenterId(xmlRowData.getIntCenterId());
                                            objUserDetail.setStrUserName(xmlRowData.getStrUserName());
                                            objUserDetail.setStrPassword(xmlRowData.getStrPassword());
                                            objUserDetail.setIntReference(xmlRowData.getIntReference());
                                            objUserDetail.setStrDesignation(xmlRowData.getStrDesignation());
                                            objUserDetail.setStrAccessPattern(xmlRowData.getStrAccessPattern());
                                            // Splitting on the class [~] treats the tilde
                                            // literally. An empty list string yields a single
                                            // empty element, which the reason count below treats
                                            // as zero.
                                            arrReason = xmlRowData.getDelNotesList().split("[~]");
                                            arrProducs = xmlRowData.getProductList().split("[~]");

                                            // If a user is already cached, the typed credentials
                                            // must match that row, here with case ignored for both
                                            // fields, before the cache is replaced. With no cached
                                            // row the else branch stores the new user directly.
                                            Cursor c = objDbHelper.getUserDetail();
                                            if(c.moveToFirst()) {
                                                if(c.getString(c.getColumnIndex("Username")).equalsIgnoreCase(edtUserName.getText().toString().trim())
                                                        &&
                                                        c.getString(c.getColumnIndex("Password")).equalsIgnoreCase(edtPassword.getText().toString().trim()))
                                                {
                                                    AppCommon tmpAppCommon = (AppCommon)getActivity().getApplicationContext();
                                                    tmpAppCommon.setIntEntryId(xmlRowData.getIntEntryId());
                                                    tmpAppCommon.setIntCenterId(xmlRowData.getIntCenterId());
                                                    tmpAppCommon.setStrUserName(xmlRowData.getStrUserName());
                                                    tmpAppCommon.setStrPassword(xmlRowData.getStrPassword());
                                                    tmpAppCommon.setIntReference(xmlRowData.getIntReference());
                                                    tmpAppCommon.setStrDesignation(xmlRowData.getStrDesignation());
                                                    tmpAppCommon.setStrAccessPattern(xmlRowData.getStrAccessPattern());

                                                    // The old cached row is deleted before the new one
                                                    // is inserted, so the table holds the current user's
                                                    // details.
                                                    objDbHelper.delete_User_Detail();
                                                    objDbHelper.insert_Dboy_Detail(objUserDetail);

                                                    // Only plain Delivery Boy rows carry areas. If the
                                                    // first area entry is empty, the existing areas are
                                                    // kept because deleteAllArea is not reached. Each
                                                    // area entry is split on '|' and its second and
                                                    // third parts are stored.
                                                    if(xmlRowData.getStrDesignation().equals("Delivery Boy"))
                                                    {
                                                        String arrArea[] = xmlRowData.getAreaList().split("[~]");
                                                        if (!arrArea[0].equals("")) {
                                                            objDbHelper.deleteAllArea();

                                                            int cnt = arrArea.length;
                                                            for (int i = 0; i < cnt; i++) {
                                                                String tmp[] = arrArea[i].split("[|]");
                                                                objDbHelper.insertArea(tmp[1], tmp[2]);
                                                            }
                                                        }
                                                    }

                                                    // Reasons are cleared and reloaded. For example
                                                    // "x|y~z|w" gives a count of 2 and inserts (x, y)
                                                    // then (z, w), while "" gives a count of 0.
                                                    objDbHelper.deleteReasonList();
                                                    int cnt = arrReason[0].equals("") ? 0 : arrReason.length;
                                                    for(int i = 0; i < cnt; i++)
                                                    {
                                                        String[] tmp = arrReason[i].split("[|]");
                                                        objDbHelper.insertReason(tmp[0],tmp[1]);
                                                    }

                                                    // Products have no empty check, so an empty product
                                                    // string inserts one empty product; each
                                                    // '~'-separated part is stored whole.
                                                    objDbHelper.deleteProductList();
                                                    cnt = arrProducs.length;
                                                    for(int i = 0; i < cnt; i++)
                                                    {
                                                        objDbHelper.insertProduct(arrProducs[i]);
                                                    }
                                                    // The database is closed after all list writes for
                                                    // this row.
                                                    objDbHelper.closeDb();

                                                    // Delivery Boy NC users have their data cached, but
                                                    // no screen is opened for them.
                                                    if(!xmlRowData.getStrDesignation().equals("Delivery Boy NC")) {
                                                        Intent obj = new Intent(getActivity(), DboyIndex.class);
                                                        startActivity(obj);
                                                    }
                                                }
                                                else {
                                                    // The cached credentials did not match the typed
                                                    // ones, so nothing is overwritten and the user is
                                                    // told another user registered this device.
                                                    AppCommon.runOnUiThread(UserLogin.this, new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(getActivity(), "This device registered by another delivery boy...", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            }
                                            else {
                                                // First delivery login on this device: the session
                                                // is set and the local cache is filled without any
                                                // credential comparison.
                                                final AppCommon objCommon = (AppCommon) getActivity().getApplicationContext();
                                                objCommon.setIntEntryId(xmlRowData.getIntEntryId());
                                                objCommon.setIntCenterId(xmlRowData.getIntCenterId());
                                                objCommon.setStrUserName(xmlRowData.getStrUserName());
                                                objCommon.setStrPassword(xmlRowData.getStrPassword());
                                                objCommon.setIntReference(xmlRowData.getIntReference());
                                                objCommon.setStrDesignation(xmlRowData.getStrDesignation());
                                                objCommon.setStrAccessPattern(xmlRowData.getStrAccessPattern());

                                                objDbHelper.delete_User_Detail();
                                                objDbHelper.insert_Dboy_Detail(objUserDetail);

                                                if(xmlRowData.getStrDesignation().equals("Delivery Boy"))
                                                {
                                                    String arrArea[] = xmlRowData.getAreaList().split("[~]");
                                                    if (!arrArea[0].equals("")) {
                                                        objDbHelper.deleteAllArea();

                                                        int cnt = arrArea.length;
                                                        for (int i = 0; i < cnt; i++) {
                                                            String tmp[] = arrArea[i].split("[|]");
                                                            objDbHelper.insertArea(tmp[1], tmp[2]);
                                                        }
                                                    }
                                                }

                                                objDbHelper.deleteReasonList();
                                                int cnt = arrReason[0].equals("") ? 0 : arrReason.length;
                                                for(int i = 0; i < cnt; i++)
                                                {
                                                    String[] tmp = arrReason[i].split("[|]");
                                                    objDbHelper.insertReason(tmp[0],tmp[1]);
                                                }

                                                objDbHelper.deleteProductList();
                                                cnt = arrProducs.length;
                                                for(int i = 0; i < cnt; i++)
                                                {
                                                    objDbHelper.insertProduct(arrProducs[i]);
                                                }
                                                objDbHelper.closeDb();

                                                if(!xmlRowData.getStrDesignation().equals("Delivery Boy NC")) {
                                                    Intent obj = new Intent(getActivity(), DboyIndex.class);
                                                    startActivity(obj);
                                                }
                                            }
                                        }

                                        // Checked after every row. A non-empty marker set by an
                                        // OTP role shows the OTP panel with an empty code field;
                                        // view changes are posted to the UI thread.
                                        if(otpData != null && !otpData.equals("")) {
                                            AppCommon.runOnUiThread(UserLogin.this, new Runnable() {
                                                @Override
                                                public void run() {
                                                    edtOtp.setText(null);
                                                    llLogin.setVisibility(View.GONE);
                                                    llOtp.setVisibility(View.VISIBLE);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppCommon.runOnUiThread(UserLogin.this, new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "Cannot Connect to Server", Toast.LENGTH_LONG).show();
                        }
                    });
                } finally {
                    // Runs on every path, including the update return: the dialog is dismissed and
                    // both credential fields are emptied on the UI thread.
                    AppCommon.dismiss(Loading);
                    AppCommon.runOnUiThread(UserLogin.this, new Runnable() {
                        @Override
                        public void run() {
                            edtUserName.setText(null);
                            edtPassword.setText(null);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Sends the stored entry id and the typed code to VerifyOtp on a worker thread. For each reply
     * row, "ERROR" shows a retry message, "SUCCESS" restores the login panel and opens the screen
     * for the designation stored at login, and any other text is shown as it is in the message
     * label.
     */
    public void VerifyOtp() {
        // The code is trimmed first, so input made only of spaces counts as missing and no request
        // is sent.
        if(edtOtp.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), "Enter OTP No...",Toast.LENGTH_LONG).show();
        } else {
            try {
                final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...",
                        "Verifying OTP...", true, false);
                Thread ValidateOtp = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The entry id comes from the login reply, so this must run after
                            // callFunction has handled an OTP role's row.
                            AppCommon objCommon = (AppCommon)getActivity().getApplicationContext();
                            String[] paramName = new String[2];
                            paramName[0] = "entryId";
                            paramName[1]= "otpNo";

                            String[] paramValue = new String[2];
                            paramValue[0]= String.valueOf(objCommon.getIntEntryId());
                            // The code text is read on the worker thread when the request is
                            // built, not when the button was pressed.
                            paramValue[1] = edtOtp.getText().toString().trim();

                            //Call Web service
                            CallSoap objCallSoap = new CallSoap();
                            String strResult = objCallSoap.callWebService(paramName, paramValue, "VerifyOtp", "VerifyOtp");

                            BufferedReader br = new BufferedReader(new StringReader(strResult));
                            InputSource is = new InputSource(br);
                            XmlParserLogin parser = new XmlParserLogin();

                            SAXParserFactory factory = SAXParserFactory.newInstance();

                            //Generate SAX Parser
                            SAXParser sp = factory.newSAXParser();

                            // Get the XMLReader of the SAXParser we created
                            XMLReader reader = sp.getXMLReader();
                            // Create a new ContentHandler and apply it to the XML-Reader
                            reader.setContentHandler(parser);

                            // Tell the XMLReader to start parsing the XML
                            reader.parse(is);

                            // Get all data
                            List<DataModelUserDetail> data = parser.list;
                            // A reply with no rows, or a null list, leaves the panel unchanged
                            // apart from the dialog being dismissed.
                            if (data != null) {
                                for (DataModelUserDetail detail : data) {
                                    // Copied into a final local so the UI-thread runnable can read
                                    // it; each row posts its own runnable.
                                    final String result = detail.getOtpData();
                                    AppCommon.runOnUiThread(UserLogin.this, new Runnable() {
                                        @Override
                                        public void run() {
                                            if(result.equals("ERROR")) {
                                                lblMsg.setText("Error While Verifying OTP...\nPlease Try Later");
                                            } else if(result.equals("SUCCESS")){
                                                AppCommon objCommon = (AppCommon)getActivity().getApplicationContext();
                                                // Designation comes from the session set during
                                                // login. A designation other than these three gets
                                                // no navigation on SUCCESS, and the OTP panel stays
                                                // visible.
                                                if(objCommon.getStrDesignation().equals("RO USER")) {
                                                    llLogin.setVisibility(View.VISIBLE);
                                                    llOtp.setVisibility(View.GONE);

                                                    Intent obj = new Intent(getActivity(), ROIndex.class);
                                                    startActivity(obj);

                                                } else if(objCommon.getStrDesignation().equals("Company Owner")) {
                                                    llLogin.setVisibility(View.VISIBLE);
                                                    llOtp.setVisibility(View.GONE);

                                                    Intent obj = new Intent(getActivity(), SuperIndex.class);
                                                    startActivity(obj);
                                                } else if(objCommon.getStrDesignation().equals("Branch Manager")) {
                                                    llLogin.setVisibility(View.VISIBLE);
                                                    llOtp.setVisibility(View.GONE);

                                                    Intent obj = new Intent(getActivity(), BranchMgrIndex.class);
                                                    startActivity(obj);
                                                }
                                            } else {
                                                lblMsg.setText(result);
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                            AppCommon.runOnUiThread(UserLogin.this, new Runnable() {
                                @Override
                                public void run() {
                                    // Failures in the call or the parse are reported with the
                                    // generic fetch-error string, not the server's text.
                                    Toast.makeText(getActivity(),R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } finally {
                            // Dismissed on success and on failure alike.
                            AppCommon.dismiss(Loading);
                        }
                    }
                });
                ValidateOtp.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks RegenerateOTP for a new code using the entry id and mobile number stored during an OTP
     * role's login. The result is shown in the OTP panel's label, and no panel switch or
     * navigation happens here.
     */
    public void ResendOtp() {
        try {
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...",
                    "Re-Generating OTP ...", true, false);
            Thread Regenerate = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppCommon objCommon = (AppCommon)getActivity().getApplicationContext();
                        String[] paramName = new String[2];
                        paramName[0] = "entryId";
                        paramName[1]= "MobileNo";

                        String[] paramValue = new String[2];
                        paramValue[0]= String.valueOf(objCommon.getIntEntryId());
                        // The mobile number is stored only by the RO USER, Company Owner and
                        // Branch Manager branches of callFunction, which are the roles that reach
                        // this panel.
                        paramValue[1] = objCommon.getStrMobileNo();

                        //Call Web service
                        CallSoap objCallSoap = new CallSoap();
                        String strResult = objCallSoap.callWebService(paramName, paramValue, "RegenerateOTP", "RegenerateOTP");

                        BufferedReader br = new BufferedReader(new StringReader(strResult));
                        InputSource is = new InputSource(br);
                        XmlParserLogin parser = new XmlParserLogin();

                        SAXParserFactory factory = SAXParserFactory.newInstance();

                        //Generate SAX Parser
                        SAXParser sp = factory.newSAXParser();

                        // Get the XMLReader of the SAXParser we created
                        XMLReader reader = sp.getXMLReader();
                        // Create a new ContentHandler and apply it to the XML-Reader
                        reader.setContentHandler(parser);

                        // Tell the XMLReader to start parsing the XML
                        reader.parse(is);

                        // Get all data
                        List<DataModelUserDetail> data = parser.list;
                        // Each reply row posts its text to the label, so with several rows the
                        // last one posted stays visible.
                        if (data != null) {
                            for (DataModelUserDetail detail : data) {
                                final String result = detail.getOtpData();
                                AppCommon.runOnUiThread(UserLogin.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        // "ERROR" is replaced by a fixed retry message; any other
                                        // text, such as a confirmation, is shown exactly as
                                        // received.
                                        if(result.equals("ERROR")) {
                                            lblMsg.setText("Error While Re-Generating OTP...\nPlease Try Later");
                                        } else {
                                            lblMsg.setText(result);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        AppCommon.runOnUiThread(UserLogin.this, new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(),R.string.errorFetchData, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        // The dialog is dismissed whether or not the request or the parse
                        // succeeded.
                        AppCommon.dismiss(Loading);
                    }
                }
            });
            Regenerate.start();
        } catch (Exception e) {
            // Only catches errors thrown while showing the dialog or starting the thread; errors
            // inside the thread are reported by its own catch with a toast.
            e.printStackTrace();
        }
    }
}
