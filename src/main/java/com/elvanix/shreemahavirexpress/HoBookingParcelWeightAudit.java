/*
 * Lets the user choose a date range, an R.O. and positive/negative flags, then opens the weight
 * audit report with those choices. On view creation it fills in default dates and starts a
 * background fetch of the R.O. list, which is parsed from XML and loaded into the spinner on the
 * UI thread with a trailing "Select R.O." placeholder. The date labels and isFromDate are static
 * so the nested static date dialog can write the picked date into whichever label was tapped. The
 * Show button checks connectivity and then isValidDate before passing its values in a Bundle to
 * HoBookingParcelWeightAuditDisplay, which replaces this fragment in the content frame.
 */
package com.elvanix.shreemahavirexpress;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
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

public class HoBookingParcelWeightAudit extends Fragment{
	/**
	 * Shared with SelectDateFragment: the from-label click sets it true and the to-label click
	 * sets it false, and populateSetDate reads it to pick the target label.
	 */
	static Boolean isFromDate = false;
    static String currentDate ;
    View myView;
    /**
     * Static so the static dialog class can reach them; they refer to the views of the instance
     * whose onCreateView ran last.
     */
    static TextView lblFromDate, lblToDate;
    // Empty until the R.O. list arrives; a reply with no rows lists none.
    String[] arrRo = new String[0];
    Spinner cmbRo;
    /**
     * Backs the spinner adapter; fillCenters appends the R.O. names and then the placeholder.
     */
    List<String> lstRo = new ArrayList<String>();
    ArrayAdapter<String>  adpRo;
    CheckBox chkPos, chkNeg;
    Button btnShow;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	myView = inflater.inflate(R.layout.layout_ho_booking_parcel_weight_audit, container, false);
        
        lblFromDate = (TextView) myView.findViewById(R.id.lblHoAuditWghtFromDate);
        lblToDate = (TextView) myView.findViewById(R.id.lblHoAuditWghtToDate);
        cmbRo = (Spinner) myView.findViewById(R.id.cmbHoAuditWght);
        chkPos = (CheckBox) myView.findViewById(R.id.chkHoWghtPos);
        chkNeg = (CheckBox) myView.findViewById(R.id.chkHoWghtNeg);
        btnShow = (Button) myView.findViewById(R.id.btnHoRptAuditWghtShow);
        
        Calendar c = Calendar.getInstance();
        
        // Default range: whole current month
        lblFromDate.setText("01/"+new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1)+"/"+
                c.get(Calendar.YEAR));
        // getActualMaximum gives the month's last day, for example 28 for February in a non-leap
        // year, so the to-date needs no zero padding, while the from-day is the literal "01".
        lblToDate.setText(c.getActualMaximum(Calendar.DAY_OF_MONTH)+"/"+new DecimalFormat("00").format(c.get(Calendar.MONTH) + 1)+"/"+
                c.get(Calendar.YEAR));
        
        // fillCenters returns as soon as its thread starts, so the spinner is still empty when
        // this method returns.
        try{
        	fillCenters();
        	
        }
        catch(Exception ex){
        	ex.printStackTrace();
        }
        
        lblFromDate.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Set before the dialog shows so that onDateSet writes into the from label.
        		isFromDate = true;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(),"DatePicker");	
        	}

        });
        lblToDate.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		isFromDate = false;
                DialogFragment newFragment = new SelectDateFragment();
                newFragment.show(getFragmentManager(),"DatePicker");	
        	}
        });
        btnShow.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		//Check internet connection
        		AppCommon appCommon = new AppCommon();
        		
        		// Offline taps stop here with a toast, before any other check runs.
        		if(!appCommon.isConnected(getActivity().getApplicationContext())){
        			Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
        			return;
        		}
        		
        		if(isValidDate(lblFromDate.getText().toString(),lblToDate.getText().toString())){
        			String ro = "";
        			String positive = "0";
        			String negative = "0";
        			
        			// Each checked box sets its own flag, so both checked ask for both; with
        			// neither checked both stay "0".
        			if(chkPos.isChecked()){
        				positive = "1";
        			}
        			if(chkNeg.isChecked()){
        				negative = "1";
        			}
        			
        			// Strips the placeholder so that only a real R.O. name goes into the
        			// arguments.
        			if(!cmbRo.getSelectedItem().toString().equals("Select R.O.")){
        				ro = cmbRo.getSelectedItem().toString();
        			}
        			
        			
        			//Open fragment to show report of booking weight audit
        		    Bundle bundle = new Bundle();
        		    // These keys must match the ones HoBookingParcelWeightAuditDisplay reads: fd,
        		    // td, ro, positive and negative.
        		    bundle.putString("fd",  lblFromDate.getText().toString());
        		    bundle.putString("td",  lblToDate.getText().toString());
        		    bundle.putString("ro",  ro);
        		    bundle.putString("positive",  positive);
        		    bundle.putString("negative",  negative);
        		     
        		     //Open this fragment on FrameLayout i.e. "super_content_frame"
        		     HoBookingParcelWeightAuditDisplay detailFragment = new HoBookingParcelWeightAuditDisplay();
        		     detailFragment.setArguments(bundle);
        		     
        		     FragmentManager fragmentManager = getFragmentManager();
        		     fragmentManager.beginTransaction()
        		        .replace(R.id.super_content_frame, detailFragment)
        		        .commit();
        		     
        		     // Sets the title through the static toolbar field on SuperIndex after the
        		     // report fragment is committed.
        		     SuperIndex.toolbar.setTitle("Booking Parcel Weight Audit");
        		}
        	}
        });
    	
    	return myView;
    }
    
    
    /**
     * Returns false with a toast when either label still shows its prompt text, when the to-date
     * is before the from-date, when the span is over 31 days, or when the spinner is on the
     * placeholder. Otherwise it returns true. The checks run in that order, so only the first
     * failing one is shown.
     */
    public Boolean isValidDate(String paramFromDate,String paramToDate){
    	
    	try {
			if(paramFromDate.equals(getResources().getString(R.string.selFromDate))){
				Toast.makeText(getActivity(), getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
				return false;
			}
			else if(paramToDate.equals(getResources().getString(R.string.selToDate))){
				Toast.makeText(getActivity(), getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();
				return false;
			}else {
				
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				Date fromDate = sdf.parse(paramFromDate);
				Date toDate = sdf.parse(paramToDate);
				
				// Whole days, truncated by integer division. The default range 01 to 31 of a month
				// gives 30 and passes; 01 of one month to 02 of the next 31-day month gives 32 and
				// is rejected; 31 itself is allowed.
				int diffInDays = (int) ((toDate.getTime() - fromDate.getTime()) / (1000 * 60 * 60 * 24));
				
				if(diffInDays < 0){
					Toast.makeText(getActivity(), getResources().getString(R.string.errorInvalidDateDiff), Toast.LENGTH_SHORT).show();
					return false;
				}
				else if(diffInDays > 31){
					Toast.makeText(getActivity(), getResources().getString(R.string.errorDateDiff), Toast.LENGTH_SHORT).show();
					return false;
				}
				else if(cmbRo.getSelectedItem().toString().equals("Select R.O."))
				{
					Toast.makeText(getActivity(), "Select / Specify R.O", Toast.LENGTH_SHORT).show();
					return false;
				}
				else{
					return true;
				}
				
			}
		} catch (Exception e) {
			// Text not in dd/MM/yyyy form makes parse throw. A spinner with no adapter yet, while
			// the R.O. list is still loading, makes getSelectedItem return null and the call on it
			// throw. Both cases land here and count as invalid.
			e.printStackTrace();
			return false;
		}
    	
    }
    
    
    
    
    /**
     * Date dialog that always opens on today's date, not on the date already shown in the label it
     * will update.
     */
    @SuppressLint("DefaultLocale")
	public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, yy, mm, dd);
        }

        @Override
        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            populateSetDate(yy, mm, dd);
        }
        
        // month is zero-based, as delivered by the date picker
        @SuppressLint("DefaultLocale")
		public void populateSetDate(int year, int month, int day) {
        	
        	// Pads day and month to two digits and adds 1 to the month, so day 5 with month index
        	// 2 becomes "05/03/" followed by the year.
        	currentDate = new DecimalFormat("00").format(day)+"/"+new DecimalFormat("00").format(month + 1)+"/"+year;
        	
            if(isFromDate){
            	lblFromDate.setText(currentDate);
            }
            else{
            	lblToDate.setText(currentDate);
            }
        }
    }
    
    
    /**
     * Fetches the R.O. list off the UI thread, splits it into arrRo, and then fills cmbRo on the
     * UI thread. If anything fails, it shows a toast and starts SuperIndex instead.
     */
    public void fillCenters(){
		
		try{
			
			// Indeterminate and not cancelable; the finally block below dismisses it on both
			// success and failure.
			final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching R.O. List ...", true,false);
			 new Thread(new Runnable() {
				 public void run() {
				  try
				  {	
				   String[] paramName = { "isRo" };
				   String[] paramValue = {"1"};
				   
				   // Blocking network call, which is why it runs on this worker thread rather than
				   // the UI thread.
				   String xmlResult = new CallSoap().callWebService(paramName, paramValue, "RetreiveCenters","RetreiveCenters");
				   
	               BufferedReader br = new BufferedReader(new StringReader(xmlResult));
	               InputSource is = new InputSource(br);

	               XmlParserSuperUser parser=new XmlParserSuperUser();

	               SAXParserFactory factory = SAXParserFactory.newInstance();
	               SAXParser sp = factory.newSAXParser();

	               XMLReader reader = sp.getXMLReader();
	               reader.setContentHandler(parser);
	               reader.parse(is);

	               List<DataModelSuperUser> data = parser.list;
	               if(data!= null){
	            	   
	            	   // Each row overwrites arrRo, so only the last row's centers are kept. The
	            	   // "|" is in a character class because a bare | is regex alternation.
	            	   for (DataModelSuperUser xmlRowData : data) {	            		   
	            		   arrRo = xmlRowData.getCenters().split("[|]");
	            	   }
	            	   
	               }
	                  
	               AppCommon.runOnUiThread(HoBookingParcelWeightAudit.this, new Runnable() {
					  public void run() {
						  // Entries are comma-separated and only the first field is kept as the
						  // display name, so "A,B" adds "A".
						  for(int i=0,j=arrRo.length;i<j;i++){
								
								String[] tmp = arrRo[i].split(",");
								lstRo.add(tmp[0]);
								
							}
						  
						  // The placeholder goes last and is then selected by looking up its
						  // position, so the spinner starts on it.
						  lstRo.add("Select R.O.");
						  
						  //Fill
						  adpRo = new ArrayAdapter<String>(getActivity(),R.layout.style_spinner_text, lstRo);
						  cmbRo.setAdapter(adpRo);
							
							cmbRo.setSelection(adpRo.getPosition("Select R.O."));
							cmbRo.setPrompt("Select R.O.");
				      }
			    });
	               
				  }
				  catch(Exception ex){
					  ex.printStackTrace();
					  // The toast and activity start must run on the UI thread, so they are posted
					  // rather than called from the worker.
					  AppCommon.runOnUiThread(HoBookingParcelWeightAudit.this, new Runnable() {
						    public void run() {
						    	Toast.makeText(getActivity(), "Error while fetching R.O. list.Please try again.", Toast.LENGTH_SHORT).show();
						    	Intent intent  = new Intent(getActivity(),SuperIndex.class);
						    	startActivity(intent);
						    }
						    });
				  }
				   finally
					 {  
					   AppCommon.dismiss(Loading);
					 }
				  }
			 }).start(); 
			
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
	}
    
    
}
