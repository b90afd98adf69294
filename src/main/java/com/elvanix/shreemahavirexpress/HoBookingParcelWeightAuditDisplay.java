/*
 * Shows the weight audit report for the arguments passed in by HoBookingParcelWeightAudit.
 * onCreateView reads the Bundle, writes a caption, then on a worker thread calls the report
 * service with the five values and parses the XML into header fields (split on "|") and detail
 * rows (split on "~"). Back on the UI thread it builds the table with fillTableHeader and then
 * fillReportData. Every column is a text cell followed by two blank spacer cells from addLabel.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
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

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HoBookingParcelWeightAuditDisplay extends Fragment{
    View myView;
    /**
     * Written by the worker thread and read on the UI thread only after the posted runnable runs.
     */
    String[] arrHeader;
    String[] arrDetail;
    String fromDate,toDate,ro,positive,negative;
    TextView lblDisp;
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	myView = inflater.inflate(R.layout.layout_ho_booking_parcel_weight_audit_display, container, false);
         
       //Get argument values
    	lblDisp = (TextView) myView.findViewById(R.id.lblHoAuditWghtReg);
    	
       Bundle b = getArguments();
       // With no arguments nothing is fetched and the layout stays empty.
       if (b != null) {            
            fromDate = b.getString("fd");
            toDate = b.getString("td");
            ro = b.getString("ro");
            positive = b.getString("positive");
            negative = b.getString("negative");
            
            lblDisp.setText("From "+fromDate+" To "+toDate);
            
            // An empty ro means no center was chosen, so the caption names only the dates.
            if(!ro.equals("")){
            	lblDisp.append(" Of Center "+ro);
            }
            
            try{
	            final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Data ...", true,false);
				 new Thread(new Runnable() {
					 public void run() {
					  try
					  {	
					   // Names and values are matched by position, so both arrays must keep the
					   // same order.
					   String[] paramName = { "paramFd", "paramTd", "paramRo", "paramPos" ,"paramNeg" };
	                   String[] paramValue = {fromDate,toDate,ro,positive,negative}; 
	                   
					   String xmlResult = new CallSoap().callWebService(paramName, paramValue,"RptHoBookWeightAudit","RptHoBookWeightAudit");
					   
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
		            	   
		            	   // As in the R.O. fetch, each row overwrites both arrays, so only the
		            	   // last row is shown.
		            	   for (DataModelSuperUser xmlRowData : data) {
		            		   arrHeader = xmlRowData.getHoWeightAuditTitle().split("[|]");
		            		   arrDetail = xmlRowData.getHoWeightAuditData().split("[~]");
		            	   }
		            	   
		               }
		                  
		               AppCommon.runOnUiThread(HoBookingParcelWeightAuditDisplay.this, new Runnable() {
						  public void run() {
								 // The header goes first because fillTableHeader clears the table,
								 // while fillReportData only appends rows.
								 fillTableHeader(R.id.tblHoAuditWghtDetail);
								 fillReportData(R.id.tblHoAuditWghtDetail);
					      }
				    });
		               
					  }
					  catch(Exception ex){
						  ex.printStackTrace();
						  AppCommon.runOnUiThread(HoBookingParcelWeightAuditDisplay.this, new Runnable() {
						    public void run() {
						    Toast.makeText(getActivity(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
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
            	
            }
       }
    	
    	return myView;
    }
    
    /**
     * Clears the table and adds one header row on the primary color. Each header text is followed
     * by two spacers, so 8 headers make 24 cells, which lines up with the three-cells-per-field
     * layout of fillReportData.
     */
    public void fillTableHeader(int tableId){
		try{
			// Looked up through the activity, so the fragment's view must already be attached when
			// this runs.
			TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
			tbl.removeAllViews();
			
			TableRow tr = new TableRow(getActivity());
			tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
			
			TextView lblHeader;
			int headerLength = arrHeader.length;
			for(int i=0;i<headerLength;i++){
				lblHeader = new TextView(getActivity());
				lblHeader.setText(arrHeader[i]);
				lblHeader.setTextColor(getResources().getColor(R.color.White_Color));
				lblHeader.setPadding(5, 0, 5, 0);
				tr.addView(lblHeader);
				tr.addView(addLabel(" ",""));
				tr.addView(addLabel(" ",""));
			}			
			tbl.addView(tr);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
    
    public void fillTableFooter(int tableId){
    }
    
    /**
     * Appends one TableRow per "~" row. A two-field row becomes a caption cell spanning 15
     * columns; any other row is laid out as eight data cells, each followed by two spacers.
     */
    public void fillReportData(int tableId){
		try{
			TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
			
			int rowLength = arrDetail.length;
			for(int i=0;i<rowLength;i++){
				
				TableRow tr = new TableRow(getActivity());
				String[] tmpArrData = arrDetail[i].split("[|]");
				
				// Two-field rows are group captions spanning the whole table
				if(arrDetail[i].split("[|]").length == 2){
					
					TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
					// The caption spans 15 columns of the table.
					params.span = 15;
					
					TextView label = new TextView(getActivity());
					tr.setBackgroundColor(Color.parseColor("#80BCD2"));
					label.setText(tmpArrData[0]+" - "+tmpArrData[1]);
					label.setTextColor(Color.parseColor("#222222"));
					label.setPadding(5, 0, 5, 0);
					label.setLayoutParams(params);
					
					tr.addView(label);
				}
				else{
					// Fields 0 to 7 are read directly. A row with fewer than eight fields throws,
					// the catch below ends the loop, and the rows already added stay in the table.
					tr.addView(addLabel(tmpArrData[0],""));
					tr.addView(addLabel(" ",""));
					tr.addView(addLabel(" ",""));
					
					tr.addView(addLabel(tmpArrData[1],""));
					tr.addView(addLabel(" ",""));
					tr.addView(addLabel(" ",""));
					
					// The third field is the only one centered.
					tr.addView(addLabel(tmpArrData[2],"center"));
					tr.addView(addLabel(" ",""));
					tr.addView(addLabel(" ",""));
					
					tr.addView(addLabel(tmpArrData[3],""));
					tr.addView(addLabel(" ",""));
					tr.addView(addLabel(" ",""));
					
					tr.addView(addLabel(tmpArrData[4],""));
					tr.addView(addLabel(" ",""));
					tr.addView(addLabel(" ",""));
					
					tr.addView(addLabel(tmpArrData[5],""));
					tr.addView(addLabel(" ",""));
					tr.addView(addLabel(" ",""));
					
					tr.addView(addLabel(tmpArrData[6],""));
					tr.addView(addLabel(" ",""));
					tr.addView(addLabel(" ",""));
					
					tr.addView(addLabel(tmpArrData[7],""));
					tr.addView(addLabel(" ",""));
					tr.addView(addLabel(" ",""));
					
				}
				
				tbl.addView(tr);
			}
			
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
    }
    
    
    /**
     * Makes a white TextView with 5-pixel side padding. Gravity is centered for "center",
     * right-aligned for "right", and left at the default for anything else, including "".
     */
    public TextView addLabel(String strValue,String gravity)
    {
    	TextView label = new TextView(getActivity());
    	label.setText(strValue);
    	label.setTextColor(Color.parseColor("#FFFFFF"));  	
        
        if(gravity.equals("center")){
        	label.setGravity(Gravity.CENTER);
        }
        else if(gravity.equals("right")){
        	label.setGravity(Gravity.RIGHT);
        }
    	
        label.setPadding(5, 0, 5, 0);
    	
        return label;
    }
    
}
