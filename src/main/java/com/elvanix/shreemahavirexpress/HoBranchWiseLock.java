/*
 * Shows a branch lock settings screen. It loads the branch list from a SOAP service, lets the user
 * pick a branch by its exact name, loads that branch's three day counts and 22 lock checkboxes,
 * and sends the edited values back. Control flows from onCreateView to fillCenters; the Get button
 * calls clearControls and then getCenterDetail; the Apply button calls varifyData and then
 * updateCenterLockDetail. Each network call runs on its own thread behind a progress dialog the
 * user cannot cancel, parses the reply with XmlParserSuperUser, and passes widget changes to
 * AppCommon.runOnUiThread. The fields arrCenter and centerId carry the chosen branch from Get
 * through to Apply.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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

public class HoBranchWiseLock extends Fragment {

    View myView;
    AutoCompleteTextView txtCenter;
    /**
     * Day-count fields. When read, they are filled from positions 0, 1 and 2 of the reply's days
     * list. When sent, their texts are joined with commas in that same order.
     */
    EditText edtBackDays, edtDailyReport, edtDrsScan;
    /**
     * chkp1 to chkp10 map one to one onto positions 0 to 9 of the daily lock list, both when it is
     * read and when it is sent.
     */
    CheckBox chkp1, chkp2, chkp3, chkp4, chkp5, chkp6, chkp7, chkp8, chkp9, chkp10;
    /**
     * There is no chkf2. chkf1 and chkf3 to chkf13, in that order, map onto positions 0 to 11 of
     * the software lock list for both reading and sending.
     */
    CheckBox chkf1, chkf3, chkf4, chkf5, chkf6, chkf7, chkf8, chkf9, chkf10, chkf11, chkf12, chkf13;
    Button btnGet, btnApply;
    /**
     * Id of the branch chosen by the last successful Get. It is sent with both the detail request
     * and the update request. It is reset to empty after every Apply reply, so varifyData rejects
     * a new Apply until Get is pressed again.
     */
    String centerId = "";

    // Empty until the branch list arrives, so a lookup before then, or after a reply with no rows,
    // matches nothing.
    String[] arrCenter = new String[0], arrDays, arrDailyLock, arrSoftwareLock;
    /**
     * Names offered by the dropdown. fillCenters' UI step appends one name per arrCenter entry and
     * then "Select One".
     */
    List<String> lstCenter = new ArrayList<String>();
    ArrayAdapter<String> adpCenter;
    /**
     * Written by the update worker thread and read by the UI runnable that it posts afterwards.
     */
    Boolean isSuccess = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        myView = inflater.inflate(R.layout.layout_ho_branch_wise_lock, container, false);

        txtCenter = myView.findViewById(R.id.edtLockBranchName);
        edtBackDays = myView.findViewById(R.id.edtLockBackDateDaysEntry);
        edtDailyReport = myView.findViewById(R.id.edtLockBookingWithoutDailyReport);
        edtDrsScan = myView.findViewById(R.id.edtLockGenerateDRS);

        chkp1 = myView.findViewById(R.id.chkLockp1);
        chkp2 = myView.findViewById(R.id.chkLockp2);
        chkp3 = myView.findViewById(R.id.chkLockp3);
        chkp4 = myView.findViewById(R.id.chkLockp4);
        chkp5 = myView.findViewById(R.id.chkLockp5);
        chkp6 = myView.findViewById(R.id.chkLockp6);
        chkp7 = myView.findViewById(R.id.chkLockp7);
        chkp8 = myView.findViewById(R.id.chkLockp8);
        chkp9 = myView.findViewById(R.id.chkLockp9);
        chkp10 = myView.findViewById(R.id.chkLockp10);

        chkf1 = myView.findViewById(R.id.chkLockf1);
        chkf3 = myView.findViewById(R.id.chkLockf3);
        chkf4 = myView.findViewById(R.id.chkLockf4);
        chkf5 = myView.findViewById(R.id.chkLockf5);
        chkf6 = myView.findViewById(R.id.chkLockf6);
        chkf7 = myView.findViewById(R.id.chkLockf7);
        chkf8 = myView.findViewById(R.id.chkLockf8);
        chkf9 = myView.findViewById(R.id.chkLockf9);
        chkf10 = myView.findViewById(R.id.chkLockf10);
        chkf11 = myView.findViewById(R.id.chkLockf11);
        chkf12 = myView.findViewById(R.id.chkLockf12);
        chkf13 = myView.findViewById(R.id.chkLockf13);

        btnGet = myView.findViewById(R.id.btnHoLockGet);
        btnApply = myView.findViewById(R.id.btnHoLockApply);

        // fillCenters handles its own network and parse errors inside the thread. This catch only
        // covers anything thrown while showing the dialog or starting the thread.
        try {
            fillCenters();
        } catch (Exception exe) {

        }

        txtCenter.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done key triggers the check. Other editor actions fall through and
                // return false.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    int len = arrCenter.length;
                    Boolean isFound = false;
                    for (int i = 0; i < len; i++) {
                        // Each entry has the form name|id. The pipe is written as "[|]" because a
                        // bare "|" in a Java regex is alternation between two empty patterns,
                        // which would split the text between every character.
                        String[] tmp = arrCenter[i].split("[|]");
                        if (tmp[0].equals(txtCenter.getText().toString())) {
                            isFound = true;
                            break;
                        }
                    }
                    if (!isFound) {
                        // The match is exact and case sensitive. For example, picking "Select One"
                        // from the dropdown clears the box, because that label is added to
                        // lstCenter but never to arrCenter.
                        txtCenter.setText(null);
                    }
                    // Returning false marks the action as not consumed, so the keyboard's default
                    // Done behaviour still runs.
                    handled = false;
                }
                return handled;
            }
        });

        //button click event
        btnGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCommon obj = new AppCommon();
                // Connectivity is checked before the name lookup, so offline taps only show the
                // network message.
                if (obj.isConnected(getActivity())) {
                    if (!txtCenter.getText().toString().equals("")) {
                        int len = arrCenter.length;
                        Boolean isFound = false;
                        for (int i = 0; i < len; i++) {
                            String[] tmp = arrCenter[i].split("[|]");
                            if (tmp[0].equals(txtCenter.getText().toString())) {
                                // The id is the part after the pipe. An entry "North|17" whose
                                // name matches the typed text sets centerId to "17".
                                centerId = tmp[1];
                                isFound = true;
                                break;
                            }
                        }
                        if (!isFound) {
                            txtCenter.setText(null);
                        }
                        if (isFound) {
                            //Get Data
                            clearControls();
                            getCenterDetail();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Enter Branch Name", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            }

        });

        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (varifyData()) {
                    // The three day counts are joined with commas, for example "7,2,3". The detail
                    // reply is split on "|", but this request uses commas.
                    String daysString = edtBackDays.getText().toString() + "," + edtDailyReport.getText().toString() + "," + edtDrsScan.getText().toString();

                    // The Booleans from ChkSts turn into the text "true" or "false" when
                    // concatenated. This gives ten comma-separated values, such as
                    // "true,false,false,…".
                    String dailyLockString = ChkSts(chkp1) + "," + ChkSts(chkp2) + "," + ChkSts(chkp3) + "," + ChkSts(chkp4) + "," + ChkSts(chkp5)
                            + "," + ChkSts(chkp6) + "," + ChkSts(chkp7) + "," + ChkSts(chkp8) + "," + ChkSts(chkp9) + "," + ChkSts(chkp10);

                    // Twelve values, in chkf1, chkf3 … chkf13 order, matching the positions used
                    // when the detail is read.
                    String softwareLockString = ChkSts(chkf1) + "," + ChkSts(chkf3) + "," + ChkSts(chkf4) + "," + ChkSts(chkf5) + "," + ChkSts(chkf6) + "," + ChkSts(chkf7)
                            + "," + ChkSts(chkf8) + "," + ChkSts(chkf9) + "," + ChkSts(chkf10) + "," + ChkSts(chkf11) + "," + ChkSts(chkf12) + "," + ChkSts(chkf13);

                    updateCenterLockDetail(daysString, dailyLockString, softwareLockString);
                }
            }
        });

        return myView;
    }

    /**
     * Resets only the day fields and the lock checkboxes. The branch name box and centerId are
     * left as they are.
     */
    public void clearControls() {
        edtBackDays.setText(null);
        edtDailyReport.setText(null);
        edtDrsScan.setText(null);

        chkp1.setChecked(false);
        chkp2.setChecked(false);
        chkp3.setChecked(false);
        chkp4.setChecked(false);
        chkp5.setChecked(false);
        chkp6.setChecked(false);
        chkp7.setChecked(false);
        chkp8.setChecked(false);
        chkp9.setChecked(false);
        chkp10.setChecked(false);

        chkf1.setChecked(false);
        chkf3.setChecked(false);
        chkf4.setChecked(false);
        chkf5.setChecked(false);
        chkf6.setChecked(false);
        chkf7.setChecked(false);
        chkf8.setChecked(false);
        chkf9.setChecked(false);
        chkf10.setChecked(false);
        chkf11.setChecked(false);
        chkf12.setChecked(false);
        chkf13.setChecked(false);
    }

    public void fillCenters() {
        try {
            // The last two arguments make the spinner indeterminate and not cancelable, so the
            // user waits until the finally block dismisses it.
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...",
                    "Fetching Branch List ...", true,
                    false);
            // The SOAP call runs off the main thread because Android rejects network access on the
            // UI thread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // This service method takes no parameters, so both arrays are empty.
                        String[] paramName = new String[]{};
                        String[] paramValue = new String[]{};

                        String xmlResult = new CallSoap().callWebService(paramName, paramValue, "RetrieveCentersForLock", "RetrieveCentersForLock");

                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                        InputSource is = new InputSource(br);
                        XmlParserSuperUser parser = new XmlParserSuperUser();

                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        // external entities resolve to nothing
                        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                        reader.setContentHandler(parser);
                        reader.parse(is);

                        List<DataModelSuperUser> data = parser.list;
                        if (data != null) {
                            for (DataModelSuperUser xmlRowData : data) {
                                // Each row replaces arrCenter, so only the last row's
                                // "~"-separated list is kept.
                                arrCenter = xmlRowData.getRetrieveCentersForLockResult().split("[~]");
                            }
                        }

                        // arrCenter was filled on the worker thread. The adapter and the widget
                        // are built only inside this posted runnable.
                        AppCommon.runOnUiThread(HoBranchWiseLock.this, new Runnable() {

                            @Override
                            public void run() {
                                int len = arrCenter.length;
                                for (int i = 0; i < len; i++) {
                                    String[] tmp = arrCenter[i].split("[|]");
                                    // Only the name part is shown in the dropdown. The id stays in
                                    // arrCenter for the lookup done by Get.
                                    lstCenter.add(tmp[0]);
                                }
                                // "Select One" is appended after the names, so it is the last
                                // suggestion, not the first.
                                lstCenter.add("Select One");

                                adpCenter = new ArrayAdapter<String>(getActivity(),
                                        R.layout.simple_list_pickup_center_item, lstCenter);
                                txtCenter.setAdapter(adpCenter);
                                // With a threshold of 1, suggestions appear after a single typed
                                // character.
                                txtCenter.setThreshold(1);
                            }
                        });


                    } catch (Exception exe) {
                        exe.printStackTrace();
                        AppCommon.runOnUiThread(HoBranchWiseLock.this, new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(
                                        getActivity(),
                                        "Error while fetching Branch list.Please try again.",
                                        Toast.LENGTH_SHORT).show();
                                // Any failure while fetching or parsing sends the user to
                                // SuperIndex after the toast.
                                Intent intent = new Intent(getActivity(), SuperIndex.class);
                                startActivity(intent);
                            }

                        });

                    } finally {
                        // The finally block runs on both the success path and the failure path, so
                        // the dialog is released either way. The posted UI runnable may run after
                        // this.
                        AppCommon.dismiss(Loading);
                    }
                }
            }).start();
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }

    public void getCenterDetail() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard that the Get tap leaves open, before the progress dialog appears.
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...",
                    "Fetching Lock Detail ...", true,
                    false);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // centerId is read when the thread runs. It holds the value that Get set
                        // just before calling this method.
                        String[] paramName = new String[]{"paramCenterId"};
                        String[] paramValue = new String[]{centerId};

                        String xmlResult = new CallSoap().callWebService(paramName, paramValue, "RetrieveCenterLockDetail", "RetrieveCenterLockDetail");

                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                        InputSource is = new InputSource(br);
                        XmlParserSuperUser parser = new XmlParserSuperUser();

                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        // external entities resolve to nothing
                        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                        reader.setContentHandler(parser);
                        reader.parse(is);

                        List<DataModelSuperUser> data = parser.list;
                        // A reply with no rows fills nothing, not the last branch's locks.
                        arrDays = arrDailyLock = arrSoftwareLock = new String[0];
                        if (data != null) {
                            for (DataModelSuperUser xmlRowData : data) {
                                // The three lists are pipe-separated. When there are several rows,
                                // the last row's values win.
                                arrDays = xmlRowData.getHoLockDetailDays().split("[|]");
                                arrDailyLock = xmlRowData.getHoLockDetailDaily().split("[|]");
                                arrSoftwareLock = xmlRowData.getHoLockDetailSoftware().split("[|]");
                            }
                        }

                        AppCommon.runOnUiThread(HoBranchWiseLock.this, new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // Positions are read in order inside one try block. If a list
                                    // is shorter than expected, the first missing index throws and
                                    // every later control keeps the blank state set by
                                    // clearControls. With no rows, arrDays[0] throws at once and
                                    // nothing is filled.
                                    edtBackDays.setText(arrDays[0]);
                                    edtDailyReport.setText(arrDays[1]);
                                    edtDrsScan.setText(arrDays[2]);

                                    setCheckBox(arrDailyLock[0], chkp1);
                                    setCheckBox(arrDailyLock[1], chkp2);
                                    setCheckBox(arrDailyLock[2], chkp3);
                                    setCheckBox(arrDailyLock[3], chkp4);
                                    setCheckBox(arrDailyLock[4], chkp5);
                                    setCheckBox(arrDailyLock[5], chkp6);
                                    setCheckBox(arrDailyLock[6], chkp7);
                                    setCheckBox(arrDailyLock[7], chkp8);
                                    setCheckBox(arrDailyLock[8], chkp9);
                                    setCheckBox(arrDailyLock[9], chkp10);

                                    setCheckBox(arrSoftwareLock[0], chkf1);
                                    setCheckBox(arrSoftwareLock[1], chkf3);
                                    setCheckBox(arrSoftwareLock[2], chkf4);
                                    setCheckBox(arrSoftwareLock[3], chkf5);
                                    setCheckBox(arrSoftwareLock[4], chkf6);
                                    setCheckBox(arrSoftwareLock[5], chkf7);
                                    setCheckBox(arrSoftwareLock[6], chkf8);
                                    setCheckBox(arrSoftwareLock[7], chkf9);
                                    setCheckBox(arrSoftwareLock[8], chkf10);
                                    setCheckBox(arrSoftwareLock[9], chkf11);
                                    setCheckBox(arrSoftwareLock[10], chkf12);
                                    setCheckBox(arrSoftwareLock[11], chkf13);
                                } catch (Exception exe) {
                                    exe.printStackTrace();
                                }
                            }

                        });


                    } catch (Exception exe) {
                        exe.printStackTrace();
                        AppCommon.runOnUiThread(HoBranchWiseLock.this, new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(
                                        getActivity(),
                                        "Error while fetching Lock Detail.Please try again.",
                                        Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(getActivity(), SuperIndex.class);
                                startActivity(intent);
                            }

                        });

                    } finally {
                        AppCommon.dismiss(Loading);
                    }
                }
            }).start();
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }

    public void setCheckBox(String status, CheckBox chk) {
        // parseBoolean is true only for "true" in any letter case. For example, "TRUE" checks the
        // box, while "1", "yes" or null uncheck it.
        if (Boolean.parseBoolean(status)) {
            chk.setChecked(true);
        } else {
            chk.setChecked(false);
        }
    }

    public Boolean varifyData() {
        AppCommon obj = new AppCommon();
        Boolean result = false;
        // Uses the application context for the connectivity check, unlike the Get handler, which
        // passes the activity.
        if (obj.isConnected(getActivity().getApplicationContext())) {
            // The checks run in this order and the first one that fails decides the outcome. Only
            // one toast is shown, and the later fields are not checked.
            if (centerId.equals("")) {
                Toast.makeText(getActivity(), "Enter Branch Name...",
                        Toast.LENGTH_SHORT).show();
                result = false;
            } else if (edtBackDays.getText().toString().equals("")) {
                Toast.makeText(getActivity(), "Enter Back Days...",
                        Toast.LENGTH_SHORT).show();
                result = false;
            } else if (edtDailyReport.getText().toString().equals("")) {
                Toast.makeText(getActivity(), "Enter Daily Report Days...",
                        Toast.LENGTH_SHORT).show();
                result = false;
            } else if (edtDrsScan.getText().toString().equals("")) {
                Toast.makeText(getActivity(), "Enter D.R.S. Scan Pending Days...",
                        Toast.LENGTH_SHORT).show();
                result = false;
            } else {
                result = true;
            }
        } else {
            Toast.makeText(getActivity(), R.string.nwErrorName,
                    Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }

    public Boolean ChkSts(CheckBox chk) {
        // Returns the box's current checked state as a Boolean. The Apply handler concatenates it
        // into the lock strings.
        return (chk.isChecked() == true) ? true : false;
    }

    /**
     * The three strings are built by the Apply handler and are final so the worker thread can
     * capture them.
     */
    public void updateCenterLockDetail(final String daysStr, final String dailyLockStr, final String softwareLockStr) {
        try {
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...",
                    "Updating Status ...", true,
                    false);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Parameter names and values are paired by position, so the two arrays
                        // must keep the same order and length.
                        String[] paramName = new String[]{"paramCenterId", "paramDays", "paramDaily", "paramSoftware"};
                        String[] paramValue = new String[]{centerId, daysStr, dailyLockStr, softwareLockStr};

                        String xmlResult = new CallSoap().callWebService(paramName, paramValue, "UpdateCenterLockDetail", "UpdateCenterLockDetail");

                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                        InputSource is = new InputSource(br);
                        XmlParserSuperUser parser = new XmlParserSuperUser();

                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        // external entities resolve to nothing
                        reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                        reader.setContentHandler(parser);
                        reader.parse(is);

                        List<DataModelSuperUser> data = parser.list;
                        // A response with no rows is no success, whatever the previous Apply gave.
                        isSuccess = false;
                        if (data != null) {
                            for (DataModelSuperUser xmlRowData : data) {
                                // Each row overwrites the flag, so the last row's result decides
                                // the message.
                                isSuccess = xmlRowData.getUpdateCenterLockDetailResult();
                            }
                        }

                        AppCommon.runOnUiThread(HoBranchWiseLock.this, new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // Shows the outcome of the update. Both branches go on to the
                                    // same reset below.
                                    if (isSuccess) {
                                        Toast.makeText(getActivity(), "Lock Applied Successfully...",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getActivity(), "Some Error occured while Appling Branch Lock...",
                                                Toast.LENGTH_SHORT).show();
                                    }

                                    // The reset happens whether or not the update succeeded. The
                                    // form and the chosen branch are cleared, and centerId becomes
                                    // empty, so the next Apply fails varifyData with "Enter Branch
                                    // Name..." until Get is pressed again.
                                    clearControls();

                                    centerId = "";
                                    txtCenter.setText(null);
                                } catch (Exception exe) {
                                    exe.printStackTrace();
                                }
                            }

                        });


                    } catch (Exception exe) {
                        exe.printStackTrace();
                        AppCommon.runOnUiThread(HoBranchWiseLock.this, new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(
                                        getActivity(),
                                        "Some Error occured while Appling Branch Lock...",
                                        Toast.LENGTH_SHORT).show();
                                // As with the two fetch methods, a call or parse exception ends
                                // with a toast and a move to SuperIndex. The form is left as it
                                // was.
                                Intent intent = new Intent(getActivity(), SuperIndex.class);
                                startActivity(intent);
                            }

                        });

                    } finally {
                        AppCommon.dismiss(Loading);
                    }
                }
            }).start();
        } catch (Exception exe) {
            exe.printStackTrace();
        }
    }
}
