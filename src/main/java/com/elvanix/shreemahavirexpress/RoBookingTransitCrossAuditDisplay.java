/*
 * Fetches a booking and transit cross-audit report for a date range and center from a SOAP web
 * service, then draws it as rows of a TableLayout. onCreateView reads the range and center from
 * the fragment arguments, shows a progress dialog and starts a background thread. That thread
 * calls the service, parses the XML with XmlParserSuperUser and splits the parsed fields into the
 * shared arrays arrHeader, arrDetail and arrtotal. Back on the UI thread it adds the header, then
 * the data rows, then an optional footer, each reading those arrays. The finally block dismisses
 * the dialog whether the fetch succeeds or fails.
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

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class RoBookingTransitCrossAuditDisplay extends Fragment {
	View myView;
	
	TextView lblDisp;
	
	/**
	 * Copied from the fragment arguments; centerId is also sent to the service and passed to the
	 * first label of each data row.
	 */
	String fromDate,toDate,centerId,centerName;
	/**
	 * Written by the background thread and read by the fill methods on the UI thread; when several
	 * records are parsed, only the last record's values remain.
	 */
	String[] arrHeader,arrDetail,arrtotal;
	
	/**
	 * Running serial number for data rows; it starts at 1 and is only incremented, so it keeps
	 * counting if fillReportData runs again on this instance.
	 */
	Integer rowNo=1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		myView=inflater.inflate(R.layout.layout_ro_booking_transit_cross_audit_display, container, false);
		
		lblDisp = (TextView) myView.findViewById(R.id.lblHoCenterBookTransDisplay);
		// Any exception while reading the arguments or starting the fetch is ignored, and the
		// inflated view is returned without a table.
		try
		{
			Bundle args = getArguments();
			if(args!=null)
			{
				fromDate=args.getString("fd");
				toDate=args.getString("td");
				centerId=args.getString("centerId");
				centerName=args.getString("center");
				
				lblDisp.setText("From "+fromDate+" To "+toDate);
				// An empty center name leaves the label showing only the date range.
				if(!centerName.equals("")){
					lblDisp.append(" Center Name "+centerName);
				}
				
				// Indeterminate and not cancelable, and shown before the thread starts so it
				// covers the whole fetch.
				final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Data ...", true, false);
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// Names pair by position with paramValue.
							String[] paramName = {"paramFd","paramTd","paramCenterID"};
							String[] paramValue = {fromDate,toDate,centerId};
							String xmlResult = new CallSoap().callWebService(paramName, paramValue, "RptHoBookTransAuditDetail", "RptHoBookTransAuditDetail");
							BufferedReader br = new BufferedReader(new StringReader(xmlResult));
							InputSource is = new InputSource(br);
							XmlParserSuperUser parser = new XmlParserSuperUser();
							SAXParserFactory factory = SAXParserFactory.newInstance();
							SAXParser sp = factory.newSAXParser();
							XMLReader reader = sp.getXMLReader();
							reader.setContentHandler(parser);
							// external entities in the response are never resolved
							reader.setEntityResolver(new EntityResolver() {
								@Override
								public InputSource resolveEntity(String publicId, String systemId) {
									return new InputSource(new StringReader(""));
								}
							});
							reader.parse(is);
							List<DataModelSuperUser> data=parser.list;
							if(data!=null)
							{
								for (DataModelSuperUser xmlRowData : data) 
								{
									// Header and totals fields are split on '|' and data rows on
									// '~'; the brackets make '|' a literal character instead of
									// regex alternation.
									arrHeader=xmlRowData.getHoBookTransTitle().split("[|]");
									arrDetail=xmlRowData.getHoBookTransData().split("[~]");
									arrtotal=xmlRowData.getHoBookTransTotal().split("[|]");
								} 
							}
							// Views may only be changed on the main thread, so table building is
							// posted back there.
							AppCommon.runOnUiThread(RoBookingTransitCrossAuditDisplay.this, new Runnable() {
								@Override
								public void run() {
									fillTableHeader(R.id.tblHoCenterBookTransDisplay);
									fillReportData(R.id.tblHoCenterBookTransDisplay);
									// The footer is added only when a totals row was parsed and
									// its first field is non-empty.
									if(arrtotal != null && !arrtotal[0].equals("")){
										fillTableFooter(R.id.tblHoCenterBookTransDisplay);
									}
								}
							});
						} 
						catch(Exception e)
						{
							e.printStackTrace();
							// Failures in the call, parsing or splitting end up here and show a
							// short toast instead of the table.
							AppCommon.runOnUiThread(RoBookingTransitCrossAuditDisplay.this, new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getActivity(),R.string.errorFetchData, Toast.LENGTH_SHORT).show();
								}
							});
						}
						finally
						{
							AppCommon.dismiss(Loading);
						}
					}
				});
				t.start();
			}
		}		
		catch(Exception ex)
		{
		}
		return myView;
	}
	
	public void fillTableHeader(int id) {
		try {
			// The table is looked up through the activity's view hierarchy, not through myView.
			TableLayout tbl = (TableLayout) getActivity().findViewById(id);
			TableRow tr = new TableRow(getActivity());
			tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
			int headerLength=arrHeader.length;
			for (int i = 0; i < headerLength; i++) {
				TextView lblHeader = new TextView(getActivity());
				lblHeader.setText(arrHeader[i]);
				lblHeader.setTextColor(getResources().getColor(R.color.White_Color));
				// Columns after the first get two blank spacer cells, matching the data rows; six
				// titles give 1 + 5 × 3 = 16 cells, the same count as a data row.
				if(i>=1)
					lblHeader.setGravity(Gravity.LEFT);
				lblHeader.setPadding(5, 0, 5, 0);
				tr.addView(lblHeader);
				if(i>=1){
					tr.addView(addLabel(" ", "", "", "", false));
					tr.addView(addLabel(" ", "", "", "", false));
				}
			}
			tbl.addView(tr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void fillReportData(int id) {
		try {
			TableLayout tbl = (TableLayout) getActivity().findViewById(id);
			int rowLength = arrDetail.length;
			Integer count = 0;
			for (int i = 0; i < rowLength; i++) {
				// Each row needs at least six '|' fields; a shorter row throws
				// ArrayIndexOutOfBoundsException, caught below, so rows already added stay and
				// later rows are skipped.
				String tmpArrData[] = arrDetail[i].split("[|]");
				TableRow tr = new TableRow(getActivity());
				
				tr.addView(addLabel(tmpArrData[0], "", String.valueOf(rowNo), centerId, true));
				tr.addView(addLabel(tmpArrData[1], "left", "", "", false));
				tr.addView(addLabel(" ", "", "", "", false));
				tr.addView(addLabel(" ", "", "", "", false));
				tr.addView(addLabel(tmpArrData[2], "left", "", "", false));
				tr.addView(addLabel(" ", "", "", "", false));
				tr.addView(addLabel(" ", "", "", "", false));
				tr.addView(addLabel(tmpArrData[3], "left", "", "", false));
				tr.addView(addLabel(" ", "", "", "", false));
				tr.addView(addLabel(" ", "", "", "", false));
				tr.addView(addLabel(tmpArrData[4], "left", "", "", false));
				tr.addView(addLabel(" ", "", "", "", false));
				tr.addView(addLabel(" ", "", "", "", false));
				tr.addView(addLabel(tmpArrData[5], "left", "", "", false));
				tr.addView(addLabel(" ", "", "", "", false));
				tr.addView(addLabel(" ", "", "", "", false));
				
				tbl.addView(tr);
				
				rowNo++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void fillTableFooter(int id) {
		try {
			TableLayout tbl = (TableLayout) getActivity().findViewById(id);
			int length= arrtotal.length;
			// totals come as label/value pairs, one row per pair
			for(int i=0;i<length;i++){
				TableRow tr = new TableRow(getActivity());
				tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
			
				TextView lblFooter = new TextView(getActivity());
				lblFooter.setText(arrtotal[i]);
				lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
				lblFooter.setPadding(5, 0, 5, 0);
				TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,TableRow.LayoutParams.WRAP_CONTENT);
				// The label stretches across 13 columns, so the value cell lands in the column
				// after them.
				params.span = 13;
				lblFooter.setLayoutParams(params);
				tr.addView(lblFooter);
				// Steps to the paired value; with arrtotal {"Total","120"} the loop builds one
				// row, "Total" then "120", and ends with i at 2.
				i++;
				TextView lblFooter1 = new TextView(getActivity());
				lblFooter1.setText(arrtotal[i]);
				lblFooter1.setTextColor(Color.parseColor("#FFFFFF"));
				lblFooter1.setPadding(5, 0, 5, 0);				
				tr.addView(lblFooter1);
				tbl.addView(tr);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a white, padded TextView showing strValue; gravity "center" or "right" sets
	 * alignment, and any other string, including "left" or "", keeps the TextView default.
	 */
	public TextView addLabel(String strValue, String gravity, String id,String hint, Boolean hasUnderline) {
		TextView label = new TextView(getActivity());
		label.setText(strValue);
		label.setTextColor(Color.parseColor("#FFFFFF"));
		if (gravity.equals("center"))
			label.setGravity(Gravity.CENTER);
		else if (gravity.equals("right"))
			label.setGravity(Gravity.RIGHT);
		label.setPadding(5, 0, 5, 0);
		return label;
	}
}
