/*
 * Exercises the regional office (R.O.) reports and barcode issue for user 420 of R.O. 400,
 * checking each one covers only that R.O.'s centers. The @Before fixture makes two R.O.s, NAGPUR
 * RO (400) with WARDHA and AKOLA and INDORE RO (410) with DEWAS, plus four bookings, one of them
 * from DEWAS so that R.O. filtering can be seen. The field ro holds the current signed-in ROIndex;
 * fresh() replaces it, and the small helpers open drawer items, set date labels, wait for tables
 * and read spinners through that field, so they must not be used on an activity that has gone
 * away.
 */
package com.elvanix.shreemahavirexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class RegionalOfficeTest extends ServiceTest {

    /**
     * Reassigned by fresh(); every helper reads the activity from here.
     */
    private ROIndex ro;

    @Before
    public void regionalOffice() throws Exception {
        // Kind 1 marks the two R.O. centers and kind 2 their branch centers, linked through ro_id.
        sql("INSERT INTO centers (center_id, name, kind) VALUES (400, 'NAGPUR RO', 1), (410, 'INDORE RO', 1)");
        sql("INSERT INTO centers (center_id, name, kind, ro_id) VALUES (401, 'WARDHA', 2, 400), (402, 'AKOLA', 2, 400), (411, 'DEWAS', 2, 410)");
        sql("INSERT INTO products VALUES ('EXPRESS')");
        // 770000000004 is booked from DEWAS, under the other R.O., and must not appear in any of
        // this R.O.'s reports.
        sql("INSERT INTO bookings (awb_no, booked_at, from_center_id, to_center_id, weight, freight, tax, login_type, product) VALUES"
                + " ('770000000001', TIMESTAMP '2026-10-02 10:00:00', 401, 411, 2, 200, 36, 2, 'EXPRESS'),"
                + " ('770000000002', TIMESTAMP '2026-10-02 11:00:00', 401, 411, 1, 100, 18, 1, 'EXPRESS'),"
                + " ('770000000003', TIMESTAMP '2026-10-03 09:00:00', 402, 411, 4, 300, 54, 2, 'EXPRESS'),"
                + " ('770000000004', TIMESTAMP '2026-10-03 09:00:00', 411, 401, 5, 500, 90, 2, 'EXPRESS')");
        fresh();
    }

    /** Signs the R.O. user in anew. */
    private void fresh() throws Exception {
        // Signs in as an RO USER of center 400, then sets the session's R.O. name that the reports
        // show in their R.O. column.
        ro = signedIn(ROIndex.class, "RO USER", 420, 400, 0, "1111111");
        ((AppCommon) ro.getApplicationContext()).setStrRoname("NAGPUR RO");
    }

    private void open(int itemId) {
        drawer(ro, R.id.ro_drawer_layout, R.id.ro_nav_view, itemId);
    }

    private void dates(int fromId, String from, int toId, String to) {
        ((TextView) ro.findViewById(fromId)).setText(from);
        ((TextView) ro.findViewById(toId)).setText(to);
    }

    /**
     * Waits until the table exists and has at least minRows rows, so a partly filled table is not
     * read.
     */
    private List<String> table(int tableId, int minRows) throws InterruptedException {
        waitFor(() -> ro.findViewById(tableId) != null && ((TableLayout) ro.findViewById(tableId)).getChildCount() >= minRows);
        return rows(ro.findViewById(tableId));
    }

    /**
     * Returns the center spinner only after its adapter is set, that is, after the center list has
     * arrived.
     */
    private Spinner centers() throws InterruptedException {
        Spinner centers = ro.findViewById(R.id.cmbRoBookSummaryCenter);
        waitFor(() -> centers.getAdapter() != null);
        return centers;
    }

    private static List<String> items(SpinnerAdapter adapter) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) out.add(adapter.getItem(i).toString());
        return out;
    }

    @SuppressWarnings("unchecked")
    private static void select(Spinner spinner, String item) {
        // getPosition gives -1 for an item not in the list, so callers only pass names the list
        // holds.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item));
    }

    @Test
    public void barcodeIsIssuedForACenterOfTheRoOnly() throws Exception {
        open(R.id.ro_barcode_issue);
        AutoCompleteTextView center = ro.findViewById(R.id.edtHoBookBrCenter);
        // Waits for the autocomplete list of centers, then checks it holds WARDHA of this R.O. and
        // not DEWAS of the other.
        waitFor(() -> center.getAdapter() != null);
        ListAdapter offered = center.getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < offered.getCount(); i++) names.add(offered.getItem(i).toString());
        assertTrue(names.contains("WARDHA"));
        assertFalse(names.contains("DEWAS"));

        center.setText("WARDHA");
        ro.findViewById(R.id.btnHoBookBrCenter).performClick();
        // Get fills the next start number; with no series yet for WARDHA it starts at 1.
        waitFor(() -> text(ro.getWindow().getDecorView(), R.id.HoStartBarcodeNo).equals("1"));
        ((TextView) ro.findViewById(R.id.HoEndBarcodeNo)).setText("250");
        ro.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "New Barcode Series Issued Successfully....".equals(toast()));
        try (ResultSet rs = service.connection().createStatement().executeQuery("SELECT center_id, end_no FROM barcode_series")) {
            assertTrue(rs.next());
            assertEquals(401, rs.getInt(1));
            assertEquals(250, rs.getInt(2));
        }

        // Another user issues an overlapping series after this one is checked and before it is saved.
        center.setText("WARDHA");
        ro.findViewById(R.id.btnHoBookBrCenter).performClick();
        // The next series starts one past the saved end number: 250 + 1 = 251.
        waitFor(() -> text(ro.getWindow().getDecorView(), R.id.HoStartBarcodeNo).equals("251"));
        ((TextView) ro.findViewById(R.id.HoEndBarcodeNo)).setText("400");
        // Query statistics let the test see when the app's range check has run.
        sql("SET QUERY_STATISTICS TRUE");
        ro.findViewById(R.id.btnSubmit).performClick();
        // The save waits on the main looper, which runs only when the test idles it.
        String checks = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.QUERY_STATISTICS WHERE SQL_STATEMENT LIKE 'SELECT b.start_no%'";
        // Polls at most 500 times, 20 ms apart (about 10 seconds), until the statement starting
        // "SELECT b.start_no" has run exactly once.
        for (int i = 0; i < 500 && !value(checks).equals("1"); i++) Thread.sleep(20);
        // The 300-300 series of AKOLA falls inside the 251-400 range being saved, so the save ends
        // in the error toast.
        sql("INSERT INTO barcode_series (center_id, booking_type, start_no, end_no) VALUES (402, 'C', 300, 300)");
        waitFor(() -> "Error While Generating Barcode Series...".equals(toast()));

        // Another center of the R.O. typed without Get: the series goes to the center shown.
        center.setText("AKOLA");
        ((TextView) ro.findViewById(R.id.HoStartBarcodeNo)).setText("500");
        ((TextView) ro.findViewById(R.id.HoEndBarcodeNo)).setText("600");
        ro.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "New Barcode Series Issued Successfully....".equals(toast()));
        // The series starting at 500 is saved for AKOLA (402), the center shown, not for WARDHA.
        assertEquals("402", value("SELECT center_id FROM barcode_series WHERE start_no = 500"));
    }

    @Test
    public void bookingAnalysisIsCenterWiseWithinTheRo() throws Exception {
        open(R.id.ro_booking_analysis);
        Spinner centers = centers();
        // Only this R.O.'s centers are listed after "Select One", in name order; DEWAS is absent.
        assertEquals(Arrays.asList("Select One", "AKOLA", "NAGPUR RO", "WARDHA"), items(centers.getAdapter()));
        waitFor(() -> ((Spinner) ro.findViewById(R.id.cmbHoBookSumamryProduct)).getAdapter() != null);
        dates(R.id.lblHoBookSummaryFromDate, "01/10/2026", R.id.lblHoBookSummaryToDate, "31/10/2026");
        ro.findViewById(R.id.btnHoRptBookRegisterShow).performClick();
        idle();
        // WARDHA sums its two bookings: weight 2 + 1 = 3, freight 200 + 100 = 300, tax 36 + 18 =
        // 54, total 354 and per doc 354 / 2 = 177. The Total row has 3 docs, 708 in all and 708 /
        // 3 = 236 per doc.
        assertEquals(Arrays.asList("Center|R.O.|Docs|Weight|Freight|Other Charges|Tax|Total Amount|Per Doc",
                "AKOLA|NAGPUR RO|1|4.000|300.00|0.00|54.00|354.00|354.00", "WARDHA|NAGPUR RO|2|3.000|300.00|0.00|54.00|354.00|177.00",
                "Total|3|7.000|600.00|0.00|108.00|708.00|236.00"), table(R.id.tblRoBookSummaryDisplay, 4));
    }

    @Test
    public void parcelWeightAuditCoversTheRosCenters() throws Exception {
        // Booked 4 and scanned 3.5 gives a difference of -0.5 for 770000000003; 770000000004 is
        // from DEWAS and is left out.
        sql("INSERT INTO tracking (awb_no, job, route, event_at, scan_weight) VALUES ('770000000003', 'MANIFESTED', 'AKOLA-DEWAS', TIMESTAMP '2026-10-03 20:00:00', 3.5),"
                + " ('770000000004', 'MANIFESTED', 'DEWAS-WARDHA', TIMESTAMP '2026-10-03 20:00:00', 6)");
        open(R.id.ro_booking_parcel_weight_audit);
        dates(R.id.lblHoAuditWghtFromDate, "01/10/2026", R.id.lblHoAuditWghtToDate, "31/10/2026");
        ro.findViewById(R.id.btnHoRptAuditWghtShow).performClick();
        idle();
        // Row 0 is skipped, and rows 1 and 2 hold the center heading and its single document.
        assertEquals(Arrays.asList("CENTER - AKOLA", "770000000003|03/10/2026|4.000|3.500|-0.500|DEWAS|EXPRESS"),
                table(R.id.tblHoAuditWghtDetail, 3).subList(1, 3));

        // Both boxes ticked ask for the heavier and the lighter documents.
        sql("INSERT INTO tracking (awb_no, job, route, event_at, scan_weight) VALUES ('770000000001', 'MANIFESTED', 'WARDHA-DEWAS', TIMESTAMP '2026-10-02 20:00:00', 2.5)");
        open(R.id.ro_booking_parcel_weight_audit);
        dates(R.id.lblHoAuditWghtFromDate, "01/10/2026", R.id.lblHoAuditWghtToDate, "31/10/2026");
        ((android.widget.CheckBox) ro.findViewById(R.id.chkHoWghtPos)).setChecked(true);
        ((android.widget.CheckBox) ro.findViewById(R.id.chkHoWghtNeg)).setChecked(true);
        ro.findViewById(R.id.btnHoRptAuditWghtShow).performClick();
        idle();
        // 770000000001 was booked at 2 and scanned at 2.5, so +0.5; each center gets its own
        // heading row above its documents.
        assertEquals(Arrays.asList("CENTER - AKOLA", "770000000003|03/10/2026|4.000|3.500|-0.500|DEWAS|EXPRESS",
                "CENTER - WARDHA", "770000000001|02/10/2026|2.000|2.500|0.500|DEWAS|EXPRESS"), table(R.id.tblHoAuditWghtDetail, 5).subList(1, 5));
    }

    @Test
    public void bookingRegisterOfTheRoByLoginTypeOpensTheDay() throws Exception {
        open(R.id.ro_booking_register);
        centers();
        waitFor(() -> ((Spinner) ro.findViewById(R.id.cmbHoBookRegProductName)).getAdapter() != null
                && ((AutoCompleteTextView) ro.findViewById(R.id.edtRoBookRegToCenter)).getAdapter() != null);
        RadioGroup login = ro.findViewById(R.id.radioGrpHoBookLearningFilter);
        // Checks the second radio button, which limits the register to bookings with login_type 2:
        // 770000000001 and 770000000003, as DEWAS's booking is left out.
        login.check(login.getChildAt(1).getId());
        dates(R.id.lblHoBookRegFromDate, "01/10/2026", R.id.lblHoBookRegToDate, "31/10/2026");
        // A party typed before Get Party matches nothing, and the register is not narrowed.
        ((TextView) ro.findViewById(R.id.edtRoBookRegParty)).setText("TILES HOUSE");
        ro.findViewById(R.id.btnHoRptBookRegShow).performClick();
        idle();
        // The totals add those two bookings: weight 2 + 4 = 6, freight 200 + 300 = 500, tax 36 +
        // 54 = 90 and total 236 + 354 = 590.
        assertEquals(Arrays.asList("Date|Docs|Weight|Freight|Tax|Total", "02/10/2026|1|2.000|200.00|36.00|236.00",
                "03/10/2026|1|4.000|300.00|54.00|354.00", "Total|2|6.000|500.00|90.00|590.00"), table(R.id.tblHoBookRegDisplay, 4));

        ((TableRow) ((TableLayout) ro.findViewById(R.id.tblHoBookRegDisplay)).getChildAt(2)).getChildAt(0).performClick();
        idle();
        // Clicking the second date row opens that day's detail, which holds only 770000000003 from
        // AKOLA.
        assertEquals("770000000003|AKOLA|CASH|DEWAS|EXPRESS|4.000|300.00|54.00|354.00", table(R.id.tblHoBookRegDetail, 2).get(1));

        // A center chosen from its list leaves no view with focus; Get still fetches its parties.
        sql("INSERT INTO parties (account_id, name, center_id) VALUES (430, 'TILES HOUSE', 401)");
        open(R.id.ro_booking_register);
        select(centers(), "WARDHA");
        shadowOf(ro).setCurrentFocus(null);
        ro.findViewById(R.id.btnRoRptBookRegGet).performClick();
        answered();
        // Parties are fetched for the chosen center, so the newly inserted TILES HOUSE of WARDHA
        // becomes the first suggestion.
        assertEquals("TILES HOUSE", ((AutoCompleteTextView) ro.findViewById(R.id.edtRoBookRegParty)).getAdapter().getItem(0));
    }

    @Test
    public void transitCrossAuditOfACenter() throws Exception {
        // Only 770000000002 gets a transit scan, so its Transit Scan column reads Y and
        // 770000000001's reads N.
        sql("INSERT INTO tracking (awb_no, job, route, event_at) VALUES ('770000000002', 'MANIFESTED', 'WARDHA-DEWAS', TIMESTAMP '2026-10-02 20:00:00')");
        open(R.id.ro_booking_transit_cross_audit);
        select(centers(), "WARDHA");
        dates(R.id.lblHoBookTransFromDate, "01/10/2026", R.id.lblHoBookTransToDate, "31/10/2026");
        ro.findViewById(R.id.btnHoRptBookTransShow).performClick();
        idle();
        List<String> rows = table(R.id.tblHoCenterBookTransDisplay, 3);
        assertEquals("770000000001|02/10/2026|DEWAS|BOOKED|N|N", rows.get(1));
        assertEquals("770000000002|02/10/2026|DEWAS|BOOKED|Y|N", rows.get(2));

        // With "Select One" left in the list, no center is chosen and the report is empty.
        open(R.id.ro_booking_transit_cross_audit);
        centers();
        dates(R.id.lblHoBookTransFromDate, "01/10/2026", R.id.lblHoBookTransToDate, "31/10/2026");
        ro.findViewById(R.id.btnHoRptBookTransShow).performClick();
        idle();
        // Only the header row is shown.
        assertEquals(Arrays.asList("AWB No|Date|Destination|Status|Transit Scan|Delivered"), table(R.id.tblHoCenterBookTransDisplay, 1));
    }

    @Test
    public void drsScanSummaryOfTheRoOpensACenter() throws Exception {
        // Drs 8002 belongs to DEWAS, so only WARDHA's 8001 is counted; its one item has no status
        // and counts as pending.
        sql("INSERT INTO drs (drs_id, drs_date, center_id, delivery_boy, area) VALUES (8001, DATE '2026-10-05', 401, 'SONU', 'CIVIL LINES'),"
                + " (8002, DATE '2026-10-05', 411, 'MONU', 'OUTSIDE')");
        sql("INSERT INTO drs_items (drs_id, awb_no, status) VALUES (8001, '770000000004', NULL), (8002, '770000000001', NULL)");
        open(R.id.ro_drs_scan_summary);
        dates(R.id.lblHoDrsSummaryFromDate, "01/10/2026", R.id.lblHoDrsSummaryToDate, "31/10/2026");
        ro.findViewById(R.id.btnHoRptDrsSummaryShow).performClick();
        assertEquals(Arrays.asList("Center|DRS|Docs|Pending", "WARDHA|1|1|1", "Total|1|1|1"), table(R.id.tblHoDrsSummaryDisplay, 3));
        ((TableRow) ((TableLayout) ro.findViewById(R.id.tblHoDrsSummaryDisplay)).getChildAt(1)).getChildAt(0).performClick();
        idle();
        // Clicking the center cell opens that center's DRS list, here drs 8001 with one document,
        // one pending.
        assertEquals("8001|05/10/2026|1|SONU|CIVIL LINES|1", table(R.id.tblHoDrsSummaryDetail, 2).get(1));
    }

    @Test
    public void repliesWithNoRowsLeaveTheScreensUsable() throws Exception {
        // Each screen is checked with one table at a time hidden; the assertions show it still
        // opens and still answers its buttons.
        hide("centers");
        open(R.id.ro_barcode_issue);
        answered();
        open(R.id.ro_booking_transit_cross_audit);
        answered();
        ro.findViewById(R.id.btnHoRptBookTransShow).performClick();
        answered();
        open(R.id.ro_booking_analysis);
        answered();
        ro.findViewById(R.id.btnHoRptBookRegisterShow).performClick();
        answered();
        assertEquals("Center Wise Booking Analysis", ROIndex.toolbar.getTitle());
        open(R.id.ro_booking_register);
        answered();
        ro.findViewById(R.id.btnRoRptBookRegGet).performClick();
        // With no centers listed, Get asks for a center name and Show asks for a center to be
        // chosen.
        assertEquals("Enter Center Name...", toast());
        dates(R.id.lblHoBookRegFromDate, "01/10/2026", R.id.lblHoBookRegToDate, "31/10/2026");
        ro.findViewById(R.id.btnHoRptBookRegShow).performClick();
        assertEquals("Choose Center name...", toast());
        unhide("centers");

        hide("bookings");
        open(R.id.ro_booking_analysis);
        answered();
        ro.findViewById(R.id.btnHoRptBookRegisterShow).performClick();
        answered();
        // A reply with no bookings leaves each report table with no rows at all, not even a
        // header.
        assertEquals(0, ((TableLayout) ro.findViewById(R.id.tblRoBookSummaryDisplay)).getChildCount());
        open(R.id.ro_booking_register);
        answered();
        dates(R.id.lblHoBookRegFromDate, "01/10/2026", R.id.lblHoBookRegToDate, "31/10/2026");
        ro.findViewById(R.id.btnHoRptBookRegShow).performClick();
        answered();
        assertEquals(0, ((TableLayout) ro.findViewById(R.id.tblHoBookRegDisplay)).getChildCount());
        open(R.id.ro_booking_transit_cross_audit);
        select(centers(), "WARDHA");
        dates(R.id.lblHoBookTransFromDate, "01/10/2026", R.id.lblHoBookTransToDate, "31/10/2026");
        ro.findViewById(R.id.btnHoRptBookTransShow).performClick();
        answered();
        assertEquals(0, ((TableLayout) ro.findViewById(R.id.tblHoCenterBookTransDisplay)).getChildCount());
        unhide("bookings");

        open(R.id.ro_booking_register);
        answered();
        dates(R.id.lblHoBookRegFromDate, "01/10/2026", R.id.lblHoBookRegToDate, "31/10/2026");
        ro.findViewById(R.id.btnHoRptBookRegShow).performClick();
        table(R.id.tblHoBookRegDisplay, 3);
        // The register is first filled with bookings visible; they are hidden only before the row
        // click, so the detail reply comes back empty.
        hide("bookings");
        clickFirstRow(ro, R.id.tblHoBookRegDisplay);
        answered();
        assertEquals(0, ((TableLayout) ro.findViewById(R.id.tblHoBookRegDetail)).getChildCount());

        hide("drs");
        open(R.id.ro_drs_scan_summary);
        dates(R.id.lblHoDrsSummaryFromDate, "01/10/2026", R.id.lblHoDrsSummaryToDate, "31/10/2026");
        ro.findViewById(R.id.btnHoRptDrsSummaryShow).performClick();
        answered();
        // The DRS summary is left with one row whose cells read as a single empty string.
        assertEquals(Arrays.asList(""), rows(ro.findViewById(R.id.tblHoDrsSummaryDisplay)));
    }

    @Test
    public void leavingAReportWhileItLoadsDropsItsReply() throws Exception {
        // This DRS gives the summary a WARDHA row, which the last step needs so it has a row to
        // click.
        sql("INSERT INTO drs (drs_id, drs_date, center_id) VALUES (8003, DATE '2026-10-05', 401)");
        sql("INSERT INTO drs_items (drs_id, awb_no) VALUES (8003, '770000000004')");
        // Each step rotates the screen while a request is in flight; fresh() before the next one
        // signs in again and puts a new activity in ro.
        rotateWhileLoading(ro, () -> open(R.id.ro_booking_analysis));
        fresh();
        rotateWhileLoading(ro, () -> open(R.id.ro_booking_register));

        fresh();
        open(R.id.ro_booking_analysis);
        answered();
        dates(R.id.lblHoBookSummaryFromDate, "01/10/2026", R.id.lblHoBookSummaryToDate, "31/10/2026");
        rotateWhileLoading(ro, () -> ro.findViewById(R.id.btnHoRptBookRegisterShow).performClick());

        fresh();
        open(R.id.ro_booking_register);
        answered();
        dates(R.id.lblHoBookRegFromDate, "01/10/2026", R.id.lblHoBookRegToDate, "31/10/2026");
        ro.findViewById(R.id.btnHoRptBookRegShow).performClick();
        table(R.id.tblHoBookRegDisplay, 3);
        rotateWhileLoading(ro, () -> clickFirstRow(ro, R.id.tblHoBookRegDisplay));

        fresh();
        open(R.id.ro_booking_transit_cross_audit);
        select(centers(), "WARDHA");
        answered();
        dates(R.id.lblHoBookTransFromDate, "01/10/2026", R.id.lblHoBookTransToDate, "31/10/2026");
        rotateWhileLoading(ro, () -> ro.findViewById(R.id.btnHoRptBookTransShow).performClick());

        fresh();
        open(R.id.ro_drs_scan_summary);
        dates(R.id.lblHoDrsSummaryFromDate, "01/10/2026", R.id.lblHoDrsSummaryToDate, "31/10/2026");
        rotateWhileLoading(ro, () -> ro.findViewById(R.id.btnHoRptDrsSummaryShow).performClick());
        fresh();
        open(R.id.ro_drs_scan_summary);
        dates(R.id.lblHoDrsSummaryFromDate, "01/10/2026", R.id.lblHoDrsSummaryToDate, "31/10/2026");
        ro.findViewById(R.id.btnHoRptDrsSummaryShow).performClick();
        table(R.id.tblHoDrsSummaryDisplay, 3);
        // The summary is filled before the rotation, so the click on its first row is the request
        // that is in flight.
        rotateWhileLoading(ro, () -> clickFirstRow(ro, R.id.tblHoDrsSummaryDisplay));
    }
}
