/*
 * Checks that head office report screens refuse a Show with a toast, and build no table, when the
 * input is unusable. The cases are a date range beyond the allowed span, an R.O. or center left
 * unchosen, and a center name that matches no listed center. Each test opens a screen from the
 * drawer, waits for its lists and presses Show through show().
 */
package com.elvanix.shreemahavirexpress;

import static org.junit.Assert.assertEquals;

import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

public class HeadOfficeRefusalsTest extends ServiceTest {

    private SuperIndex office;

    @Before
    public void office() throws Exception {
        sql("INSERT INTO centers (center_id, name, kind) VALUES (230, 'RAJKOT RO', 1)");
        office = signedIn(SuperIndex.class, "Company Owner", 231, 230, 0, "1111111111");
    }

    /**
     * Sets both date labels, clicks the button and returns the latest toast; the label texts are
     * what the screen reads as the report's range.
     */
    private String show(int fromId, String from, int toId, String to, int buttonId) {
        ((TextView) office.findViewById(fromId)).setText(from);
        ((TextView) office.findViewById(toId)).setText(to);
        office.findViewById(buttonId).performClick();
        return toast();
    }

    @Test
    public void reportsRefuseLongRangesAndMissingChoices() throws Exception {
        drawer(office, R.id.super_drawer_layout, R.id.super_nav_view, R.id.super_booking_register);
        waitFor(() -> ((AutoCompleteTextView) office.findViewById(R.id.edtHoBookRegCenter)).getAdapter() != null
                && ((Spinner) office.findViewById(R.id.cmbHoBookRegProductName)).getAdapter() != null);
        // The two-month range fails the date check first. The one-month range passes that check,
        // so the missing center is reported instead.
        assertEquals(office.getString(R.string.errorDateDiff),
                show(R.id.lblHoBookRegFromDate, "01/08/2026", R.id.lblHoBookRegToDate, "30/09/2026", R.id.btnHoRptBookRegShow));
        assertEquals("Choose Center name...",
                show(R.id.lblHoBookRegFromDate, "01/09/2026", R.id.lblHoBookRegToDate, "30/09/2026", R.id.btnHoRptBookRegShow));

        drawer(office, R.id.super_drawer_layout, R.id.super_nav_view, R.id.booking_parcel_weight_audit);
        waitFor(() -> ((Spinner) office.findViewById(R.id.cmbHoAuditWght)).getAdapter() != null);
        // The R.O. spinner left unset is refused even with a valid range.
        assertEquals("Select / Specify R.O",
                show(R.id.lblHoAuditWghtFromDate, "01/09/2026", R.id.lblHoAuditWghtToDate, "30/09/2026", R.id.btnHoRptAuditWghtShow));

        drawer(office, R.id.super_drawer_layout, R.id.super_nav_view, R.id.drs_scan_summary);
        waitFor(() -> ((Spinner) office.findViewById(R.id.cmbHoDrsSummaryRo)).getAdapter() != null);
        assertEquals("Select R.O. First...",
                show(R.id.lblHoDrsSummaryFromDate, "01/09/2026", R.id.lblHoDrsSummaryToDate, "30/09/2026", R.id.btnHoRptDrsSummaryShow));
    }

    @Test
    public void aCenterNameThatMatchesNoCenterIsRefused() throws Exception {
        drawer(office, R.id.super_drawer_layout, R.id.super_nav_view, R.id.booking_analysis);
        answered();
        ((AutoCompleteTextView) office.findViewById(R.id.edtHoBookSumamryCenter)).setText("RAJKOT");
        office.findViewById(R.id.btnHoRptBookRegisterShow).performClick();
        idle();
        assertEquals("Specify Proper Center Name...", toast());
        // No display table is added to the screen when the name is refused.
        assertEquals(null, office.findViewById(R.id.tblHoBookSummaryDisplay));

        drawer(office, R.id.super_drawer_layout, R.id.super_nav_view, R.id.super_booking_register);
        answered();
        ((AutoCompleteTextView) office.findViewById(R.id.edtHoBookRegCenter)).setText("RAJKOT");
        // The register screen answers an unmatched name the same way as a missing one, and builds
        // no table either.
        assertEquals("Choose Center name...",
                show(R.id.lblHoBookRegFromDate, "01/09/2026", R.id.lblHoBookRegToDate, "30/09/2026", R.id.btnHoRptBookRegShow));
        idle();
        assertEquals(null, office.findViewById(R.id.tblHoBookRegDisplay));
    }
}
