/*
 * Lets a branch manager pick a date range and a login type, checks the range, and opens the daily
 * collection report for it. The form starts on the whole current month. Tapping either date label
 * sets isFromDate and opens SelectDateFragment, whose callback writes the picked date into the
 * label that flag names. The labels and the flag are static so the nested static dialog can reach
 * them. Show checks connectivity, runs isValidDate on both label texts, then passes the login code
 * and both dates in a Bundle to BranchMgrDailyCollectionShow, which replaces this fragment.
 */
package com.elvanix.shreemahavirexpress;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BranchMgrDailyCollection extends Fragment {
    /**
     * Static so that SelectDateFragment, which holds no reference to this instance, can set their
     * text; they point at the views of the last inflated form.
     */
    static TextView lblFromDate, lblToDate;
    static String currentDate;
    /**
     * Chooses the label that the next picked date goes into: true for the from label, false for
     * the to label. Each label's click listener sets it before opening the dialog.
     */
    static Boolean isFromDate = false;
    int day, month, year;
    View myView;
    Button btnShow;
    RadioGroup radioGrpRptPLType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.layout_branch_daily_collection, container, false);
        radioGrpRptPLType = (RadioGroup) myView.findViewById(R.id.radioGrpBrDayColLoginFilter);
        lblFromDate = (TextView) myView.findViewById(R.id.lblBrDayColRegFromDate);
        lblToDate = (TextView) myView.findViewById(R.id.lblBrDayColRegToDate);
        btnShow = (Button) myView.findViewById(R.id.btnBrRptDayColRegShow);

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1 and two-digit padding; the last day comes
        // from getActualMaximum, e.g. 29 in a leap-year February, giving 29/02/yyyy. Both texts
        // match the dd/MM/yyyy pattern that isValidDate parses.
        lblFromDate.setText("01/" + new DecimalFormat("00").format(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR));
        lblToDate.setText(calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + "/" + new DecimalFormat("00").format(calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR));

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
                AppCommon obj = new AppCommon();
                // With no connection only a toast is shown and the form is left as it is.
                if (obj.isConnected(getActivity().getApplicationContext())) {
                    if (isValidDate(lblFromDate.getText().toString(), lblToDate.getText().toString())) {
                        // Login type code sent to the report: "1" for the Principle button, "2"
                        // for Learning, and "0" for any other checked button's text.
                        String loginType="0";
                        int select1 = radioGrpRptPLType.getCheckedRadioButtonId();
                        // Looked up through the activity by the checked id, then matched on its
                        // shown text rather than on its id.
                        RadioButton radio1 = (RadioButton) getActivity().findViewById(select1);
                        if(radio1.getText().toString().equals("Principle")){
                            loginType="1";
                        } else if (radio1.getText().toString().equals("Learning")) {
                            loginType="2";
                        }

                        // Keys loginType, fd and td are the ones BranchMgrDailyCollectionShow
                        // reads in onCreateView; the dates travel as label text in dd/MM/yyyy
                        // form.
                        Bundle bundle = new Bundle();
                        bundle.putString("loginType", loginType);
                        bundle.putString("fd", lblFromDate.getText().toString());
                        bundle.putString("td", lblToDate.getText().toString());
                        BranchMgrDailyCollectionShow obj_detail = new BranchMgrDailyCollectionShow();
                        obj_detail.setArguments(bundle);
                        FragmentManager fragmentManager = getFragmentManager();
                        fragmentManager.beginTransaction().replace(R.id.branchmgr_content_frame, obj_detail).commit();
                        BranchMgrIndex.toolbar.setTitle("Daily Collection Report");
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.nwErrorName, Toast.LENGTH_SHORT).show();
                }
            }
        });
        return myView;
    }

    public static class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar calendar = Calendar.getInstance();
            int yy = calendar.get(Calendar.YEAR);
            int mm = calendar.get(Calendar.MONTH);
            int dd = calendar.get(Calendar.DAY_OF_MONTH);
            // The picker always opens on today, not on the label's current date.
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, this, yy, mm, dd);
            return datePickerDialog;
        }

        public void onDateSet(DatePicker view, int yy, int mm, int dd) {
            populateSetDate(yy, mm, dd);
        }

        public void populateSetDate(int year, int month, int day) {
            // Day and month are padded to two digits, and DatePicker gives a zero-based month, so
            // day 5 in month index 2 yields 05/03/yyyy.
            currentDate = new DecimalFormat("00").format(day) + "/" + new DecimalFormat("00").format(month+1) + "/" + year;
            if (isFromDate) {
                lblFromDate.setText(currentDate);
            } else {
                lblToDate.setText(currentDate);
            }
        }
    }

    /**
     * Returns false with a toast when either text still equals its placeholder resource, when the
     * to date is before the from date, or when the gap exceeds 31 days. A parse failure is printed
     * and also returns false, with no toast.
     */
    public Boolean isValidDate(String paramFromDate, String paramToDate) {
        Boolean msg;
        try {
            if (paramFromDate.equals(getResources().getString(R.string.selFromDate))) {
                msg = false;
                Toast.makeText(getActivity(), getResources().getString(R.string.errorFromDate), Toast.LENGTH_SHORT).show();
            } else if (paramToDate.equals(getResources().getString(R.string.selToDate))) {
                msg = false;
                Toast.makeText(getActivity(), getResources().getString(R.string.errorTodate), Toast.LENGTH_SHORT).show();
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                Date startDate = dateFormat.parse(paramFromDate);
                Date endDate = dateFormat.parse(paramToDate);
                // Whole days between the two dates: the millisecond gap divided by 86,400,000 and
                // truncated. The 1st to the 31st of a month gives 30, which passes; a 32-day gap
                // fails the check below.
                int numberOfDays = (int) ((endDate.getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24));
                if (numberOfDays < 0) {
                    msg = false;
                    Toast.makeText(getActivity(), getResources().getString(R.string.errorInvalidDateDiff), Toast.LENGTH_SHORT).show();
                } else if (numberOfDays > 31) {
                    msg = false;
                    Toast.makeText(getActivity(), getResources().getString(R.string.errorDateDiff), Toast.LENGTH_SHORT).show();
                } else {
                    msg = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            msg = false;
        }
        return msg;
    }
}
