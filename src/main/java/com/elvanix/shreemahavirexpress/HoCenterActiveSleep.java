/*
 * Provides a screen where a user finds a center by name, views its details and sends a new active
 * or sleep status for it to a SOAP web service. On view creation, fillCenters loads "name|id"
 * entries into arrCenter and feeds the names to the autocomplete box. The Get button turns the
 * typed name into centerId and calls getCenterDetail. The Update button calls updatestatus, which
 * sends centerId and the spinner's text and then resets the form. Each web call shows a blocking
 * progress dialog, calls the service and parses the reply with SAX on a worker thread, then posts
 * view changes to the UI thread. The fields arrCenter, arrDetail, centerId and isSuccess are
 * written on worker threads and read on the UI thread.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HoCenterActiveSleep extends Fragment {
	
	View myView;
	AutoCompleteTextView edtCenter;
	Spinner cmbStatus;
	Button btnGet,btnUpdate;
	TextView lblCenterName,lblZone,lblRo,lblParent,lblAddress,lblCity,lblState;
	CheckBox chkRo,chkSt;
	
	/**
	 * Stays empty until Get matches a name, and is emptied again after each update; the Update
	 * button checks for empty to refuse updating before a center is picked.
	 */
	String centerId="";
	// Empty until the center list arrives, so a lookup before then, or after a reply with no rows,
	// matches nothing.
	String[] arrCenter = new String[0];
	/**
	 * Holds the pipe-split reply of RetrieveCenterDetail; the UI code reads indexes 0 to 9 in a
	 * fixed order.
	 */
	String[] arrDetail;
	/**
	 * Holds the center names shown as suggestions, with "Select One" appended after them.
	 */
	List<String> lstCenter=new ArrayList<String>();
	ArrayAdapter<String> adpCenter;
	/**
	 * Reset to false before each update and set from the parsed reply, so no rows in the reply
	 * reads as failure.
	 */
	Boolean isSuccess=false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.layout_ho_center_active_sleep, container, false);
		
		edtCenter=(AutoCompleteTextView)myView.findViewById(R.id.edtHoCenterStatus);
		cmbStatus=(Spinner)myView.findViewById(R.id.cmbCenterStatus);
		
		btnGet=(Button)myView.findViewById(R.id.btnHoCenterStatusGet);
		btnUpdate=(Button)myView.findViewById(R.id.btnHoCenterStatusUpdate);
		
		lblCenterName=(TextView)myView.findViewById(R.id.lblCenterStatusName);
		lblZone=(TextView)myView.findViewById(R.id.lblCenterStatusZone);
		lblRo=(TextView)myView.findViewById(R.id.lblCenterStatusRo);
		lblParent=(TextView)myView.findViewById(R.id.lblCenterStatusParentCenter);
		
		lblAddress=(TextView)myView.findViewById(R.id.lblCenterStatusAddress);
		lblCity=(TextView)myView.findViewById(R.id.lblCenterStatusCity);
		lblState=(TextView)myView.findViewById(R.id.lblCenterStatusState);
		
		chkRo=(CheckBox)myView.findViewById(R.id.chkCenterStatusIsRo);
		chkSt=(CheckBox)myView.findViewById(R.id.chkCenterStatusIsSp);
		
		// Starts the load on a worker thread and returns at once, so the listeners below can run
		// before arrCenter is filled.
		try{
			fillCenters();
		}catch(Exception ex){ ex.printStackTrace(); }
		
		// Returning false in both branches leaves the action unconsumed, so the default Done
		// handling still runs after the check.
		edtCenter.setOnEditorActionListener(new OnEditorActionListener() {
	        @Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if(actionId == EditorInfo.IME_ACTION_DONE){
	            	// Clear the entry unless it matches a known center name
	            	Boolean isFound=false;
	            	int len = arrCenter.length;
		        	for(int i=0;i<len;i++){
		        		// The pipe sits in a character class because a bare "|" is regex
		        		// alternation; "Alpha|17" gives tmp[0]="Alpha" and tmp[1]="17".
		        		String[] tmp = arrCenter[i].split("[|]");
		        		if(tmp[0].equals(edtCenter.getText().toString())){
		        			isFound=true;
		        			break;
		        		}
		        	}
		        	if(isFound==false){
		        		edtCenter.setText(null);
		        	}
	               return false;
	            }
	            return false;
	        }
	   	});
		
		btnGet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppCommon obj=new AppCommon();
				// Connectivity is checked before the lookup, so nothing is cleared or fetched
				// while offline.
				if(obj.isConnected(getActivity())){
					Boolean isFound=false;
		        	int len = arrCenter.length;
		        	for(int i=0;i<len;i++){
		        		String[] tmp = arrCenter[i].split("[|]");
		        		// The match is exact and case-sensitive, and the first entry with the name
		        		// wins when names repeat.
		        		if(tmp[0].equals(edtCenter.getText().toString())){
		        			centerId=tmp[1];
		        			isFound=true;
		        			break;
		        		}
		        	}
		        	if(isFound==false){
		        		edtCenter.setText(null);
		        	}
		        	if(isFound==true){
		        		// Clearing first keeps a previous center's values from staying on screen
		        		// while the new detail loads or if it fails.
		        		clearControls();
		        		getCenterDetail(centerId);
		        	}
				}else{
					Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		btnUpdate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppCommon obj=new AppCommon();
				if(obj.isConnected(getActivity())){
					// An empty id means Get has not matched a center since the last update.
					if(centerId.equals("")){
						Toast.makeText(getActivity(), "Select Center First...", Toast.LENGTH_SHORT).show();
					}else{
						// Reset so a true left from an earlier update cannot yield a success
						// message for this one.
						isSuccess=false;
						updatestatus();
					}
				}else{
					Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		return myView;
	}
	
	public void fillCenters(){
		final ProgressDialog Loading;
		try{
			// An indeterminate dialog that cannot be cancelled, so the user waits until the
			// finally block dismisses it.
			Loading=ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Center List ...", true, false);
			Thread t=new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
					    String[] paramName= new String[]{};
					    String[] paramValue=new String[]{};
					    String xmlResult = (new CallSoap()).callWebService(paramName, paramValue, "LoadAllCenters", "LoadAllCenters");
					    
					    BufferedReader br = new BufferedReader(new StringReader(xmlResult));
					    InputSource is = new InputSource(br);
					    XmlParserSuperUser parser=new XmlParserSuperUser();
					    SAXParserFactory factory = SAXParserFactory.newInstance();
						SAXParser sp = factory.newSAXParser();
					    XMLReader reader = sp.getXMLReader();
					    reader.setContentHandler(parser);
					    reader.parse(is);
					    
					    List<DataModelSuperUser> data;
					    // Each row overwrites arrCenter, so only the last row's list is kept.
					    data=parser.list;
					    if(data!=null){
					    	for(DataModelSuperUser xmlRowData:data){
					    		// Centers are '~' separated, each as "name|id"
					    		arrCenter=xmlRowData.getLoadAllCentersResult().split("[~]");
					    	}
					    }
					    // Views may be touched only on the UI thread, so filling the adapter is
					    // posted there.
					    AppCommon.runOnUiThread(HoCenterActiveSleep.this, new Runnable(){
							@Override
							public void run() {
								int length=arrCenter.length;
								for(int i=0;i<length;i++){
									String[] tmp=arrCenter[i].split("[|]");
									lstCenter.add(tmp[0]);
								}
								// "Select One" is not in arrCenter, so choosing it is cleared by
								// the Done check and never matched by Get.
								lstCenter.add("Select One");
								adpCenter=new ArrayAdapter<String>(getActivity(), R.layout.simple_list_pickup_center_item, lstCenter);
								edtCenter.setAdapter(adpCenter);
								// A threshold of 1 shows suggestions after the first typed
								// character.
								edtCenter.setThreshold(1);
							}	
					    });
					} catch (Exception ex) {
					    ex.printStackTrace();
					    // Any failure in the call or parse shows a toast and opens SuperIndex.
					    AppCommon.runOnUiThread(HoCenterActiveSleep.this, new Runnable() {
					        public void run() {
					            Toast.makeText(getActivity(), "Error while fetching Center list."+"Please try again.", Toast.LENGTH_SHORT).show();
					            Intent intent=new Intent(getActivity(),SuperIndex.class);
					    		startActivity(intent);
					        }
					    });
					} finally {
						// Runs after both success and failure, so the dialog is released either
						// way.
						AppCommon.dismiss(Loading);
					}
				}
			});
			t.start();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void clearControls(){
		// Puts the spinner back on its first item and empties every label and checkbox.
		cmbStatus.setSelection(0);
		
		lblCenterName.setText(null);
		lblZone.setText(null);
		lblRo.setText(null);
		lblParent.setText(null);
		
		// Needed because getCenterDetail only ever checks these boxes and never unchecks them.
		chkRo.setChecked(false);
		chkSt.setChecked(false);
		
		lblAddress.setText(null);
		lblCity.setText(null);
		lblState.setText(null);
	}

	public void getCenterDetail(String centerId){
		final ProgressDialog Loading;
		// A final copy lets the anonymous worker read the id.
		final String cId=centerId;
		try{
			 // Hides the keyboard through the focused view's window token so the detail labels are
			 // visible.
			 InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	         inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			Loading=ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Center Detail ...", true, false);
			Thread t=new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						String[] paramName=new String[]{"paramCenterId"};
						String[] paramValue=new String[]{cId};
						String xmlResult = (new CallSoap()).callWebService(paramName, paramValue, "RetrieveCenterDetail", "RetrieveCenterDetail");
					    
					    BufferedReader br = new BufferedReader(new StringReader(xmlResult));
					    InputSource is = new InputSource(br);
					    XmlParserSuperUser parser=new XmlParserSuperUser();
					    SAXParserFactory factory = SAXParserFactory.newInstance();
						SAXParser sp = factory.newSAXParser();
					    XMLReader reader = sp.getXMLReader();
					    reader.setContentHandler(parser);
					    reader.parse(is);
					    
					    List<DataModelSuperUser> data;
					    data=parser.list;
					    if(data!=null){
					    	for(DataModelSuperUser xmlRowData:data){
					    		// The last row's reply wins, split on literal pipes like the
					    		// center list.
					    		arrDetail=xmlRowData.getRetrieveCenterDetailResult().split("[|]");
					    	}
					    }
					    AppCommon.runOnUiThread(HoCenterActiveSleep.this, new Runnable(){
							@Override
							public void run() {
								try{
								// The first field is slash-separated and shown reversed: "A/B" is
								// displayed as "B/A".
								String[] tmp=arrDetail[0].split("[/]");
								lblCenterName.setText(tmp[1]+"/"+tmp[0]);
								lblZone.setText(arrDetail[1]);
								lblRo.setText(arrDetail[2]);
								lblParent.setText(arrDetail[3]);
								// parseBoolean is true only for "true" in any case; any other text
								// leaves the box unchecked.
								if(Boolean.parseBoolean(arrDetail[4])){
									chkRo.setChecked(true);
								}
								if(Boolean.parseBoolean(arrDetail[5])){
									chkSt.setChecked(true);
								}
								// A double underscore in the address becomes a line break.
								lblAddress.setText(arrDetail[6].replace("__", "\n"));
								lblCity.setText(arrDetail[7]);
								lblState.setText(arrDetail[8]);
								// Only the exact text "ACTIVE" selects item 0; any other value
								// selects item 1.
								if(arrDetail[9].equals("ACTIVE")){
									cmbStatus.setSelection(0);
								}else{
									cmbStatus.setSelection(1);
								}
								}catch(Exception ex){ ex.printStackTrace(); }
							}	
					    });
					} catch (Exception ex) {
					    ex.printStackTrace();
					    AppCommon.runOnUiThread(HoCenterActiveSleep.this, new Runnable() {
					        public void run() {
					            Toast.makeText(getActivity(), "Error while fetching Center Detail."+"Please try again.", Toast.LENGTH_SHORT).show();
					            Intent intent=new Intent(getActivity(),SuperIndex.class);
					    		startActivity(intent);
					        }
					    });
					} finally {
						AppCommon.dismiss(Loading);
					}
				}
			});
			t.start();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public void updatestatus(){
		final ProgressDialog Loading;
		try{
			Loading=ProgressDialog.show(getActivity(), "Please Wait ...", "Updating Status ...", true, false);
			Thread t=new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						String[] paramName=new String[]{"paramCenterId","paramStatus"};
						// The status sent is the spinner's selected text, so the service receives
						// the label shown to the user.
						String[] paramValue=new String[]{centerId,cmbStatus.getSelectedItem().toString()};
					    String xmlResult = (new CallSoap()).callWebService(paramName, paramValue, "UpdateCenterStatus", "UpdateCenterStatus");
					    
					    BufferedReader br = new BufferedReader(new StringReader(xmlResult));
					    InputSource is = new InputSource(br);
					    XmlParserSuperUser parser=new XmlParserSuperUser();
					    SAXParserFactory factory = SAXParserFactory.newInstance();
						SAXParser sp = factory.newSAXParser();
					    XMLReader reader = sp.getXMLReader();
					    reader.setContentHandler(parser);
					    reader.parse(is);
					    List<DataModelSuperUser> data;
					    data=parser.list;
					    if(data!=null){
					    	for(DataModelSuperUser xmlRowData:data){
					    		// The last row's result decides the message.
					    		isSuccess=xmlRowData.getUpdateCenterStatusResult();
					    	}
					    }
					    AppCommon.runOnUiThread(HoCenterActiveSleep.this, new Runnable(){
							@Override
							public void run() {
								try{
								if(isSuccess==true){
									Toast.makeText(getActivity(), "Branch Status Updated Successfully...", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(getActivity(), "Some Error occured while Updating Status...", Toast.LENGTH_SHORT).show();
								}
								// After either outcome the form and centerId are reset, so a
								// further update needs a new Get first.
								clearControls();
								centerId="";
								edtCenter.setText(null);
								}catch(Exception ex){ ex.printStackTrace(); }
							}	
					    });
					} catch (Exception ex) {
					    ex.printStackTrace();
					    AppCommon.runOnUiThread(HoCenterActiveSleep.this, new Runnable() {
					        public void run() {
					            Toast.makeText(getActivity(), "Some Error occured while Updating Status.", Toast.LENGTH_SHORT).show();
					            Intent intent=new Intent(getActivity(),SuperIndex.class);
					    		startActivity(intent);
					        }
					    });
					} finally {
						AppCommon.dismiss(Loading);
					}
				}
			});
			t.start();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
