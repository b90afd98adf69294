/*
 * Shows the row-level detail of the DRS scan summary for one center and date range, passed in the
 * arguments bundle under "fd", "td" and "ro". onCreateView writes a caption from them, then a
 * background thread calls RptHoDrsScanSummaryDetail, parses the reply with XmlParserSuperUser into
 * arrHeader and arrDetail, and posts fillTableHeader and then fillReportData to the UI thread.
 * Without arguments no fetch starts, and the caption keeps its layout text.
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

public class HoDrsScanSummaryDetail extends Fragment {
	View myView;
	/**
	 * Filled on the worker thread and read by the fill methods. If the reply has no rows they stay
	 * null, and each fill method ends in its catch block.
	 */
	String[] arrHeader,arrDetail;
	TextView lblDisp;
	String fd, td, ro;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(
				R.layout.layout_ho_drs_scan_summary_detail, container,
				false);
		
		lblDisp=(TextView)myView.findViewById(R.id.lblHoDrsSummaryReg);
        try {
            Bundle args = getArguments();
            if (args != null) {
                fd = args.getString("fd");
                td = args.getString("td");
                ro=args.getString("ro");
                lblDisp.setText("From "+fd +" To "+ td +" Of Center "+ro);
				final ProgressDialog Loading = ProgressDialog.show(getActivity(),
						"Please Wait ...", "Fetching Data ...", true, false);

				Thread t = new Thread(new Runnable() {
					public void run() {
						try {
							String[] paramName = {"paramFd","paramTd","paramCenter"};
							String[] paramValue = { fd,td,ro };
							String xmlResult = new CallSoap().callWebService(
									paramName, paramValue, "RptHoDrsScanSummaryDetail",
									"RptHoDrsScanSummaryDetail");
							BufferedReader br = new BufferedReader(
									new StringReader(xmlResult));
							InputSource is = new InputSource(br);
							XmlParserSuperUser parser = new XmlParserSuperUser();
							SAXParserFactory factory = SAXParserFactory
									.newInstance();
							SAXParser sp = factory.newSAXParser();
							XMLReader reader = sp.getXMLReader();
							reader.setContentHandler(parser);
							reader.parse(is);
							List<DataModelSuperUser> data = parser.list;
							if (data != null) {
								// Each row overwrites the arrays, so the last one wins; the detail
								// string holds '~'-separated records.
								for (DataModelSuperUser xmlRowData : data) {
									arrHeader = xmlRowData
											.getHoDrsScanSummaryDetailTitle()
											.split("[|]");
									arrDetail = xmlRowData
											.getHoDrsScanSummaryDetailData()
											.split("[~]");
								}
							}
							AppCommon.runOnUiThread(HoDrsScanSummaryDetail.this, 
									new Runnable() {
										public void run() {
											fillTableHeader(R.id.tblHoDrsSummaryDetail);
											fillReportData(R.id.tblHoDrsSummaryDetail);
										}
									});
						} catch (Exception ex) {
							ex.printStackTrace();
							AppCommon.runOnUiThread(HoDrsScanSummaryDetail.this, 
									new Runnable() {
										public void run() {
											Toast.makeText(
													getActivity(),
													R.string.errorFetchData,
													Toast.LENGTH_SHORT)
													.show();
										}
									});
						} finally {
							AppCommon.dismiss(Loading);
						}
					}
				});
				t.start();
            }
        }catch(Exception ex){
        	ex.printStackTrace();
        }
        return myView;
	}
	
	// To Fill Table Column Header Dynamically
		public void fillTableHeader(int tableId) {
			// Blank pairs follow only headers from index 2 on. This mirrors the data rows, where
			// the first three values sit side by side and spacers follow the third, fourth and
			// fifth, so header columns 3 to 5 line up with values 3 to 5.
			try {
				TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
				tbl.removeAllViews();
				TableRow tr = new TableRow(getActivity());
				tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
				int headerLength = arrHeader.length;
				for (int i = 0; i < headerLength; i++) {
					TextView lblHeader = new TextView(getActivity());
					lblHeader.setText(arrHeader[i]);
					lblHeader.setTextColor(getResources().getColor(R.color.White_Color));
					lblHeader.setPadding(5, 0, 5, 0);
					tr.addView(lblHeader);
					if (i > 1) {
						tr.addView(addLabel("   ", ""));
						tr.addView(addLabel("   ", ""));
					}
				}
				tbl.addView(tr);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// To Fill Table Detail Dynamically
		public void fillReportData(int tableId) {
			
			try {
				// Each record must split on '|' into at least six fields; a shorter one throws,
				// and the catch stops adding rows there. Unlike fillTableHeader this does not
				// clear the table, so the header call must run first.
				TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
				int rowLength = arrDetail.length;
				for (int i = 0; i < rowLength; i++) {
					TableRow tr = new TableRow(getActivity());
					String[] tmpArrData = arrDetail[i].split("[|]");
					tr.addView(addLabel(tmpArrData[0],""));
					tr.addView(addLabel(tmpArrData[1], ""));
					tr.addView(addLabel(tmpArrData[2], "right"));
					tr.addView(addLabel("   ", ""));
					tr.addView(addLabel("   ", ""));
					// addLabel has no "left" case, so these cells keep the default alignment.
					tr.addView(addLabel(tmpArrData[3], "left"));
					tr.addView(addLabel("   ", ""));
					tr.addView(addLabel("   ", ""));
					tr.addView(addLabel(tmpArrData[4], "left"));
					tr.addView(addLabel("   ", ""));
					tr.addView(addLabel("   ", ""));
					tr.addView(addLabel(tmpArrData[5], "right"));
					tbl.addView(tr);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		//To Add Labels in Table Dynamically
		public TextView addLabel(String strValue, String gravity) {
			// A white, padded cell; only "center" and "right" change its gravity.
			TextView label = new TextView(getActivity());
			label.setText(strValue);
			label.setTextColor(Color.parseColor("#FFFFFF"));

			if (gravity.equals("center")) {
				label.setGravity(Gravity.CENTER);
			} else if (gravity.equals("right")) {
				label.setGravity(Gravity.RIGHT);
			}
			label.setPadding(5, 0, 5, 0);
			return label;
		}
}
