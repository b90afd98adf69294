/*
 * Lets the user pick a date range and an optional center, then opens either a center-level or an
 * R.O.-level booking transit cross-audit report fragment. On creation the range defaults to the
 * whole current month, and two background calls to the same SOAP service, one for R.O.s and one
 * for centers, fill the name lists. Only the center list feeds the autocomplete field. Show checks
 * connectivity and the range, maps the typed center name to its id through the "name,id" entries
 * in arrCenter, and replaces the content frame with the chosen fragment. The date labels and the
 * flag are static so the nested date dialog can write the picked date back to whichever label was
 * tapped.
 */
package com.elvanix.shreemahavirexpress;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HoBookingTransitCrossAudit extends Fragment {
	static String currentDate;
	static TextView lblFromDate, lblToDate;
	/**
	 * Set by the label tap just before the picker opens; SelectDateFragment reads it to decide
	 * which label receives the picked date.
	 */
	static Boolean isFromDate=false;
	View myView;
	AutoCompleteTextView edtCenter;
	Button btnShow;
	// Empty until their lists arrive, so a lookup before then, or after a reply with no rows,
	// matches nothing.
	String[] arrRo = new String[0],arrCenter = new String[0];
	/**
	 * Each list holds the names shown in a dropdown, with a trailing "Select One" entry added
	 * after the fetched names.
	 */
	List<String> lstRo = new ArrayList<String>();
	List<String> lstCenter = new ArrayList<String>();
	ArrayAdapter<String> adpRo, adpCenter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.layout_ho_booking_transit_cross_audit, container, false);
		lblFromDate=(TextView)myView.findViewById(R.id.lblHoBookTransFromDate);
		lblToDate=(TextView)myView.findViewById(R.id.lblHoBookTransToDate);
		edtCenter=(AutoCompleteTextView)myView.findViewById(R.id.edtHoBookTransCenter);
		btnShow=(Button)myView.findViewById(R.id.btnHoRptBookTransShow);
		
		Calendar c=Calendar.getInstance();
		// Always day 01 of the current month, with the month zero-padded; in month 4 the label
		// reads 01/04/ followed by the year.
		lblFromDate.setText("01/"+ new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1)+"/"+c.get(Calendar.YEAR));
		// getActualMaximum returns 28 to 31, so the day is always two digits without padding; in a
		// 30-day month 4 the label reads 30/04/ followed by the year.
		lblToDate.setText(c.getActualMaximum(Calendar.DAY_OF_MONTH) +"/"+ new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1)+"/"+c.get(Calendar.YEAR));
		
		try {
			// Both calls return at once, because each runs its own thread and progress dialog, so
			// the two replies may arrive in either order.
			fillCenters("1"); // Fill R.Os
			fillCenters("0"); // Fill Centers
		} catch (Exception e) {e.printStackTrace();}

		lblFromDate.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				isFromDate=true;
				DialogFragment newFragment = new SelectDateFragment();
	            newFragment.show(getFragmentManager(), "DatePicker");
			}
		});
		lblToDate.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				isFromDate=false;
				DialogFragment newFragment = new SelectDateFragment();
	            newFragment.show(getFragmentManager(), "DatePicker");
			}
		});
		edtCenter.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
										  KeyEvent event) {
				// On Done, text that is not an exact center name (the part before the first comma
				// of an entry) is cleared, so Show never receives a free-typed name.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					int len=arrCenter.length;
					Boolean isFound=false;
					for(int i=0;i<len;i++) {
						// Entries have the form name,id, and only the name part is compared, with
						// case-sensitive exact equality.
						String tmp[]=arrCenter[i].split("[,]");
						if(tmp[0].equals(edtCenter.getText().toString())) {
							isFound=true;
							break;
						}
					}
					if(isFound==false) {
						edtCenter.setText("");
					}
				}
				// Returning false leaves the action unconsumed, so the system's default Done
				// handling still runs after this check.
				return false;
			}
		});
	
		btnShow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				AppCommon obj=new AppCommon();
				if(obj.isConnected(getActivity().getApplicationContext())==true) {
					if(isValidDate(lblFromDate.getText().toString(), lblToDate.getText().toString())) {
						String ro="";
						// Center stays "0" and centerName stays empty when the text matches no
						// entry, including the "Select One" item, which exists only in lstCenter
						// and not in arrCenter.
						String center="0",centerName="";
						if(!edtCenter.getText().toString().equals("")) {
							int len=arrCenter.length;
							for(int i=0;i<len;i++) {
								String tmp[]=arrCenter[i].split("[,]");
								if(tmp[0].equals(edtCenter.getText().toString())) {
									centerName=tmp[0];center=tmp[1];
									break;
								}
							}
						}
						Bundle bundle = new Bundle();
						// Any non-empty text goes to the center report, even when it matched
						// nothing; empty text goes to the R.O. report with an empty ro value.
						if(!edtCenter.getText().toString().equals("")){
							bundle.putString("fd", lblFromDate.getText().toString());
			        		bundle.putString("td", lblToDate.getText().toString());
			        		bundle.putString("center", center);
			        		bundle.putString("centerName", centerName);
			        		HoCenterBookingTransitCrossAudit obj_detail=new HoCenterBookingTransitCrossAudit();
			        		obj_detail.setArguments(bundle);
			        		FragmentManager fragmentManager=getFragmentManager();
			        		fragmentManager.beginTransaction().replace(R.id.super_content_frame, obj_detail).commit();
			        		SuperIndex.toolbar.setTitle("Booking Transit Cross Audit");
						} else {
							bundle.putString("fd", lblFromDate.getText().toString());
							bundle.putString("td", lblToDate.getText().toString());
							bundle.putString("ro", ro);
							HoROBookingTransitCrossAudit obj_detail=new HoROBookingTransitCrossAudit();
			        		obj_detail.setArguments(bundle);
			        		FragmentManager fragmentManager=getFragmentManager();
			        		fragmentManager.beginTransaction().replace(R.id.super_content_frame, obj_detail).commit();
			        		SuperIndex.toolbar.setTitle("Booking Transit Cross Audit");	
						}	
					}
				} else {
					Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		return myView;
	}
	
	/**
	 * Returns true only when neither label still shows its placeholder text and the to-date is 0
	 * to 31 whole days after the from-date; each failed check shows its own toast.
	 */
	public Boolean isValidDate(String paramFromDate,String paramToDate)
	{
		Boolean b=false;
		try
		{
			if(paramFromDate.equals(getResources().getString(R.string.selFromDate)))
			{
				Toast.makeText(getActivity(), getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
				b=false;
			}
			else if(paramToDate.equals(getResources().getString(R.string.selToDate)))
			{
				Toast.makeText(getActivity(), getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();
				b=false;
			}
			else
			{	
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
				Date fromDate = dateFormat.parse(paramFromDate);
				Date toDate = dateFormat.parse(paramToDate);
				// A day is 86,400,000 ms and the quotient is truncated; 01/01 to 01/02 of the same
				// year gives 31 and passes, while 01/01 to 02/02 gives 32 and fails.
				int diffInDays = (int) ((toDate.getTime() - fromDate.getTime()) / (1000 * 60 * 60 * 24));
		        if(diffInDays<0)
		        {	
		        	Toast.makeText(getActivity(), getResources().getString(R.string.errorInvalidDateDiff), Toast.LENGTH_SHORT).show();
					b=false;
		        }
		        else if(diffInDays>31)
		        {
		        	Toast.makeText(getActivity(), getResources().getString(R.string.errorDateDiff), Toast.LENGTH_SHORT).show();
					b=false;
		        }
		        else // all condition fullfilled
		        {
		        	b=true;
		        }
			}	
		}
		catch (Exception e)
		{e.printStackTrace();}
		return b;
    }
	
	/**
	 * A type of "1" fetches R.O.s and any other value fetches centers; the value is sent as the
	 * isRo parameter.
	 */
	public void fillCenters(final String type) {  // Retreive R.Os and Centers
		try {
			// The dialog is indeterminate and cannot be cancelled, and it is dismissed in the
			// worker's finally block.
			final ProgressDialog Loading = ProgressDialog.show(
					getActivity(), "Please Wait ...",
					"Fetching Center List ...", true, false);
			Thread myThread = new Thread(new Runnable() {
		        @Override
		        public void run() {
		        	try {
		        	   String[] paramName = { "isRo" };
		        	   String[] paramValue = { type }; 
		  
		        	   CallSoap CS = new CallSoap();
		        	   String xmlResult = CS.callWebService(paramName, paramValue,
		        			   "RetreiveCenters", "RetreiveCenters");
		        	   
		        		BufferedReader br = new BufferedReader(new StringReader(xmlResult));
		       			InputSource is = new InputSource(br);
		       			XmlParserSuperUser parser = new XmlParserSuperUser();
		       			SAXParserFactory factory = SAXParserFactory.newInstance();
		       			SAXParser sp = factory.newSAXParser();
		       			org.xml.sax.XMLReader reader = sp.getXMLReader();
		       			reader.setContentHandler(parser);
		       			reader.parse(is);
		       			List<DataModelSuperUser> data = null;
		       			data = parser.list;
		       			if (data != null) {	  
			       			    // Each row overwrites the array, so only the last row's
			       			    // pipe-separated list survives; a null list leaves the array as it
			       			    // was, empty at first.
			       			    for (DataModelSuperUser xmlRowData : data) {
			       			    	if(type.equals("1")) {
			       			    		arrRo=xmlRowData.getCenters().split("[|]");
			       			    	} else {
			       			    		arrCenter=xmlRowData.getCenters().split("[|]");	
			       			    	}
			       			    }  	           	                                         
		       			 }
		       			// Adapters must be built on the UI thread.
		       			AppCommon.runOnUiThread(HoBookingTransitCrossAudit.this, new Runnable() {
						@Override
						public void run() {
							// Fill Adapter
							int length;
							// Works on whatever the array holds, so an empty reply still yields an
							// adapter containing only "Select One".
							if(type.equals("1")) { length=arrRo.length; } else { length=arrCenter.length; }
							for(int i=0;i<length;i++) {
								if(type.equals("1")) {
									String tmp[]=arrRo[i].split(",");
									lstRo.add(tmp[0]);
								} else {	
									String tmp[]=arrCenter[i].split(",");
									lstCenter.add(tmp[0]);
								}
							}
							if(type.equals("1")) {
								lstRo.add("Select One");
								// The R.O. adapter is built here but not attached to any view in
								// this fragment.
								adpRo = new ArrayAdapter<String>(getActivity(),R.layout.style_spinner_text, lstRo);
							} else {
								lstCenter.add("Select One");
								adpCenter = new ArrayAdapter<String>(getActivity(),R.layout.simple_list_pickup_center_item, lstCenter);
								edtCenter.setAdapter(adpCenter);
								// A threshold of 1 shows suggestions after the first typed
								// character.
								edtCenter.setThreshold(1);
							}
						}
					});
		       			
					} catch (Exception e) {
						e.printStackTrace();
						// On any failure in the fetch or the parse, a toast is shown and
						// SuperIndex is started from the UI thread.
						AppCommon.runOnUiThread(HoBookingTransitCrossAudit.this, new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity(), "Error while fetching R.O. list.Please try again.", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(getActivity(), SuperIndex.class);
				 				startActivity(intent);
							}
						});
					} finally {
						// Runs after the UI runnables have been posted, so dismissing the dialog
						// does not wait for them to finish.
						AppCommon.dismiss(Loading);
					}
				}
			});
			
			myThread.start();
		} catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Being static, it holds no reference to the outer fragment and reaches the labels only
	 * through the static fields.
	 */
	public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
		    // The picker always opens on today's date, not on the date already shown in the label.
		    final Calendar calendar = Calendar.getInstance();
		    int yy = calendar.get(Calendar.YEAR);
		    int mm = calendar.get(Calendar.MONTH);
		    int dd = calendar.get(Calendar.DAY_OF_MONTH);
		    return new DatePickerDialog(getActivity(),android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, yy, mm, dd);
		}

		public void onDateSet(DatePicker view, int yy, int mm, int dd) {
		    populateSetDate(yy, mm, dd);
		}
		public void populateSetDate(int year, int month, int day) {	
			// The month from the picker is zero-based, so +1 is needed; day 5 with month index 2
			// becomes 05/03/ followed by the year, matching the dd/MM/yyyy format that isValidDate
			// parses.
			currentDate=new DecimalFormat("00").format(day)+"/"+ new DecimalFormat("00").format(month+1)+"/"+year;
			if(isFromDate)
				lblFromDate.setText(currentDate);
			else
				lblToDate.setText(currentDate);
			}
		}
	}
