/*
 * Lets the user pick a user type and then a user, shows in a checkbox whether that user needs OTP,
 * and sends the checkbox state back to the server. Each step is a SOAP call made on its own worker
 * thread behind a progress dialog, with the XML reply parsed by XmlParserSuperUser and the result
 * applied on the UI thread. Picking a type loads the user list, picking a user loads that user's
 * OTP flag, and Apply posts the new flag. The list is held twice: raw "id|name" entries in
 * arrUserList, and display names in lstUsers behind a "Select One" placeholder, so spinner
 * position p maps to arrUserList[p - 1]. A call that fails while fetching or parsing shows a toast
 * and opens SuperIndex.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HoChangeOTPStatus extends Fragment{
    View myView;
    /**
     * The listener below reads cmbUserTYpe positions as: 0 the placeholder, 1 HO users, 2 RO
     * users.
     */
    Spinner cmbUserTYpe,cmbUser;
    CheckBox chkOtp;
    Button btnApply;
    /**
     * Raw entries of the last user-list reply, written on a worker thread and read on the UI
     * thread both to build lstUsers and to map a chosen position back to a user id.
     */
    String[] arrUserList;
    /**
     * Names shown in cmbUser; index 0 is always the placeholder, so index i + 1 holds the name
     * from arrUserList[i].
     */
    List<String> lstUsers=new ArrayList<String>();
    ArrayAdapter<String> adpUsers;
    /**
     * Last OTP flag read from the server; the status and update threads both write it, and each
     * resets it to false before its call.
     */
    Boolean isOtpRequired=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    myView = inflater.inflate(R.layout.layout_ho_change_otpstatus,container, false);
        cmbUserTYpe=(Spinner)myView.findViewById(R.id.cmbOtpUserType);
        cmbUser=(Spinner)myView.findViewById(R.id.cmbOtpUserList);
        chkOtp=(CheckBox)myView.findViewById(R.id.chkOTP);
        btnApply=(Button)myView.findViewById(R.id.btnOTPApply);

        cmbUserTYpe.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // With the adapter removed the user spinner is empty, which Apply detects through
                // getCount() returning 0.
                if(position==0){
                    cmbUser.setAdapter(null);
                } else if (position==1) {
                    loadUserType("HO USER");
                } else if (position==2) {
                    loadUserType("RO USER");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        cmbUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if(position!=0){
                    // Users are taken by their place in the list, after the placeholder, as two
                    // may share a display name (field 1 of "id|name"); the id is field 0.
                    loadOtpStatus(arrUserList[position-1].split("[|]")[0]);
                }else{
                    // Clears the checkbox so that it does not keep showing the previous user's
                    // flag.
                    chkOtp.setChecked(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Zero items means no user type is chosen, so there is no user to update.
                    if(cmbUser.getCount()!=0){
                        // The placeholder is recognised by its text; for a real user, the id comes
                        // from arrUserList at the selected position minus one.
                        if(!cmbUser.getSelectedItem().toString().equals("Select One")){
                            String userId=arrUserList[cmbUser.getSelectedItemPosition()-1].split("[|]")[0];
                            // A checked box sends status 1, an unchecked box sends 0.
                            if(chkOtp.isChecked()){
                                updateOtpStatus(userId,1);
                            }else{
                                updateOtpStatus(userId,0);
                            }
                            // Cleared as soon as the update thread starts, before the server
                            // answers; on success, both spinners are reset as well.
                            chkOtp.setChecked(false);
                        }else{
                            Toast.makeText(getActivity(),"Select User First...",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getActivity(),"Select User First...",Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        return myView;
    }

    /**
     * Fetches the users of one type and rebuilds cmbUser from them. The type label is sent as
     * paramUserType to getOtpUserList. The reply is a '~'-separated list of "id|name" entries, and
     * only field 1 of each entry goes into lstUsers, so every entry needs at least two fields.
     */
    private void loadUserType(final String type){
        try{
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait...", "Get User List", true, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String[] paramName = {"paramUserType"};
                        String[] paramValue = {type};
                        String xmlResult = new CallSoap().callWebService(paramName, paramValue, "getOtpUserList", "getOtpUserList");
                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                        InputSource is = new InputSource(br);
                        XmlParserSuperUser parser = new XmlParserSuperUser();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        reader.setContentHandler(parser);
                        reader.parse(is);
                        List<DataModelSuperUser> data = parser.list;
                        // No parsed row reads as an empty list, as an empty reply does.
                        arrUserList=new String[]{""};
                        if (data != null) {
                            for (DataModelSuperUser xmlRowData : data) {
                                // With several parsed rows only the last one is kept.
                                arrUserList=xmlRowData.getGetOtpUserListResult().split("[~]");
                            }
                        }
                        AppCommon.runOnUiThread(HoChangeOTPStatus.this, new Runnable() {
                            @Override
                            public void run() {
                                // An empty list splits to one empty entry: no users.
                                int len=arrUserList[0].equals("") ? 0 : arrUserList.length;
                                lstUsers.clear();
                                String[] tmp;
                                lstUsers.add("Select One");
                                for(int i=0;i<len;i++){
                                    tmp=arrUserList[i].split("[|]");
                                    lstUsers.add(tmp[1]);
                                }
                                adpUsers=new ArrayAdapter<String>(getActivity(),R.layout.style_spinner_text,lstUsers);
                                cmbUser.setAdapter(adpUsers);
                                // getPosition returns the first match, which is index 0, because
                                // the placeholder is added before any user name.
                                cmbUser.setSelection(adpUsers.getPosition("Select One"));
                                cmbUser.setPrompt("Select One");
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppCommon.runOnUiThread(HoChangeOTPStatus.this, new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Error while fetching User List.Please try again.", Toast.LENGTH_SHORT).show();
                                // After a failed fetch or parse, the screen is left for SuperIndex
                                // instead of showing a partial list.
                                Intent goIndex = new Intent(getActivity(), SuperIndex.class);
                                startActivity(goIndex);
                            }
                        });
                    } finally {
                        AppCommon.dismiss(Loading);
                    }
                }
            }).start();
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getActivity(),"Error While Fetching User List...",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks getOtpStatus for one user's flag and sets the checkbox to match it. The shared flag is
     * reset first, so a reply with no parsed row leaves the box unchecked.
     */
    private void loadOtpStatus(final String userId){
        try{
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait...", "Get OTP Status", true, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        isOtpRequired=false;
                        String[] paramName = {"paramUserId"};
                        String[] paramValue = {userId};
                        String xmlResult = new CallSoap().callWebService(paramName, paramValue, "getOtpStatus", "getOtpStatus");
                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                        InputSource is = new InputSource(br);
                        XmlParserSuperUser parser = new XmlParserSuperUser();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        reader.setContentHandler(parser);
                        reader.parse(is);
                        List<DataModelSuperUser> data = parser.list;
                        if (data != null) {
                            for (DataModelSuperUser xmlRowData : data) {
                                // With several parsed rows, the last one decides the flag.
                                isOtpRequired=xmlRowData.getGetOtpStatusResult();
                            }
                        }
                        AppCommon.runOnUiThread(HoChangeOTPStatus.this, new Runnable() {
                            @Override
                            public void run() {
                                if(isOtpRequired){
                                    chkOtp.setChecked(true);
                                }else{
                                    chkOtp.setChecked(false);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppCommon.runOnUiThread(HoChangeOTPStatus.this, new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Error while fetching OTP Status.Please try again.", Toast.LENGTH_SHORT).show();
                                Intent goIndex = new Intent(getActivity(), SuperIndex.class);
                                startActivity(goIndex);
                            }
                        });
                    } finally {
                        AppCommon.dismiss(Loading);
                    }
                }
            }).start();
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getActivity(),"Error While Fetching OTP Status...",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends ChangeOtpStatus with the user id and the status as the string "1" or "0". The change
     * counts as made when any parsed row reports true. A reply with no rows counts as failure,
     * which only shows a toast and keeps the screen. On success, both spinners go back to their
     * placeholders, so the next change starts from a fresh type choice and user list.
     */
    private void updateOtpStatus(final String userId,final Integer otpStatus){
        try{
            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait...", "Updating OTP Status", true, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This only resets the shared flag; the update's own result is kept in the
                        // local changed.
                        isOtpRequired=false;
                        String[] paramName = {"paramUserId","paramStatus"};
                        String[] paramValue = {userId,String.valueOf(otpStatus)};
                        String xmlResult = new CallSoap().callWebService(paramName, paramValue, "ChangeOtpStatus", "ChangeOtpStatus");
                        BufferedReader br = new BufferedReader(new StringReader(xmlResult));
                        InputSource is = new InputSource(br);
                        XmlParserSuperUser parser = new XmlParserSuperUser();
                        SAXParserFactory factory = SAXParserFactory.newInstance();
                        SAXParser sp = factory.newSAXParser();
                        XMLReader reader = sp.getXMLReader();
                        reader.setContentHandler(parser);
                        reader.parse(is);
                        List<DataModelSuperUser> data = parser.list;
                        boolean changed = false;
                        if (data != null) {
                            for (DataModelSuperUser xmlRowData : data) {
                                // The server's answer: true only when it made the change.
                                if(xmlRowData.getChangeOtpStatusResult()){
                                    changed = true;
                                }
                            }
                        }
                        // Copied into a final local so that the UI runnable can read it.
                        final boolean isChanged = changed;
                        AppCommon.runOnUiThread(HoChangeOTPStatus.this, new Runnable() {
                            @Override
                            public void run() {
                                if(!isChanged){
                                    Toast.makeText(getActivity(), "Error while Updating OTP Status.Please try again.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Toast.makeText(getActivity(),"OTP Status Updated Successfully...",Toast.LENGTH_SHORT).show();
                                cmbUser.setAdapter(null);
                                // Position 0 of the type spinner is its placeholder, so the user
                                // has to choose a type again before the next change.
                                cmbUserTYpe.setSelection(0);
                            }
                        });
                    } catch (Exception e) {
                        // A network or parse failure is handled differently from a false reply: it
                        // leaves this screen for SuperIndex.
                        e.printStackTrace();
                        AppCommon.runOnUiThread(HoChangeOTPStatus.this, new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Error while Updating OTP Status.Please try again.", Toast.LENGTH_SHORT).show();
                                Intent goIndex = new Intent(getActivity(), SuperIndex.class);
                                startActivity(goIndex);
                            }
                        });
                    } finally {
                        AppCommon.dismiss(Loading);
                    }
                }
            }).start();
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getActivity(),"Error While Updating OTP Status...",Toast.LENGTH_SHORT).show();
        }
    }
}
