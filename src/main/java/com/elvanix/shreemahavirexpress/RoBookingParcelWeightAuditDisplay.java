/*
 * Fetches a parcel weight audit report from a SOAP web service for a date range, an optional
 * center and two more report arguments, then shows it as a table. onCreateView reads the fragment
 * arguments, shows a blocking progress dialog and starts a worker thread. That thread calls the
 * service, parses the XML reply with a SAX handler and splits the title and data strings into the
 * shared arrHeader and arrDetail fields. It then hands fillTableHeader and fillReportData to
 * AppCommon.runOnUiThread, and these build the table from those arrays in that order.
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
import android.view.ViewGroup.LayoutParams;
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

public class RoBookingParcelWeightAuditDisplay extends Fragment{
	View myView;
	TextView lblDisp;
	/**
	 * Filled from the fragment arguments and sent unchanged to the service as the five request
	 * parameters.
	 */
	String fromDate,toDate,ro,positive,negative;
	/**
	 * Written by the worker thread and read later by the fill methods. "~" separates detail rows
	 * and "|" separates header titles and the fields inside a row.
	 */
	String[] arrHeader,arrDetail;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState)
	{		
		myView = inflater.inflate( R.layout.layout_ro_booking_parcel_weight_audit_display, container, false);	 
		lblDisp = (TextView) myView.findViewById(R.id.lblHoAuditWghtReg);
		final Bundle arg = this.getArguments();
		if(arg!=null)
		{
			fromDate=arg.getString("fd");
			toDate=arg.getString("td");
			ro=arg.getString("roname");
			positive=arg.getString("positive");
			negative=arg.getString("negative");
			lblDisp.setText("From " + fromDate + " To " + toDate);
			// The center is added to the caption only when one is given, e.g. "From a To b Of
			// Center c".
			if (!ro.equals(""))
			{
				lblDisp.append(" Of Center " + ro);
			}
			try
			{
				ProgressDialog Loading;
				// Indeterminate and not cancelable, so the user waits until the finally block in
				// the worker dismisses it. That happens on both success and failure.
				Loading = ProgressDialog.show(getActivity(), "Please Wait ...","Fetching Data ...", true, false);
				Thread t = new Thread(new Runnable() 
				{
					public void run() 
					{
						try
						{
							String[] paramName = {"paramFd","paramTd","paramRo","paramPos","paramNeg"};
							// The position of each value must match its name in paramName, because
							// the two arrays are paired by index.
							String[] paramValue = {fromDate,toDate,ro,positive,negative};
							CallSoap cs = new CallSoap();
							String xmlResult = cs.callWebService(paramName, paramValue, "RptHoBookWeightAudit","RptHoBookWeightAudit");
							BufferedReader br = new BufferedReader(new StringReader(xmlResult));
							InputSource is = new InputSource(br);
							XmlParserSuperUser parser = new XmlParserSuperUser();
							SAXParserFactory factory = SAXParserFactory.newInstance();
							SAXParser sp = factory.newSAXParser();
							XMLReader reader = sp.getXMLReader();
							// Do not resolve external entities from the response
							try
							{
								reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
								reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							}
							catch(Exception ignored)
							{
							}
							reader.setContentHandler(parser);
							reader.parse(is);
							List<DataModelSuperUser> data = parser.list;
							if(data!=null){
								// Each entry overwrites both arrays, so when the list holds
								// several entries only the last one is drawn.
								for(DataModelSuperUser xmlRowData : data)
								{
									arrHeader = xmlRowData.getHoWeightAuditTitle().split("[|]");
									arrDetail = xmlRowData.getHoWeightAuditData().split("[~]");
								}
							}
							AppCommon.runOnUiThread(RoBookingParcelWeightAuditDisplay.this, new Runnable() 
							{
								@Override
								public void run()
								{
									// The header must be built first, because fillTableHeader
									// clears the table and fillReportData only appends rows to it.
									fillTableHeader(R.id.tblHoAuditWghtDetail);
									fillReportData(R.id.tblHoAuditWghtDetail);
								}
							});
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
							AppCommon.runOnUiThread(RoBookingParcelWeightAuditDisplay.this, new Runnable() 
							{
								@Override
								public void run() 
								{
									Toast.makeText(getActivity(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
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
			catch(Exception ex)
			{ 

			}
		}
		return myView;
	}
	public void fillTableHeader(int TableId)
	{
		try
		{	
			TableLayout tbl = (TableLayout) getActivity().findViewById(TableId);
			// Clearing here keeps a second fetch from stacking a new table under the old one.
			tbl.removeAllViews();
			TableRow tr = new TableRow(getActivity());
			tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
			int headerLength = arrHeader.length;
			for(int i =0; i<headerLength; i++)
			{
				TextView lblHeader = new TextView(getActivity());		
				lblHeader.setText(arrHeader[i]);
				lblHeader.setTextColor(getResources().getColor(R.color.White_Color));
				lblHeader.setPadding(5, 0, 5, 0);
				tr.addView(lblHeader);
				// Two blank spacer cells follow each title, so each title takes three columns,
				// matching the eight-field data rows below.
				tr.addView(addLabel(" ",""));
				tr.addView(addLabel(" ",""));
			}	
		    tbl.addView(tr);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	public void fillReportData(int TableId)
	{
		try
		{				
			TextView lblName;	
			TableLayout tbl = (TableLayout) getActivity().findViewById(TableId);
			int rowLength = arrDetail.length;
			for(int i =0; i<rowLength; i++)
			{	
				TableRow tr = new TableRow(getActivity());
				// For example "North|12" has two fields and becomes the single heading cell "North
				// - 12". Any other row is read as a data row.
				final String[] tmpArrData = arrDetail[i].split("[|]");
				// Two-field rows are group headings spanning the whole table
				if (arrDetail[i].split("[|]").length == 2)
				{	
					TableRow.LayoutParams params = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					// The heading spans 15 columns and ignores the width of the data rows.
					params.span = 15;					
					lblName = new TextView(getActivity());
					tr.setBackgroundColor(Color.parseColor("#80BCD2"));  
					lblName.setText(tmpArrData[0] + " - " + tmpArrData[1]);
					lblName.setTextColor(Color.parseColor("#222222"));
					lblName.setPadding(5, 0, 5, 0);
					lblName.setLayoutParams(params);
					tr.addView(lblName);
				}
				else
				{
					// A data row needs at least eight fields, each followed by two spacers, for 24
					// cells. A row with fewer throws here, and the catch below ends the loop, so
					// later rows are not drawn.
					tr.addView(addLabel(tmpArrData[0],""));
					tr.addView(addLabel(" ",""));
					tr.addView(addLabel(" ",""));
					tr.addView(addLabel(tmpArrData[1],""));
					tr.addView(addLabel(" ",""));
					tr.addView(addLabel(" ",""));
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
		catch(Exception ex)
		{
			ex.printStackTrace();
		}	
	}
	
	public void fillTableFooter(int TableId)
	{
		
	}
	/**
	 * Builds one white, padded table cell. "center" and "right" set the gravity, and any other
	 * value, such as "", keeps the default.
	 */
	public TextView addLabel(String strValue,String gravity)
	{
		TextView label = new TextView(getActivity());
		label.setText(strValue);
		label.setTextColor(Color.parseColor("#FFFFFF"));
		if(gravity.equals("center"))
		{
			label.setGravity(Gravity.CENTER);
		}
		else if(gravity.equals("right"))
		{
			label.setGravity(Gravity.RIGHT);
		}
		label.setPadding(5, 0, 5, 0);
		return label;
	}
}
