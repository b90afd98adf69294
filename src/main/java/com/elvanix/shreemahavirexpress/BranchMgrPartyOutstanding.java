/*
 * Shows a branch manager's outstanding report for one party or for all parties at the current
 * center. On creation it fetches the center's party list in the background to fill the party
 * suggestion box. On each Show click, isValidDate resolves the report type and party id first. A
 * worker thread then calls one of two SOAP operations, parses the XML reply and splits it into
 * header, data and summary arrays. The fill methods then rebuild the table on the UI thread from
 * those shared fields.
 */
package com.elvanix.shreemahavirexpress;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BranchMgrPartyOutstanding extends Fragment {
    View myView;
	Spinner cmbMonth;
	EditText edtYear;
	AutoCompleteTextView edtParty;
	RadioGroup radioRptType;
	Button btnDisp;
	/**
	 * Report type: 1 selects the invoice-only operation and table layout, 2 the
	 * invoice-plus-payment one; isValidDate resets and reassigns it on every click.
	 */
	Integer rptType=1;
	/**
	 * Account id of the party typed in the box, or 0 when the box is empty or matches no name;
	 * sent as accountId and also picks the footer's first-cell span.
	 */
	Long partyId;
	/**
	 * arrParty holds "name|id" entries from the party list; the three table arrays are written by
	 * the report worker thread and read on the UI thread by the fill methods.
	 */
	String[] arrParty,tableHeader,tableData,tableSummary;
	ArrayAdapter<String> adpParty;
	List<String> lstParty = new ArrayList<>();


	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.layout_branch_party_outstanding,container,false);
		cmbMonth=(Spinner) myView.findViewById(R.id.cmbBranchPartyOutStdMonth);
		edtYear=(EditText)myView.findViewById(R.id.edtBranchPartyOutStdYear);
		edtParty=(AutoCompleteTextView)myView.findViewById(R.id.edtBrPartyOutStdRegParty);
		radioRptType=(RadioGroup)myView.findViewById(R.id.radioGrpBrPartyOutstd);
		btnDisp=(Button)myView.findViewById(R.id.btnBrPartyOutStdShow);
		//Load the party list for the current center
		try {
			AppCommon objAppCommon = (AppCommon) getActivity().getApplicationContext();
			getpartyList(objAppCommon.getIntCenterId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		Calendar c = Calendar.getInstance();


		btnDisp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// isValidDate must run before the thread starts because it sets rptType and
					// partyId, which the thread and the fill methods read; on false nothing is
					// fetched.
					if (isValidDate()) {
						// Not cancelable, so the user waits until the finally block dismisses it
						// on success or failure.
						final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Data ...", true, false);
						new Thread(new Runnable() {
							public void run() {
								try {
									AppCommon tmpobjAppCommon = (AppCommon) getActivity().getApplicationContext();
									String xmlResult, paramMonth = "0";
									// The spinner position is sent as the month number, e.g.
									// position 3 becomes "3"; position 0 keeps the default "0".
									if (cmbMonth.getSelectedItemPosition() != 0) {
										paramMonth = String.valueOf(cmbMonth.getSelectedItemPosition());
									}

									String[] paramName = {"paramMonth", "paramyear", "centerId", "accountId"};
									String[] paramValue = {paramMonth, edtYear.getText().toString(), String.valueOf(tmpobjAppCommon.getIntCenterId()), String.valueOf(partyId)};
									CallSoap objCallSoap = new CallSoap();
									if (rptType == 1) {
										xmlResult = objCallSoap.callWebService(paramName, paramValue, "BrPartyWiseOutStandingInvOnly", "BrPartyWiseOutStandingInvOnly");
									} else {
										xmlResult = objCallSoap.callWebService(paramName, paramValue, "BrPartyWiseOutStandingInvPayment", "BrPartyWiseOutStandingInvPayment");
									}
									// The SAX handler collects the reply's rows into parser.list,
									// which is read once parsing ends.
									BufferedReader br = new BufferedReader(new StringReader(xmlResult));
									InputSource is = new InputSource(br);
									XmlParserSuperUser parser = new XmlParserSuperUser();
									SAXParserFactory factory = SAXParserFactory.newInstance();
									SAXParser sp = factory.newSAXParser();
									XMLReader reader = sp.getXMLReader();
									reader.setContentHandler(parser);
									reader.parse(is);
									List<DataModelSuperUser> data = parser.list;
									// A reply with no rows draws an empty report, not the last one.
									tableHeader = tableData = tableSummary = new String[]{""};
									if (data != null) {
										// Each row overwrites the three arrays, so only the last
										// row of the reply is drawn; header and summary cells are
										// split on "|", data rows on "~".
										for (DataModelSuperUser xmlRowData : data) {
											tableHeader = xmlRowData.getBrMgrHeader().split("[|]");
											tableData = xmlRowData.getBrMgrData().split("[~]");
											tableSummary = xmlRowData.getBrMgrTotal().split("[|]");
										}
									}
									// Views may only be changed on the UI thread, so table
									// building is posted there after the arrays are set.
									AppCommon.runOnUiThread(BranchMgrPartyOutstanding.this, new Runnable() {
										@Override
										public void run() {
											fillTableHeader(R.id.tblBranchPartyOutStd);
											fillReportData(R.id.tblBranchPartyOutStd);
											// With an empty reply the summary is {""}, so the
											// footer row is skipped.
											if (!tableSummary[0].equals("")) {
												fillTableFooter(R.id.tblBranchPartyOutStd);
											}
										}
									});
								} catch (Exception e) {
									// A transport failure inside CallSoap is not thrown; its
									// message string reaches the parser instead and ends up here
									// as a parse error.
									e.printStackTrace();
									AppCommon.runOnUiThread(BranchMgrPartyOutstanding.this, new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getActivity(), R.string.errorFetchData, Toast.LENGTH_SHORT).show();
										}
									});
								} finally {
									AppCommon.dismiss(Loading);
								}
							}

						}).start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		return myView;
	}

	/**
	 * Clears the whole table first, so each Show starts a fresh report, then adds one header row
	 * from tableHeader. In the invoice-only report a "Bill Period" column spans two cells, because
	 * data rows put two cells under it. Columns from index 5 on are right-aligned; the rest are
	 * centered.
	 */
	public void fillTableHeader(int tableId) {
		try {
			TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
			tbl.removeAllViews();
			TableRow tr = new TableRow(getActivity());
			tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
			int headerLength=tableHeader.length;
			for (int i = 0; i < headerLength; i++) {
				TextView lblHeader = new TextView(getActivity());
				lblHeader.setText(tableHeader[i]);
				lblHeader.setTextColor(getResources().getColor(R.color.White_Color));
				if (rptType == 1 && tableHeader[i].equals("Bill Period") && rptType == 1) {
					TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.span = 2;
					lblHeader.setLayoutParams(params);
				}
				lblHeader.setPadding(10, 0, 20, 0);
				if (i >= 5) {
					lblHeader.setGravity(Gravity.RIGHT);
				} else {
					lblHeader.setGravity(Gravity.CENTER);
				}
				tr.addView(lblHeader);
			}
			tbl.addView(tr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends rows under the header, splitting each tableData entry into cells on "|". Rows are
	 * grouped by party, and a group row is added whenever the key cell differs from the previous
	 * row's. The key is cell 0 in the invoice-only report and cell 1 in the payment report.
	 */
	public void fillReportData(int tableId) {
		try {
			TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
			String tmpData[], curParty = "";
			int rowLength=tableData.length;
			for (int i = 0; i < rowLength; i++) {
				tmpData = tableData[i].split("[|]");

				if (rptType == 1) {
					// curParty starts as "", so the first non-empty party name always opens a
					// group.
					if (!curParty.equals(tmpData[0])) {
						curParty = tmpData[0];
						//AddReport Party Name Row
						TableRow tr = new TableRow(getActivity());
						tr.setBackgroundColor(Color.parseColor("#9028166F"));
						// The party name row is one bold cell spanning 5 columns.
						tr.addView(addLabel(curParty,"bold",5));
						tbl.addView(tr);
					}
					// An empty reply leaves tableData as {""}, whose only cell is "", so neither a
					// party row nor a detail row is added.
					if (!tmpData[0].equals("")) {
						TableRow tr = new TableRow(getActivity());
						tr.addView(addLabel(tmpData[1], "", 0));
						tr.addView(addLabel(tmpData[2], "", 0));
						// Cells 3 and 4 are shown only when the third header is "Bill Period",
						// matching the two-cell span fillTableHeader gives that header.
						if (tableHeader[2].equals("Bill Period") && rptType == 1) {
							tr.addView(addLabel(tmpData[3], "", 0));
							tr.addView(addLabel(tmpData[4], "", 0));
						}
						tr.addView(addLabel(tmpData[5], "right", 0));
						tr.addView(addLabel(tmpData[6], "right", 0));
						tr.addView(addLabel(tmpData[7], "right", 0));
						tbl.addView(tr);
					}
				} else {
					// In the payment report the group row itself carries the invoice cells 0 to 7,
					// followed by a fixed sub-header for the payment lines.
					if (!curParty.equals(tmpData[1])) {
						curParty = tmpData[1];
						//AddReport Party Name Row
						TableRow tr = new TableRow(getActivity());
						tr.setBackgroundColor(Color.parseColor("#9028166F"));
						tr.addView(addLabel(tmpData[0],"",0));
						tr.addView(addLabel(tmpData[1],"",0));
						tr.addView(addLabel(tmpData[2],"",0));
						tr.addView(addLabel(tmpData[3],"",0));
						tr.addView(addLabel(tmpData[4],"",0));
						tr.addView(addLabel(tmpData[5],"right",0));
						tr.addView(addLabel(tmpData[6],"right",0));
						tr.addView(addLabel(tmpData[7],"right",0));
						tbl.addView(tr);

						TableRow tr1 = new TableRow(getActivity());
						tr1.setBackgroundColor(Color.parseColor("#627B99"));
						tr1.addView(addLabel("Rec. By", "", 0));
						tr1.addView(addLabel("Voucher Detail", "center", 6));
						tr1.addView(addLabel("Total Amt.", "right", 0));
						tbl.addView(tr1);
					}
					// Only an entry with exactly 11 cells carries a payment line in cells 8 to 10;
					// an 8-cell entry adds just its group rows.
					if (tmpData.length == 11) {
						TableRow tr = new TableRow(getActivity());
						tr.addView(addLabel(tmpData[8], "", 0));
						// Turns each literal backslash-n pair sent by the service into a real line
						// break.
						tr.addView(addLabel(tmpData[9].replace("\\n", "\n"), "", 6));
						tr.addView(addLabel(tmpData[10], "right", 0));
						tbl.addView(tr);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one white table cell. strExtra "center", "right", "bold" or "rightbold" sets
	 * alignment and/or bold, and any other value such as "" keeps the defaults. A non-zero param
	 * becomes the cell's column span; 0 leaves the default layout.
	 */
	public TextView addLabel(String strValue,String strExtra,Integer param) {
		TextView label = new TextView(getActivity());
		label.setText(strValue);
		label.setTextColor(Color.parseColor("#FFFFFF"));
		if(strExtra.equals("center")){
			label.setGravity(Gravity.CENTER);
		}else if(strExtra.equals("right")){
			label.setGravity(Gravity.RIGHT);
		}else if(strExtra.equals("bold")){
			label.setTypeface(null, Typeface.BOLD);
		}else if(strExtra.equals("rightbold")){
			label.setTypeface(null, Typeface.BOLD);
			label.setGravity(Gravity.RIGHT);
		}
		if(param!=0) {
			TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.span = param;
			label.setLayoutParams(params);
		}
		label.setPadding(10, 0, 20, 0);
		return label;
	}

	/**
	 * Appends one summary row from tableSummary, with cells from index 2 on right-aligned. Only
	 * the first cell gets a span: 2 for an invoice-only report of all parties (partyId 0), 4 for
	 * one party, and 5 for the payment report.
	 */
	public void fillTableFooter(int tableId) {
		try {
			TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
			TableRow tr = new TableRow(getActivity());
			tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
			int length=tableSummary.length;
			for (int i = 0; i < length; i++) {
				TextView lblFooter = new TextView(getActivity());
				lblFooter.setText(tableSummary[i]);
				lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
				lblFooter.setPadding(5, 0, 5, 0);
				if (i >= 2) {
					lblFooter.setGravity(Gravity.RIGHT);
				}

				if (rptType == 1 && partyId==0 && i == 0) {
					TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.span = 2;
					lblFooter.setLayoutParams(params);
				} else if (rptType == 1 && partyId != 0 && i == 0){
					TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.span = 4;
					lblFooter.setLayoutParams(params);
				} else if(rptType == 2 && i == 0){
					TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.span = 5;
					lblFooter.setLayoutParams(params);
				}
				tr.addView(lblFooter);
			}
			tbl.addView(tr);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Despite its name, it only resolves the report options. It resets rptType to 1 and partyId to
	 * 0, so a previous click's choice never carries over. It then reads the checked radio button's
	 * label and looks up the typed party name. It returns false only when an exception occurs,
	 * e.g. text is typed while arrParty is still null because the party list has not arrived.
	 */
	public Boolean isValidDate(){
		Boolean b;
		try {
			rptType = 1;
			partyId = 0L;
			int select = radioRptType.getCheckedRadioButtonId();
			RadioButton radio = (RadioButton) getActivity().findViewById(select);
			// The type is chosen by the button's label text; any other label keeps rptType at 1.
			if (radio.getText().toString().equals("Only Invoice Detail")) {
				rptType = 1;
			} else if(radio.getText().toString().equals("Invoice+Payment Detail")){
				rptType = 2;
			}

			if (!edtParty.getText().toString().equals("")) {
				int len=arrParty.length;
				for(int i=0; i<len; i++) {
					String[] tmp = arrParty[i].split("[|]");
					// Needs an exact match on the name part, and the first match wins; e.g. the
					// entry "ABC|42" with "ABC" typed gives partyId 42.
					if (tmp[0].equals(edtParty.getText().toString())) {
						partyId = Long.parseLong(tmp[1]);
						break;
					}
				}
			}
			b = true;
		}catch(Exception e){
			b = false;
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Resets the party fields, then fetches RetrievePartyList for the center on a worker thread.
	 * The last reply row's result is split on "~" into arrParty. On the UI thread, each entry's
	 * name part (before "|") feeds the suggestion adapter.
	 */
	public void getpartyList(final Integer centerID) {
		try {
			arrParty=null;
			adpParty=null;
			lstParty=null;
			lstParty = new ArrayList<>();
			final ProgressDialog Loading = ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Party List...", true, false);
			new Thread(new Runnable() {
				public void run() {
					try {
						String xmlResult;
						String[] paramName = {"paramCenter"};
						String[] paramValue = {String.valueOf(centerID)};
						CallSoap objCallSoap = new CallSoap();
						xmlResult = objCallSoap.callWebService(paramName, paramValue, "RetrievePartyList", "RetrievePartyList");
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
								arrParty=xmlRowData.getRetrievePartyListResult().split("[~]");
							}
						}
						AppCommon.runOnUiThread(BranchMgrPartyOutstanding.this, new Runnable() {
							@Override
							public void run() {
								try {
									String[] tmp;
									// If the reply had no rows, arrParty is still null here; the
									// exception is caught below and the box gets no suggestions.
									int length=arrParty.length;
									for (int i = 0; i < length; i++) {
										tmp = arrParty[i].split("[|]");
										lstParty.add(tmp[0]);
									}

									adpParty = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_pickup_center_item, lstParty);
									edtParty.setAdapter(adpParty);
									// Suggestions appear after the first typed character.
									edtParty.setThreshold(1);
								}catch(Exception e){
									e.printStackTrace();
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						AppCommon.runOnUiThread(BranchMgrPartyOutstanding.this, new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity(), "Error while fetching Party List.Please try again.", Toast.LENGTH_SHORT).show();
								// If the party list cannot be loaded, the screen is left for
								// BranchMgrIndex.
								Intent intent = new Intent(getActivity(), BranchMgrIndex.class);
								startActivity(intent);
							}
						});
					} finally {
						AppCommon.dismiss(Loading);
					}
				}

			}).start();

		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
