/*
 * Fetches a detailed booking register report from a SOAP web service and shows it as a table with
 * a totals footer. onCreateView reads the filter values from the fragment arguments, builds a
 * caption, shows a blocking progress dialog and starts a worker thread. That thread calls the
 * service, parses the XML reply and splits the title, data and total strings into arrHeader,
 * arrDetail and arrtotal. It then passes fillTableHeader, fillReportData and, when totals exist,
 * fillTableFooter to AppCommon.runOnUiThread, which runs them in that order. The three fill
 * methods insert spacer cells so that titles, data fields and totals fall into the same columns.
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

public class RoBookingRegisterDetail extends Fragment{
	View myView;
	TextView lblDisp;
	Integer rowNo=1;
	/**
	 * These are only starting values. When arguments are present each one is replaced by the
	 * bundle value, and when they are absent no fetch starts at all.
	 */
	String filter="3";
	String loginType="0";
	String docDate="";
	String center="";
	String centername="";
	String party="0";
	String partyName="";
	String toCenter="";
	String productType="";
	/**
	 * Shared between the worker thread that fills them and the fill methods that read them. "~"
	 * separates detail rows, and "|" separates fields, titles and totals.
	 */
	String[] arrHeader,arrDetail,arrtotal;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	Bundle savedInstanceState)
	{		
		myView = inflater.inflate( R.layout.layout_ro_booking_register_detail, container, false);	 
		lblDisp = (TextView) myView.findViewById(R.id.lblHoBookRegDetail);
		final Bundle arg = this.getArguments();
		try
		{
			if(arg!=null)
			{
				loginType=arg.getString("filter1");
				filter=arg.getString("filter");
				docDate=arg.getString("date");
				center=arg.getString("center");
				centername=arg.getString("centerName");
				party=arg.getString("account");
				partyName=arg.getString("partyName");
				toCenter=arg.getString("toCenter");
				productType=arg.getString("product");
				// Only the codes "1" and "2" add a booking type or login type to the caption. Any
				// other code adds nothing.
				if (filter.equals("1")) lblDisp.append("Booking Type = CASH");
				else if (filter.equals("2")) lblDisp.append("Booking Type = CREDIT");
				if (loginType.equals("1")) lblDisp.append("Login Type = PRINCIPLE");
				else if (loginType.equals("2")) lblDisp.append("Login Type = LEARNING");
				lblDisp.append(" Doc. Date " + docDate);
				lblDisp.append(" Center Name " + centername);
				// The account, destination center and product parts are added only when they are
				// non-empty.
				if (!partyName.equals("")) lblDisp.append(" Account Name " + partyName);
				if (!toCenter.equals("")) lblDisp.append(" ToCenter Name " + toCenter);
				if (!productType.equals("")) lblDisp.append(" Product Type " + productType);
				ProgressDialog Loading;
				// Not cancelable. The finally block in the worker dismisses it whether the fetch
				// succeeds or fails.
				Loading = ProgressDialog.show(getActivity(), "Please Wait ...","Fetching Data ...", true, false);
				try
				{
					Thread t = new Thread(new Runnable() 
					{
						public void run() 
						{
							try
							{
								String[] paramName = {"loginType","paramType","paramDocDate","paramAccountId","paramProduct","paramCenterId","paramToCenter"};
								// Paired with paramName by index, so the order of the two arrays
								// must stay in step.
								String[] paramValue = {loginType,filter,docDate,party,productType,center,toCenter};
								CallSoap cs = new CallSoap();
								String xmlResult = cs.callWebService(paramName, paramValue, "RptHoBookingRegisterDetail","RptHoBookingRegisterDetail");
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
									// Each entry overwrites all three arrays, so when the list
									// holds several entries only the last one is shown.
									for(DataModelSuperUser xmlRowData : data)
									{
										arrHeader = xmlRowData.getHoBooklRegDetTitle().split("[|]");
										arrDetail = xmlRowData.getHoBooklRegDetData().split("[~]");
										arrtotal = xmlRowData.getHoBooklRegDetTotal().split("[|]");
									}
								}
								AppCommon.runOnUiThread(RoBookingRegisterDetail.this, new Runnable() 
								{
									@Override
									public void run()
									{
										// The header runs first because it clears the table. The
										// data rows and the footer are then appended beneath it.
										fillTableHeader(R.id.tblHoBookRegDetail);
										fillReportData(R.id.tblHoBookRegDetail);
										// The footer is drawn only when the first total field is
										// non-empty, and not at all if no data was parsed.
										if (arrtotal != null && !arrtotal[0].equals("")) fillTableFooter(R.id.tblHoBookRegDetail);
									}
								});
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
								AppCommon.runOnUiThread(RoBookingRegisterDetail.this, new Runnable() 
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
		}
		catch(Exception ex)
		{
			
		}				
		return myView;
	}
	public void fillTableHeader(int TableId)
	{
		try
		{	
			TableLayout tbl = (TableLayout) getActivity().findViewById(TableId);
			// Clearing the table keeps a repeated fetch from adding a second copy of the table.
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
				// Titles from index 5 on are right-aligned, matching data fields 5 to 8.
				if (i > 4) lblHeader.setGravity(Gravity.RIGHT);
				tr.addView(lblHeader);
				// Only titles from index 2 on get two spacers. Nine titles therefore give 9 + 7×2
				// = 23 cells, the same count as a data row.
				if (i > 1)
				{
					tr.addView(addLabel(" ",""));
					tr.addView(addLabel(" ",""));
				}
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
			TableLayout tbl = (TableLayout) getActivity().findViewById(TableId);
			int rowLength = arrDetail.length;
			for(int i =0; i<rowLength; i++)
			{	
				TableRow tr = new TableRow(getActivity());
				// Each detail row needs nine '|' fields, empty trailing ones kept by the -1. With
				// fewer, the exception stops the remaining rows and they are not drawn.
				final String[] tmpArrData = arrDetail[i].split("[|]", -1);
				// Fields 0 and 1 have no spacers after them, while field 2 and every later field
				// are followed by two spacers. This matches the header layout.
				tr.addView(addLabel(tmpArrData[0],""));
				tr.addView(addLabel(tmpArrData[1],""));
				tr.addView(addLabel(tmpArrData[2],""));
				tr.addView(addLabel(" ",""));
				tr.addView(addLabel(" ",""));
				tr.addView(addLabel(tmpArrData[3],""));
				tr.addView(addLabel(" ",""));
				tr.addView(addLabel(" ",""));
				tr.addView(addLabel(tmpArrData[4],""));
				tr.addView(addLabel(" ",""));
				tr.addView(addLabel(" ",""));
				// Fields 5 to 8 are right-aligned, matching their titles.
				tr.addView(addLabel(tmpArrData[5],"right"));
				tr.addView(addLabel(" ",""));
				tr.addView(addLabel(" ",""));
				tr.addView(addLabel(tmpArrData[6],"right"));
				tr.addView(addLabel(" ",""));
				tr.addView(addLabel(" ",""));
				tr.addView(addLabel(tmpArrData[7],"right"));
				tr.addView(addLabel(" ",""));
				tr.addView(addLabel(" ",""));
				tr.addView(addLabel(tmpArrData[8],"right"));
				tr.addView(addLabel(" ",""));
				tr.addView(addLabel(" ",""));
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
		try
		{	
			TableLayout tbl = (TableLayout) getActivity().findViewById(TableId);
			TableRow tr = new TableRow(getActivity());
			tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
			int length = arrtotal.length;
			for(int i =0; i<length; i++)
			{
				TextView lblFooter = new TextView(getActivity());		
				lblFooter.setText(arrtotal[i]);
				lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
				if (i == 0)
				{
					TableRow.LayoutParams params = new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					// 11 is the number of columns taken by data fields 0 to 4 with their spacers
					// (0, 1, 2, two spacers, 3, two spacers, 4, two spacers). So the second total
					// lands under field 5, the third under field 6, and so on.
					params.span = 11;
					lblFooter.setLayoutParams(params);
				}
				lblFooter.setPadding(5, 0, 5, 0);
				// Totals after the first are right-aligned and followed by two spacers, matching
				// the data columns above them.
				if (i > 0) lblFooter.setGravity(Gravity.RIGHT);
				tr.addView(lblFooter);
				if (i > 0)
				{
					tr.addView(addLabel(" ",""));
					tr.addView(addLabel(" ",""));
				}
			}
		    tbl.addView(tr);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds one white, padded cell. "center" and "right" set the gravity, and any other string
	 * leaves the default.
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
