/*
 * Shows a ledger report for one account over a date range. The view opens on the current month.
 * Two date labels share one picker dialog, which writes its result back into whichever label was
 * tapped. The show button checks the dates and calls a SOAP report service on a worker thread,
 * then parses the XML reply with SAX. The parsed header, rows, summary and opening balance are
 * stored in fields that the fill methods read back on the UI thread; fillTableHeader must run
 * first because it clears the table.
 */
package com.elvanix.shreemahavirexpress;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AccountLedger extends Fragment {

	View myView;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		myView= inflater.inflate(R.layout.layout_account_ledger, container, false);
		lblFromDate = (TextView) myView.findViewById(R.id.lblActLdgrFromDate);
		lblToDate = (TextView) myView.findViewById(R.id.lblActLdgrToDate);
		lblDebit=(TextView)myView.findViewById(R.id.lblActLdgrDebit);
		lblCredit=(TextView)myView.findViewById(R.id.lblActLdgrCredit);
		lblBalance=(TextView)myView.findViewById(R.id.lblActLdgrBalance);
		btnDisp = (Button) myView.findViewById(R.id.btnActLdgrShow);
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, so month index 2 becomes "03" after the +1 and the
		// two-digit padding; the from date always starts on day 01.
		lblFromDate.setText("01/"+new DecimalFormat("00").format(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.YEAR));
		// getActualMaximum gives the real last day of the current month, for example 30 or 31, or
		// 28 or 29 for February depending on the year.
		lblToDate.setText(c.getActualMaximum(Calendar.DAY_OF_MONTH)+"/"+new DecimalFormat("00").format(c.get(Calendar.MONTH)+1)+"/"+c.get(Calendar.YEAR));
		final AppCommon tmpobjAppCommon= (AppCommon)getActivity().getApplicationContext();
		// This application-wide value is sent to the service as the account id.
		intReference=tmpobjAppCommon.getIntReference();
		lblFromDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The static flag tells the shared picker fragment which static label to fill when
				// a date is set.
				isFromDate = true;
				DialogFragment newFragment = new SelectDateFragment();
				newFragment.show(getFragmentManager(), "DatePicker");
			}
		});

		lblToDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFromDate = false;
				DialogFragment newFragment = new SelectDateFragment();
				newFragment.show(getFragmentManager(), "DatePicker");
			}
		});

		btnDisp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if(isValidDate(lblFromDate.getText().toString(),lblToDate.getText().toString())){
						// The dialog is indeterminate and cannot be cancelled, so it stays up
						// until the finally block below dismisses it.
						final ProgressDialog Loading=ProgressDialog.show(getActivity(), "Please Wait ...", "Fetching Data ...", true,false);
						Thread background = new Thread(new Runnable() {
							public void run() {
								try {
									String paramName[] = {"dt","paramToDate","paramAccId"};
									// Values line up with paramName by position: from date, to
									// date, account id, all sent as the labels' dd/MM/yyyy text.
									String paramValue[]= {lblFromDate.getText().toString(),lblToDate.getText().toString(),intReference.toString()};
									CallSoap objCallSoap=new CallSoap();
									String xmlResult=objCallSoap.callWebService(paramName,paramValue,"RptAccLdgrC","RptAccLdgrC");
									BufferedReader br = new BufferedReader(new StringReader(xmlResult));
									InputSource is = new InputSource(br);
									XmlParserCustomer parser=new XmlParserCustomer();
									SAXParserFactory factory = SAXParserFactory.newInstance();
									SAXParser sp = factory.newSAXParser();
									XMLReader reader = sp.getXMLReader();
									reader.setContentHandler(parser);
									reader.parse(is);
									List<DataModelC> data = parser.list;
									// A reply with no rows shows an empty ledger, not the last one.
									haveOpBal=false;
									// All three fields share one array holding a single empty
									// string. fillReportData skips that row, and the empty first
									// summary field makes the totals fall back to 0.00.
									tableHeader=tableData=tableSummary=new String[]{""};
									if(data!=null){
										// Each row overwrites the same fields, so when the reply
										// holds several rows only the last one is shown.
										for(DataModelC xmlRowData : data){
                                            haveOpBal=xmlRowData.getHaveOpeningBal();
											strDebit=xmlRowData.getCLdgrOpDebit();
											strCredit=xmlRowData.getCLdgrOpCredit();
											// Header cells are separated by "|"; data rows are
											// separated by "~", and each row is split on "|" again
											// in fillReportData.
											tableHeader=xmlRowData.getCLdgrHeader().split("[|]");
											tableData=xmlRowData.getCLdgrData().split("[~]");
											tableSummary=xmlRowData.getCLdgrSummary().split("[|]");
										}
									}
									// Views may only be touched on the UI thread, hence the hop
									// back.
									AppCommon.runOnUiThread(AccountLedger.this, new Runnable() {
										public void run() {
											fillTableHeader(R.id.tblActLdgr);
                                            fillReportData(R.id.tblActLdgr);
											// An empty first summary field means no totals came
											// back, so all three labels show zero instead.
											if(!tableSummary[0].equals("")){
												fillSummary();
											}
											else{
												lblBalance.setText("0.00");
												lblCredit.setText("0.00");
												lblDebit.setText("0.00");
											}
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
									AppCommon.runOnUiThread(AccountLedger.this, new Runnable() {
										public void run() {
											Toast.makeText(getActivity(),R.string.errorFetchData , Toast.LENGTH_SHORT).show();
										}
									});
								}finally{
									// This runs on success and on failure, so the progress dialog
									// is closed either way.
									AppCommon.dismiss(Loading);
								}
							}
						});
						background.start();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return myView;
	}

	Integer intReference=0;
	/**
	 * These are static so the nested static picker fragment can write into them; the latest
	 * created view owns them.
	 */
	static TextView lblFromDate,lblToDate;
	static Boolean isFromDate=false;
	TextView lblDebit,lblCredit,lblBalance;
	Button btnDisp;
	static String currentDate;
	String strDebit,strCredit;
	String tableHeader[];
	String tableData[];
	String tableSummary[];
	Boolean haveOpBal=false;

	/**
	 * Opens on today's date, not on the date already shown in the label.
	 */
	public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar calendar = Calendar.getInstance();
			int yy = calendar.get(Calendar.YEAR);
			int mm = calendar.get(Calendar.MONTH);
			int dd = calendar.get(Calendar.DAY_OF_MONTH);
			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, this, yy, mm, dd);

		}

		public void onDateSet(DatePicker view, int yy, int mm, int dd) {
			populateSetDate(yy, mm, dd);
		}

		public void populateSetDate(int year, int month, int day) {
			// The date is formatted as dd/MM/yyyy; day 5 with month index 0 gives "05/01/"
			// followed by the four-digit year.
			currentDate =new DecimalFormat("00").format(day)+"/"+ new DecimalFormat("00").format(month+1)+"/"+year;
			if (isFromDate) {
				lblFromDate.setText(currentDate);
			} else
				lblToDate.setText(currentDate);

		}
	}


	public void fillTableHeader(int tableId) {
		try {
			// The table is looked up through the activity, so this only works while the fragment
			// is attached.
			TableLayout tbl = (TableLayout) getActivity().findViewById(tableId);
			// Clearing first makes each fetch replace the previous report instead of appending to
			// it.
			tbl.removeAllViews();
			TableRow tr = new TableRow(getActivity());
			tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
			TextView lblHeader;
			int headerLength=tableHeader.length;
			for (int i = 0; i < headerLength; i++) {
				lblHeader = new TextView(getActivity());
				lblHeader.setText(tableHeader[i]);
				lblHeader.setTextColor(getResources().getColor(R.color.White_Color));
				lblHeader.setPadding(10, 0, 20, 0);
				// The fourth and later header cells are right-aligned, matching the three amount
				// columns (indexes 3 to 5) in the data rows.
				if(i>=3){
					lblHeader.setGravity(Gravity.RIGHT);
				}
				tr.addView(lblHeader);
			}
			tbl.addView(tr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void fillReportData(int tableId){
		try{
			TableLayout tbl=(TableLayout)getActivity().findViewById(tableId);
			// The opening balance row puts its label across the first three columns, then the
			// debit and credit amounts, then an empty balance cell.
			if(haveOpBal) {
                TableRow tr = new TableRow(getActivity());
                tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                // Spanning three columns places the opening debit and credit under the fourth and
                // fifth header cells.
                params.span = 3;
                tr.addView(addLabel("Opening Balance", ""), params);
                tr.addView(addLabel(strDebit, "right"));
                tr.addView(addLabel(strCredit, "right"));
                tr.addView(addLabel("", "right"));
                tbl.addView(tr);
            }
			int rowLength=tableData.length;
			for(int i=0; i<rowLength; i++){
				TableRow tr=new TableRow(getActivity());
				String tmpData[]= tableData[i].split("[|]");
				// A row whose first field is empty is skipped, for example the empty default row.
				// Every other row needs six fields; a shorter row throws, and the catch below then
				// ends the loop for all later rows.
				if(!tmpData[0].equals("")){
					tr.addView(addLabel(tmpData[0],""));
					tr.addView(addLabel(tmpData[1],"center"));
					tr.addView(addLabel(tmpData[2],""));
					tr.addView(addLabel(tmpData[3],"right"));
					tr.addView(addLabel(tmpData[4],"right"));
					tr.addView(addLabel(tmpData[5],"right"));
					tbl.addView(tr);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void fillSummary(){
		// Summary fields arrive in the order debit, credit, balance, matching the "|" split of the
		// summary string.
		lblDebit.setText(tableSummary[0]);
		lblCredit.setText(tableSummary[1]);
		lblBalance.setText(tableSummary[2]);
	}
	/**
	 * The second argument selects the alignment: "center" centres the text, "right" right-aligns
	 * it, and any other value keeps the default.
	 */
	public TextView addLabel(String strValue,String strExtra){
		TextView label= new TextView(getActivity());
		label.setText(strValue);
		label.setTextColor(Color.parseColor("#FFFFFF"));
		if(strExtra.equals("center")){
			label.setGravity(Gravity.CENTER);
		}
		if(strExtra.equals("right")){
			label.setGravity(Gravity.RIGHT);
		}
		label.setPadding(10, 0, 20, 0);
		return label;
	}

	/**
	 * Appends one row holding a single empty padded label.
	 */
	public void fillTableFooter(int tableId){
		try{
			TableRow tr = null;
			TextView lblFooter = null;
			TableLayout tbl=(TableLayout)getActivity().findViewById(tableId);
			tr=new TableRow(getActivity());
			tr.setBackgroundColor(getResources().getColor(R.color.Primary_Color));
			lblFooter= new TextView(getActivity());
			lblFooter.setText("");
			lblFooter.setTextColor(Color.parseColor("#FFFFFF"));
			lblFooter.setPadding(5, 0, 5, 0);
			tr.addView(lblFooter);
			tbl.addView(tr);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns false only when exactly one label still shows its placeholder text, with a toast
	 * naming the missing date. Both placeholders, or both dates set, return true. The order of the
	 * two dates is not compared.
	 */
	public Boolean isValidDate(String paramFromDate, String paramToDate) {
		Boolean b;
		try {
			if (!paramFromDate.equals(getResources().getString(R.string.selFromDate))) {
				if (paramToDate.equals(getResources().getString(R.string.selToDate))) {
					Toast.makeText(getActivity(), getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();
					b = false;
				}
				else
					b = true;
			} else if (!paramToDate.equals(getResources().getString(R.string.selToDate))) {
				if (paramFromDate.equals(getResources().getString(R.string.selFromDate))) {
					Toast.makeText(getActivity(), getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
					b = false;
				}
				else
					b = true;
			} else
				b = true;
		}catch (Exception e){
			e.printStackTrace();
			// Any failure here counts as invalid, so the fetch does not start.
			b=false;
		}
		return b;
	}
}
