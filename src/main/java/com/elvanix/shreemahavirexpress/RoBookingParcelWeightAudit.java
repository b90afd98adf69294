/*
 * Collects a date range and two sign filters for the parcel weight audit report and opens the
 * display fragment with them. The date labels start at the first and last day of the current
 * month. Tapping one sets the static isFromDate flag and opens a date picker, whose result is
 * written back into that label. Because the picker is a static nested class, the labels and the
 * flag are static fields shared with it. The show button checks the network and validates the
 * range, then replaces the content frame with the display fragment and passes the values in a
 * bundle.
 */
package com.elvanix.shreemahavirexpress;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RoBookingParcelWeightAudit extends Fragment {

    View myView;
    String Roname = "";
    /**
     * Static so SelectDateFragment can write into them; each new view of this fragment replaces
     * them.
     */
    static TextView lblFromDate, lblToDate;
    CheckBox chkPos, chkNeg;
    Button btnShow;

    static String currentDate;
    /**
     * Tells the picker which label to fill; each click handler sets it just before showing the
     * dialog.
     */
    static Boolean isFromDate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_ro_booking_parcel_weight_audit, container, false);
        lblFromDate = (TextView) myView.findViewById(R.id.lblHoAuditWghtFromDate);
        lblToDate = (TextView) myView.findViewById(R.id.lblHoAuditWghtToDate);
        btnShow = (Button) myView.findViewById(R.id.btnHoRptAuditWghtShow);
        chkPos = (CheckBox) myView.findViewById(R.id.chkHoWghtPos);
        chkNeg = (CheckBox) myView.findViewById(R.id.chkHoWghtNeg);

        final AppCommon appCommon = (AppCommon) getActivity().getApplicationContext();
        Roname = appCommon.getStrRoname();

        Calendar objCalender = Calendar.getInstance();
        // The month is zero-based, hence +1, and is padded to two digits so the text matches the
        // dd/MM/yyyy pattern that isValidDate parses; a month index of 2 gives "01/03/" followed
        // by the year.
        lblFromDate.setText("01/" + new DecimalFormat("00").format(objCalender.get(Calendar.MONTH) + 1) + "/" + objCalender.get(Calendar.YEAR));
        // The last day of any month is 28 to 31, always two digits, so no padding is needed here.
        lblToDate.setText(objCalender.getActualMaximum(Calendar.DATE) + "/" + new DecimalFormat("00").format(objCalender.get(Calendar.MONTH) + 1) + "/" + objCalender.get(Calendar.YEAR));

        lblFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCommon objAppCommon = new AppCommon();
                if (objAppCommon.isConnected(getActivity().getApplicationContext())) {
                    // Only a range that passes isValidDate opens the report; most failures have
                    // already shown their own toast there.
                    if (isValidDate(lblFromDate.getText().toString(), lblToDate.getText().toString())) {
                        String strPos = "0", strNeg = "0";
                        // Each checked box sends its own "1", so both checked ask for both.
                        if (chkPos.isChecked())
                            strPos = "1";
                        if (chkNeg.isChecked())
                            strNeg = "1";

                        // Read again at click time so the value currently held by the application
                        // object is the one sent.
                        Roname = appCommon.getStrRoname();

                        Bundle bundle = new Bundle();
                        bundle.putString("fd", lblFromDate.getText().toString());
                        bundle.putString("td", lblToDate.getText().toString());
                        bundle.putString("roname", Roname);
                        bundle.putString("positive", strPos);
                        bundle.putString("negative", strNeg);

                        RoBookingParcelWeightAuditDisplay detailFragment = new RoBookingParcelWeightAuditDisplay();
                        detailFragment.setArguments(bundle);
                        FragmentManager fragmentManager = getFragmentManager();
                        // Replaces the content frame without adding the change to the back stack.
                        fragmentManager.beginTransaction().replace(R.id.ro_content_frame, detailFragment).commit();
                        ROIndex.toolbar.setTitle("Center Wise Booking Parcel Weight Audit");
                    }
                } else
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
            }
        });
        return myView;
    }

    /**
     * Returns true only when the from date is on or before the to date and at most 31 days after
     * it. Placeholder texts trigger a toast, while a date that cannot be parsed is caught and
     * returns false without any message.
     */
    public Boolean isValidDate(String paramFromDate, String paramToDate) {
        Boolean result = false;
        try {
            if (paramFromDate.equals(getResources().getString(R.string.selFromDate))) {
                Toast.makeText(getActivity(), getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
            } else if (paramToDate.equals(getResources().getString(R.string.selToDate))) {
                Toast.makeText(getActivity(), getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Date fdate = sdf.parse(paramFromDate);
                Date tdate = sdf.parse(paramToDate);
                long diff = tdate.getTime() - fdate.getTime();
                // Milliseconds are divided by one day and truncated: from the first of a 31-day
                // month to the first of the next gives 31 and passes, while one more day gives 32
                // and fails.
                int diffDays = (int) (diff / (1000 * 60 * 60 * 24));
                if (diffDays < 0) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.errorInvalidDateDiff), Toast.LENGTH_SHORT).show();
                } else if (diffDays > 31) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.errorDateDiff), Toast.LENGTH_SHORT).show();
                } else
                    result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // The picker opens on today's date, not on the date already shown in the label.
            return new DatePickerDialog(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            populateSetDate(year, month, day);
        }

        public void populateSetDate(int year, int month, int day) {
            // Day and month (zero-based from the picker, hence +1) are padded to two digits so the
            // text has the dd/MM/yyyy form; day 5 of month index 0 becomes "05/01/" plus the year.
            currentDate = new DecimalFormat("00").format(day) + "/" + new DecimalFormat("00").format(month + 1) + "/" + year;
            if (isFromDate)
                lblFromDate.setText(currentDate);
            else
                lblToDate.setText(currentDate);
        }
    }

}
