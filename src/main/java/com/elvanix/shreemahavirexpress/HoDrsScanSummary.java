/*
 * Shows a head-office DRS scan summary report as a table. It first loads the R.O. list from the
 * RetreiveCenters web service into a spinner, and the user picks a from and to date through a
 * shared date dialog. On Show it calls RptHoDrsScanSummary with the dates and the chosen R.O. Both
 * service calls run on background threads, parse the SOAP reply with XmlParserSuperUser and keep
 * the split strings in fields, then post a UI-thread task that rebuilds the table through
 * fillTableHeader, fillReportData and fillTableFooter. Tapping an underlined first-column cell
 * opens HoDrsScanSummaryDetail for that row.
 */
package com.elvanix.shreemahavirexpress;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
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

public class HoDrsScanSummary extends Fragment {
	View myView;
	// The R.O. list is empty until it arrives; a reply with no rows lists none.
	String[] arrHeader, arrDetail,arrRo = new String[0],arrtotal;
	/**
	 * Static so the nested SelectDateFragment, which holds no reference to this fragment, can
	 * write the chosen date into them; isFromDate tells it which label to write.
	 */
	static TextView lblFromDate, lblToDate;
	static Boolean isFromDate = false;
	static String currentDate;
	ArrayAdapter<String> adpRo;
	CheckBox chk;
	Spinner cmbRo;
	Button btnShow;
	/**
	 * Spinner contents: the first comma-separated field of each center, then the placeholder
	 * "Select R.O." added last.
	 */
	List<String> lstRo=new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		myView = inflater.inflate(
				R.layout.layout_ho_drs_scan_summary, container,
				false);
		lblFromDate = (TextView) myView.findViewById(R.id.lblHoDrsSummaryFromDate);
		lblToDate = (TextView) myView.findViewById(R.id.lblHoDrsSummaryToDate);
		cmbRo= (Spinner)myView. findViewById(R.id.cmbHoDrsSummaryRo);
		chk=(CheckBox)myView.findViewById(R.id.chkHoRptDrsSummary);
		btnShow = (Button) myView.findViewById(R.id.btnHoRptDrsSummaryShow);
		
		// The default range is the whole current month: from is day 01 and to is the month's last
		// day from getActualMaximum. Calendar.MONTH is zero-based, so 1 is added and "00" pads it,
		// e.g. index 2 becomes "03".
		Calendar c = Calendar.getInstance();
		lblFromDate.setText("01/"
				+ (new DecimalFormat("00")).format(c.get(Calendar.MONTH) + 1)
				+ "/" + c.get(Calendar.YEAR));
		lblToDate.setText(c.getActualMaximum(Calendar.DAY_OF_MONTH) + "/"
				+ (new DecimalFormat("00")).format(c.get(Calendar.MONTH) + 1)
				+ "/" + c.get(Calendar.YEAR));

		// Only starts the R.O. fetch and returns; the spinner is filled later, so a Show tap
		// before then finds no selected item, and isValidDate's catch returns false.
		try {
			fillCenters();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		lblFromDate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Must be set before the dialog opens, because populateSetDate reads it to choose
				// the label to update.
				isFromDate = true;
				DialogFragment newFragment = new SelectDateFragment();
				newFragment.show(getFragmentManager(), "DatePicker");
			}
		});
		
		lblToDate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				isFromDate = false;
				DialogFragment newFragment = new SelectDateFragment();
				newFragment.show(getFragmentManager(), "DatePicker");
			}
		});
		btnShow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppCommon obj = new AppCommon();
				if (obj.isConnected(getActivity().getApplicationContext())) {
					// Only valid input starts the fetch; isValidDate shows its own toast when it
					// refuses.
					if (isValidDate(lblFromDate.getText().toString(),
							lblToDate.getText().toString())) {
						
						try {
							// The dialog cannot be cancelled by the user; the worker's finally
							// block dismisses it whether the fetch succeeds or fails.
							final ProgressDialog Loading = ProgressDialog.show(
									getActivity(), "Please Wait ...",
									"Fetching Data ...", true, false);
	
							Thread t = new Thread(new Runnable() {
								public void run() {
									try {
										// The dates are sent as the dd/MM/yyyy text shown on
										// screen, read from the views on the worker thread.
										String[] paramName = {"paramFd","paramTd","paramRo"};
										String[] paramValue = { lblFromDate.getText().toString(),lblToDate.getText().toString(),
												cmbRo.getSelectedItem().toString() };
										String xmlResult = new CallSoap()
												.callWebService(
														paramName,
														paramValue,
														"RptHoDrsScanSummary",
														"RptHoDrsScanSummary");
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
										// A reply with no rows draws an empty report, not the
										// last one.
										arrHeader = arrDetail = arrtotal = new String[]{""};
										if (data != null) {
											// Each row overwrites the arrays, so only the last row
											// is drawn. Title and total are '|'-separated, while
											// detail holds '~'-separated records that
											// fillReportData splits again on '|'.
											for (DataModelSuperUser xmlRowData : data) {
												arrHeader = xmlRowData
														.getHoDrsScanSummaryTitle()
														.split("[|]");
												arrDetail = xmlRowData
														.getHoDrsScanSummaryData()
														.split("[~]");
												arrtotal=xmlRowData.getHoDrsScanSummaryTotal().split("[|]");
											}
										}
										// View changes must run on the UI thread. The header goes
										// first because it clears the table, then the rows, then
										// the footer.
										AppCommon.runOnUiThread(HoDrsScanSummary.this, 
												new Runnable() {
													public void run() {
														fillTableHeader(R.id.tblHoDrsSummaryDisplay);
														fillReportData(R.id.tblHoDrsSummaryDisplay);
														
														// The footer is skipped when the first total field
														// is empty, as it is after the reset when no row
														// arrived.
														if(!arrtotal[0].equals("")){
															fillTableFooter(R.id.tblHoDrsSummaryDisplay);
														}
													}
												});
									} catch (Exception ex) {
										ex.printStackTrace();
										AppCommon.runOnUiThread(HoDrsScanSummary.this, 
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
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				} else {
					Toast.makeText(getActivity(),
							R.string.nwErrorName,Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		return myView;
	}

	/**
	 * Returns true only when both labels hold real dates rather than the placeholder prompts, the
	 * to-date is not before the from-date, and an R.O. other than the placeholder is selected;
	 * each refusal shows its own toast. Any exception, such as a parse failure or no spinner
	 * selection yet, yields false.
	 */
	public Boolean isValidDate(String paramFromDate, String paramToDate) {
		Boolean b = false;
		try {
			if (paramFromDate
					.equals(getResources().getString(R.string.selFromDate))) {
				Toast.makeText(getActivity(),getResources().getString(R.string.errorFromDate),
						Toast.LENGTH_SHORT).show();
				b = false;
			} else if (paramToDate
					.equals(getResources().getString(R.string.selToDate))) {
				Toast.makeText(getActivity(), getResources().getString(R.string.errorTodate),
						Toast.LENGTH_SHORT).show();
				b = false;
			} else {
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
				Date fromDate = dateFormat.parse(paramFromDate);
				Date toDate = dateFormat.parse(paramToDate);
				// Whole days by integer division of milliseconds. A to-date one day before the
				// from-date gives -1 and is refused, while equal dates give 0 and pass.
				int diffInDays = (int) ((toDate.getTime() - fromDate.getTime()) / (1000 * 60 * 60 * 24));
				if (diffInDays < 0) {
					Toast.makeText(
							getActivity(),getResources().getString(R.string.errorInvalidDateDiff),
							Toast.LENGTH_SHORT).show();
					b = false;
				}else if(cmbRo.getSelectedItem().toString().equals("Select R.O.")){
					Toast.makeText(
							getActivity(),"Select R.O. First...",
							Toast.LENGTH_SHORT).show();
					b = false;
				}  else {
					b = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			b = false;
		}
		return b;
	}
	
	/**
	 * Fetches centers with isRo set to 1 and fills cmbRo on the UI thread; on failure it shows a
	 * toast and starts SuperIndex.
	 */
	public void fillCenters(){
		try{
			final ProgressDialog Loading = ProgressDialog.show(getActivity(),
					"Please Wait ...","Fetching R.O. List ...", true, false);
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					String[] paramName = { "isRo"};
					String[] paramValue = {"1" };
					String xmlResult = new CallSoap().callWebService(
							paramName, paramValue, "RetreiveCenters", 
							"RetreiveCenters");
					BufferedReader br = new BufferedReader(new StringReader(
							xmlResult));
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
							// Only the last row's center string is kept. Its entries are
							// '|'-separated, and the UI task keeps each entry's first ',' field as
							// the spinner text.
							arrRo = xmlRowData.getCenters().split("[|]");
						}
					}

					AppCommon.runOnUiThread(HoDrsScanSummary.this, new Runnable() {
						public void run() {
							int chkFromLen = arrRo.length;
							for (int i = 0; i < chkFromLen; i++) {
								String[] tmp = arrRo[i].split(",");
								lstRo.add(tmp[0]);
							}
							// Added after the centers and then selected, so the spinner starts on
							// the placeholder that isValidDate rejects.
							lstRo.add("Select R.O.");
							adpRo = new ArrayAdapter<String>(
									getActivity(),
									R.layout.style_spinner_text,
									lstRo);
							cmbRo.setAdapter(adpRo);
							cmbRo.setSelection(adpRo
									.getPosition("Select R.O."));
							cmbRo.setPrompt("Select R.O.");
						}
					});

				} catch (final Exception ex) {
					ex.printStackTrace();
					AppCommon.runOnUiThread(HoDrsScanSummary.this, new Runnable() {
						public void run() {
							Toast.makeText(getActivity(),
									"Error while fetching R.O. list.Please try again.",
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(getActivity(),
									SuperIndex.class);
							startActivity(intent);
						}
					});
				} finally {
					AppCommon.dismiss(Loading);
				}
			}
		});

		t.start(); // Calling Runnable Thread
	} catch (Exception ex) {
		ex.printStackTrace();
	}
	}

	// To Fill Table Column Header Dynamically
	public void fillTableHeader(int tableId) {
		// Clearing the table first lets a repeated Show replace the previous report instead of
		// appending to it. Every header after the first is followed by two blank labels, matching
		// the two spacers after each value in fillReportData so the columns line up.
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
				if (i > 0) {
					tr.addView(addLabel(" ", "", "", false));
					tr.addView(addLabel(" ", "", "", false));
				}
			}
			tbl.addView(tr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// To Fill Table Detail Dynamically
	public void fillReportData(int tableId) {
		
		// Each '~' record is split on '|' into at least four fields: a center, two values and a
		// count at index 3. The center becomes an underlined label whose view id is the row number
		// i+1, which txtOnClick uses to find it. A record with fewer fields throws, and the catch
		// stops adding rows at that point.
		try {
			TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
			int rowLength = arrDetail.length;
			for (int i = 0; i < rowLength; i++) {
				TableRow tr = new TableRow(getActivity());
				String[] tmpArrData = arrDetail[i].split("[|]");
				
				// With the check box ticked, rows whose fourth field parses to 0 are left out; a
				// non-numeric value there throws and ends the row loop.
				if(chk.isChecked() && Integer.parseInt(tmpArrData[3])==0)
					continue;
				
				tr.addView(addLabel(tmpArrData[0],"", String.valueOf(i+1), true));
				tr.addView(addLabel(tmpArrData[1], "right", "", false));
				tr.addView(addLabel(" ", "", "", false));
				tr.addView(addLabel(" ", "", "", false));
				tr.addView(addLabel(tmpArrData[2], "right", "", false));
				tr.addView(addLabel(" ", "", "", false));
				tr.addView(addLabel(" ", "", "", false));
				tr.addView(addLabel(tmpArrData[3], "right", "", false));
				tr.addView(addLabel(" ", "", "", false));
				tr.addView(addLabel(" ", "", "", false));
				tbl.addView(tr);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// To Fill Total Footer Dynamically
	public void fillTableFooter(int tableId) {
			// Uses the same column pattern as the header, a value and then two spacers for each
			// field after the first; fields from index 1 on are right-aligned.
			try{
				TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
				TableRow tr = new TableRow(getActivity());
				tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
				for (int i = 0, length = arrtotal.length; i < length; i++) {
					TextView lblFooter = new TextView(getActivity());
					lblFooter.setText(arrtotal[i]);
					lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
					lblFooter.setPadding(5, 0, 5, 0);
					if(i >= 1)
						lblFooter.setGravity(Gravity.RIGHT);
					tr.addView(lblFooter);
					if(i > 0){
						tr.addView(addLabel(" ", "", "", false));
						tr.addView(addLabel(" ", "", "", false));
					}
				}
				tbl.addView(tr);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	

	//To Add Labels in Table Dynamically
		public TextView addLabel(String strValue, String gravity, String id,
				Boolean hasUnderline) {
			// Builds one white table cell. Only underlined cells get an id, parsed from the id
			// string, and the click handler, so id must be numeric whenever hasUnderline is true.
			// Gravity words other than "center" and "right" leave the default alignment.
			TextView label = new TextView(getActivity());
			label.setText(strValue);
			label.setTextColor(Color.parseColor("#FFFFFF"));
			if (hasUnderline) {
				label.setPaintFlags(label.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				label.setId(Integer.parseInt(id));
				label.setOnClickListener(txtOnClick);
			}
			if (gravity.equals("center")) {
				label.setGravity(Gravity.CENTER);
			} else if (gravity.equals("right")) {
				label.setGravity(Gravity.RIGHT);
			}
			label.setPadding(5, 0, 5, 0);
			return label;
		}


	/**
	 * Finds the tapped label by its row-number id and sends its text as the R.O., with the current
	 * date range, to HoDrsScanSummaryDetail, which replaces this fragment in super_content_frame.
	 */
	public View.OnClickListener txtOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{
				TextView txt=(TextView)getActivity().findViewById(v.getId());
				Bundle bundle=new Bundle();
				bundle.putString("fd", lblFromDate.getText().toString());
				bundle.putString("td", lblToDate.getText().toString());
				bundle.putString("ro", txt.getText().toString());
				
				HoDrsScanSummaryDetail obj_detail = new HoDrsScanSummaryDetail();
				obj_detail.setArguments(bundle);
				FragmentManager fragmentManager = getFragmentManager();
				
				fragmentManager.beginTransaction()
						.replace(R.id.super_content_frame,obj_detail).commit();
				
				SuperIndex.toolbar.setTitle("DRS Scan Summary");
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	};
	
	/**
	 * The date dialog opens on today's date, and the chosen date is written into whichever static
	 * label isFromDate selects.
	 */
	public static class SelectDateFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();
			int yy = c.get(Calendar.YEAR);
			int mm = c.get(Calendar.MONTH);
			int dd = c.get(Calendar.DAY_OF_MONTH);
			return new DatePickerDialog(getActivity(),
					DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, this, yy, mm, dd);
		}

		@Override
		public void onDateSet(DatePicker view, int yy, int mm, int dd) {
			populateSetDate(yy, mm, dd);
		}

		public void populateSetDate(int year, int month, int day) {
			// DatePicker months are zero-based, so 1 is added, and day and month are zero-padded;
			// day 5 in month index 0 becomes "05/01/" followed by the year, the dd/MM/yyyy form
			// isValidDate parses.
			currentDate = (new DecimalFormat("00")).format(day) + "/"
					+ (new DecimalFormat("00")).format(month + 1) + "/" + year;
			if (isFromDate)
				lblFromDate.setText(currentDate);
			else
				lblToDate.setText(currentDate);
		}
	}
}
