/*
 * Checks the head office report screens of SuperIndex against seeded data: two R.O.s in two zones,
 * three branches and four bookings. The reports covered are booking analysis by zone, transit
 * cross audit, parcel weight audit, booking register and DRS scan summary. Each test opens a
 * report through the drawer, writes dates and choices straight into the views and presses Show. It
 * then compares the rows of the resulting table, each given as its cell texts joined by |.
 * Clicking a row or zone opens a detail table that is checked the same way. Later tests hide a
 * table so that replies come back empty, and rotate the screen while a load is under way.
 */
package com.elvanix.shreemahavirexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HeadOfficeReportsTest extends ServiceTest {

    private SuperIndex office;

    @Before
    public void office() throws Exception {
        // Zone 5 WEST holds SURAT RO (200) with branches VESU and ADAJAN; zone 6 NORTH holds
        // JAIPUR RO (210) with AJMER.
        sql("INSERT INTO zones VALUES (5, 'WEST'), (6, 'NORTH')");
        sql("INSERT INTO centers (center_id, name, kind, zone_id) VALUES (200, 'SURAT RO', 1, 5), (210, 'JAIPUR RO', 1, 6)");
        sql("INSERT INTO centers (center_id, name, kind, ro_id) VALUES (201, 'VESU', 2, 200), (202, 'ADAJAN', 2, 200), (211, 'AJMER', 2, 210)");
        sql("INSERT INTO parties (account_id, name, center_id) VALUES (2001, 'SILK HOUSE', 201)");
        sql("INSERT INTO products VALUES ('EXPRESS')");
        // Bookings 1 and 2 go from VESU and booking 3 from ADAJAN, all to AJMER; booking 4 goes
        // from AJMER to VESU. Only booking 1 has a party account and login_type 2.
        sql("INSERT INTO bookings (awb_no, booked_at, from_center_id, to_center_id, weight, freight, tax, account_id, login_type, product) VALUES"
                + " ('760000000001', TIMESTAMP '2026-10-02 10:00:00', 201, 211, 2, 200, 36, 2001, 2, 'EXPRESS'),"
                + " ('760000000002', TIMESTAMP '2026-10-02 11:00:00', 201, 211, 1, 100, 18, NULL, 1, 'EXPRESS'),"
                + " ('760000000003', TIMESTAMP '2026-10-03 09:00:00', 202, 211, 4, 300, 54, NULL, 1, 'EXPRESS'),"
                + " ('760000000004', TIMESTAMP '2026-10-04 09:00:00', 211, 201, 5, 500, 90, NULL, 1, 'EXPRESS')");
        office = signedIn(SuperIndex.class, "Company Owner", 220, 200, 0, "1111111111");
    }

    private void open(int itemId) {
        drawer(office, R.id.super_drawer_layout, R.id.super_nav_view, itemId);
    }

    private void dates(int fromId, String from, int toId, String to) {
        ((TextView) office.findViewById(fromId)).setText(from);
        ((TextView) office.findViewById(toId)).setText(to);
    }

    private List<String> table(int tableId, int minRows) throws InterruptedException {
        // Waits until the table exists and holds at least minRows rows, so a partly built table is
        // never read.
        waitFor(() -> office.findViewById(tableId) != null && ((TableLayout) office.findViewById(tableId)).getChildCount() >= minRows);
        return rows(office.findViewById(tableId));
    }

    @SuppressWarnings("unchecked")
    private static void select(Spinner spinner, String item) {
        // Looks the text up in the adapter; ArrayAdapter.getPosition gives -1 for a text that is
        // not in the list.
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item));
    }

    @Test
    public void bookingAnalysisByZoneOpensTheZonesCenters() throws Exception {
        // A center under no R.O., so in no zone, has its own row that opens nothing.
        sql("INSERT INTO centers (center_id, name, kind) VALUES (230, 'BARODA', 2)");
        // Booking 5 from BARODA, a center under no R.O., gives the unzoned row.
        sql("INSERT INTO bookings (awb_no, booked_at, from_center_id, to_center_id, weight, freight, tax, login_type, product) VALUES"
                + " ('760000000005', TIMESTAMP '2026-10-05 09:00:00', 230, 201, 1, 100, 18, 1, 'EXPRESS')");
        open(R.id.booking_analysis);
        waitFor(() -> ((Spinner) office.findViewById(R.id.cmbHoBookSumamryZone)).getAdapter() != null
                && ((Spinner) office.findViewById(R.id.cmbHoBookSumamryRO)).getAdapter() != null
                && ((Spinner) office.findViewById(R.id.cmbHoBookSumamryProduct)).getAdapter() != null
                && ((AutoCompleteTextView) office.findViewById(R.id.edtHoBookSumamryCenter)).getAdapter() != null);
        dates(R.id.lblHoBookSummaryFromDate, "01/10/2026", R.id.lblHoBookSummaryToDate, "31/10/2026");
        office.findViewById(R.id.btnHoRptBookRegisterShow).performClick();
        idle();
        // Worked example for WEST: bookings 1 to 3 give 3 docs, weight 2+1+4 = 7, freight
        // 200+100+300 = 600, tax 36+18+54 = 108 and total 708, so per doc is 708 / 3 = 236. The
        // total row adds the BARODA and NORTH rows: 1416 over 5 docs is 283.20 per doc.
        assertEquals(Arrays.asList("Zone|Level|Docs|Weight|Freight|Other Charges|Tax|Total Amount|Per Doc",
                "Zone|1|1.000|100.00|0.00|18.00|118.00|118.00",
                "NORTH|Zone|1|5.000|500.00|0.00|90.00|590.00|590.00", "WEST|Zone|3|7.000|600.00|0.00|108.00|708.00|236.00",
                "Total|5|13.000|1200.00|0.00|216.00|1416.00|283.20"), table(R.id.tblHoBookSummaryDisplay, 5));
        // The unzoned row's first cell has no click listener, so it opens nothing.
        assertFalse(((TableRow) ((TableLayout) office.findViewById(R.id.tblHoBookSummaryDisplay)).getChildAt(1)).getChildAt(0).hasOnClickListeners());

        // The WEST row is reached through view id 5, the zone's own id.
        office.findViewById(5).performClick();
        idle();
        // VESU's two bookings give 354 / 2 = 177 per doc, and ADAJAN's single booking gives 354;
        // the header row at index 0 is skipped.
        assertEquals(Arrays.asList("ADAJAN|SURAT RO|1|4.000|300.00|0.00|54.00|354.00|354.00",
                "VESU|SURAT RO|2|3.000|300.00|0.00|54.00|354.00|177.00"), table(R.id.tblHoBookSummaryDetail, 3).subList(1, 3));
    }

    @Test
    public void transitCrossAuditPerCenterAndPerRo() throws Exception {
        // Only booking 1 gets a MANIFESTED scan.
        sql("INSERT INTO tracking (awb_no, job, route, event_at) VALUES ('760000000001', 'MANIFESTED', 'VESU-AJMER', TIMESTAMP '2026-10-02 20:00:00')");
        open(R.id.booking_transit_cross_audit);
        AutoCompleteTextView center = office.findViewById(R.id.edtHoBookTransCenter);
        waitFor(() -> center.getAdapter() != null);
        center.setText("VESU");
        dates(R.id.lblHoBookTransFromDate, "01/10/2026", R.id.lblHoBookTransToDate, "31/10/2026");
        office.findViewById(R.id.btnHoRptBookTransShow).performClick();
        idle();
        // With VESU typed, the per-center table lists each document. Booking 1 shows as scanned
        // (Y) and booking 2 does not, so the footer counts one not scanned.
        List<String> rows = table(R.id.tblHoCenterBookTransDisplay, 5);
        assertEquals("760000000001|02/10/2026|AJMER|BOOKED|Y|N", rows.get(1));
        assertEquals("760000000002|02/10/2026|AJMER|BOOKED|N|N", rows.get(2));
        assertTrue(rows.toString(), rows.contains("Not Scanned|1"));

        // Reopening the report leaves the center field empty, so Show builds the summary over all
        // centers instead.
        open(R.id.booking_transit_cross_audit);
        waitFor(() -> ((AutoCompleteTextView) office.findViewById(R.id.edtHoBookTransCenter)).getAdapter() != null);
        dates(R.id.lblHoBookTransFromDate, "01/10/2026", R.id.lblHoBookTransToDate, "31/10/2026");
        office.findViewById(R.id.btnHoRptBookTransShow).performClick();
        idle();
        // VESU has 2 booked, 1 scanned and 1 not; AJMER counts booking 4 and ADAJAN booking 3. The
        // totals are 4, 1 and 3, and nothing is delivered.
        assertEquals(Arrays.asList("Center|Booked|Transit Scanned|Not Scanned|Delivered|Not Delivered", "ADAJAN|1|0|1|0|1",
                "AJMER|1|0|1|0|1", "VESU|2|1|1|0|2", "Total|4|1|3|0|4"), table(R.id.tblHoROBookTransDisplay, 5));
    }

    @Test
    public void parcelWeightAuditListsDocumentsWhoseTransitWeightDiffers() throws Exception {
        // Booking 1 is scanned at 2.5 against a booked 2, while booking 2 is scanned at 1, equal
        // to its booked weight.
        sql("INSERT INTO tracking (awb_no, job, route, event_at, scan_weight) VALUES ('760000000001', 'MANIFESTED', 'VESU-AJMER', TIMESTAMP '2026-10-02 20:00:00', 2.5),"
                + " ('760000000002', 'MANIFESTED', 'VESU-AJMER', TIMESTAMP '2026-10-02 20:00:00', 1)");
        open(R.id.booking_parcel_weight_audit);
        Spinner ro = office.findViewById(R.id.cmbHoAuditWght);
        waitFor(() -> ro.getAdapter() != null);
        select(ro, "SURAT RO");
        dates(R.id.lblHoAuditWghtFromDate, "01/10/2026", R.id.lblHoAuditWghtToDate, "31/10/2026");
        office.findViewById(R.id.btnHoRptAuditWghtShow).performClick();
        idle();
        // Only booking 1 is listed, under its center VESU, with difference 2.5 - 2 = 0.5; booking
        // 2's equal weights leave it out.
        assertEquals(Arrays.asList("AWB No|Date|Type|Booked Wt|Transit Wt|Difference|Destination|Product", "CENTER - VESU",
                "760000000001|02/10/2026|2.000|2.500|0.500|AJMER|EXPRESS"), table(R.id.tblHoAuditWghtDetail, 3));
    }

    @Test
    public void bookingRegisterFiltersByLoginTypeAndOpensTheDay() throws Exception {
        open(R.id.super_booking_register);
        AutoCompleteTextView center = office.findViewById(R.id.edtHoBookRegCenter);
        waitFor(() -> center.getAdapter() != null && ((Spinner) office.findViewById(R.id.cmbHoBookRegProductName)).getAdapter() != null);
        center.setText("VESU");
        RadioGroup login = office.findViewById(R.id.radioGrpHoBookLearningFilter);
        // The first radio button drops booking 1 (login_type 2), so of VESU's bookings only
        // booking 2 remains.
        login.check(login.getChildAt(0).getId());
        dates(R.id.lblHoBookRegFromDate, "01/10/2026", R.id.lblHoBookRegToDate, "31/10/2026");
        office.findViewById(R.id.btnHoRptBookRegShow).performClick();
        idle();
        assertEquals(Arrays.asList("Date|Docs|Weight|Freight|Tax|Total", "02/10/2026|1|1.000|100.00|18.00|118.00",
                "Total|1|1.000|100.00|18.00|118.00"), table(R.id.tblHoBookRegDisplay, 3));

        ((TableRow) ((TableLayout) office.findViewById(R.id.tblHoBookRegDisplay)).getChildAt(1)).getChildAt(0).performClick();
        idle();
        assertEquals(Arrays.asList("760000000002|VESU|CASH|AJMER|EXPRESS|1.000|100.00|18.00|118.00",
                "Total 1 Docs|1.000|100.00|18.00|118.00"), table(R.id.tblHoBookRegDetail, 3).subList(1, 3));
    }

    @Test
    public void drsScanSummaryPicksItsOwnDatesAndOpensACenter() throws Exception {
        // DRS 7001 at VESU carries booking 4 with no status and booking 3 as delivered.
        sql("INSERT INTO drs (drs_id, drs_date, center_id, delivery_boy, area) VALUES (7001, DATE '2026-10-05', 201, 'KIRAN', 'CITY LIGHT')");
        sql("INSERT INTO drs_items (drs_id, awb_no, status) VALUES (7001, '760000000004', NULL), (7001, '760000000003', 'DELIVERED')");
        open(R.id.drs_scan_summary);
        Spinner ro = office.findViewById(R.id.cmbHoDrsSummaryRo);
        waitFor(() -> ro.getAdapter() != null);
        select(ro, "SURAT RO");
        // Clicking the from-date label opens a DatePickerDialog instead of taking typed text.
        office.findViewById(R.id.lblHoDrsSummaryFromDate).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 9 is the tenth month and shows as 10 in the label.
        picker.updateDate(2026, 9, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("01/10/2026", text(office.getWindow().getDecorView(), R.id.lblHoDrsSummaryFromDate));
        ((TextView) office.findViewById(R.id.lblHoDrsSummaryToDate)).setText("31/10/2026");
        office.findViewById(R.id.btnHoRptDrsSummaryShow).performClick();
        List<String> rows = table(R.id.tblHoDrsSummaryDisplay, 3);
        // Two documents on the DRS, one of them delivered, give Docs 2 and Pending 1.
        assertEquals(Arrays.asList("Center|DRS|Docs|Pending", "VESU|1|2|1", "Total|1|2|1"), rows);

        ((TableRow) ((TableLayout) office.findViewById(R.id.tblHoDrsSummaryDisplay)).getChildAt(1)).getChildAt(0).performClick();
        idle();
        // The VESU detail shows DRS 7001 with its 2 documents, the delivery boy, the area and 1
        // pending.
        assertEquals("7001|05/10/2026|2|KIRAN|CITY LIGHT|1", table(R.id.tblHoDrsSummaryDetail, 2).get(1));
    }

    @Test
    public void reportsWhoseReplyHoldsNoRowsStayEmpty() throws Exception {
        // Gives the DRS summary data of its own, so that only hiding drs later makes its reply
        // empty.
        sql("INSERT INTO drs (drs_id, drs_date, center_id) VALUES (7002, DATE '2026-10-05', 201)");
        sql("INSERT INTO drs_items (drs_id, awb_no) VALUES (7002, '760000000004')");
        open(R.id.booking_analysis);
        answered();
        dates(R.id.lblHoBookSummaryFromDate, "01/10/2026", R.id.lblHoBookSummaryToDate, "31/10/2026");
        // Bookings are hidden before Show, so the summary's reply holds no rows.
        hide("bookings");
        office.findViewById(R.id.btnHoRptBookRegisterShow).performClick();
        answered();
        // An empty reply adds neither a header nor a total row.
        assertEquals(0, ((TableLayout) office.findViewById(R.id.tblHoBookSummaryDisplay)).getChildCount());

        unhide("bookings");
        open(R.id.booking_analysis);
        answered();
        dates(R.id.lblHoBookSummaryFromDate, "01/10/2026", R.id.lblHoBookSummaryToDate, "31/10/2026");
        office.findViewById(R.id.btnHoRptBookRegisterShow).performClick();
        // Loads the summary with data first, then hides bookings so that only the zone detail's
        // reply comes back empty.
        table(R.id.tblHoBookSummaryDisplay, 3);
        hide("bookings");
        office.findViewById(5).performClick();
        answered();
        assertEquals(0, ((TableLayout) office.findViewById(R.id.tblHoBookSummaryDetail)).getChildCount());

        open(R.id.super_booking_register);
        answered();
        ((AutoCompleteTextView) office.findViewById(R.id.edtHoBookRegCenter)).setText("VESU");
        dates(R.id.lblHoBookRegFromDate, "01/10/2026", R.id.lblHoBookRegToDate, "31/10/2026");
        office.findViewById(R.id.btnHoRptBookRegShow).performClick();
        answered();
        assertEquals(0, ((TableLayout) office.findViewById(R.id.tblHoBookRegDisplay)).getChildCount());

        unhide("bookings");
        open(R.id.super_booking_register);
        answered();
        ((AutoCompleteTextView) office.findViewById(R.id.edtHoBookRegCenter)).setText("VESU");
        dates(R.id.lblHoBookRegFromDate, "01/10/2026", R.id.lblHoBookRegToDate, "31/10/2026");
        office.findViewById(R.id.btnHoRptBookRegShow).performClick();
        table(R.id.tblHoBookRegDisplay, 3);
        hide("bookings");
        // Same pattern for the register: the day list loads, and then the day's detail comes back
        // empty.
        clickFirstRow(office, R.id.tblHoBookRegDisplay);
        answered();
        assertEquals(0, ((TableLayout) office.findViewById(R.id.tblHoBookRegDetail)).getChildCount());

        open(R.id.booking_transit_cross_audit);
        answered();
        ((AutoCompleteTextView) office.findViewById(R.id.edtHoBookTransCenter)).setText("VESU");
        dates(R.id.lblHoBookTransFromDate, "01/10/2026", R.id.lblHoBookTransToDate, "31/10/2026");
        // Bookings are still hidden here, so the per-center transit audit also comes back empty.
        office.findViewById(R.id.btnHoRptBookTransShow).performClick();
        answered();
        assertEquals(0, ((TableLayout) office.findViewById(R.id.tblHoCenterBookTransDisplay)).getChildCount());

        open(R.id.drs_scan_summary);
        answered();
        select(office.findViewById(R.id.cmbHoDrsSummaryRo), "SURAT RO");
        dates(R.id.lblHoDrsSummaryFromDate, "01/10/2026", R.id.lblHoDrsSummaryToDate, "31/10/2026");
        hide("drs");
        office.findViewById(R.id.btnHoRptDrsSummaryShow).performClick();
        answered();
        // With drs hidden, rows() gives the summary as a single empty entry.
        assertEquals(Arrays.asList(""), rows(office.findViewById(R.id.tblHoDrsSummaryDisplay)));
    }

    @Test
    public void listsThatComeBackEmptyLeaveTheFormsUsable() throws Exception {
        // From here on, each form's center and R.O. lists come back empty.
        hide("centers");
        int[] forms = {R.id.booking_parcel_weight_audit, R.id.drs_scan_summary, R.id.booking_transit_cross_audit, R.id.super_booking_register};
        for (int form : forms) {
            open(form);
            answered();
        }
        AutoCompleteTextView center = office.findViewById(R.id.edtHoBookRegCenter);
        center.setText("VESU");
        center.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // Done on a name that is not in the empty list clears the field.
        assertEquals("", center.getText().toString());
        center.setText("VESU");
        office.findViewById(R.id.btnHoRptBookRegGet).performClick();
        // Get on the retyped name clears it as well.
        assertEquals("", center.getText().toString());

        open(R.id.booking_analysis);
        answered();
        office.findViewById(R.id.btnHoRptBookRegisterShow).performClick();
        idle();
        // Show with nothing chosen leaves the Booking Analysis screen open, as the static toolbar
        // title shows.
        assertEquals("Booking Analysis", SuperIndex.toolbar.getTitle());
    }

    /** Signs in anew and fills the report's form as a user would, ready for Show. */
    private void form(int item) throws Exception {
        office = signedIn(SuperIndex.class, "Company Owner", 220, 200, 0, "1111111111");
        open(item);
        answered();
        // Each branch fills only what that report's Show needs; the last branch covers the DRS
        // scan summary.
        if (item == R.id.booking_parcel_weight_audit) {
            select(office.findViewById(R.id.cmbHoAuditWght), "SURAT RO");
            dates(R.id.lblHoAuditWghtFromDate, "01/10/2026", R.id.lblHoAuditWghtToDate, "31/10/2026");
        } else if (item == R.id.booking_analysis) {
            dates(R.id.lblHoBookSummaryFromDate, "01/10/2026", R.id.lblHoBookSummaryToDate, "31/10/2026");
        } else if (item == R.id.super_booking_register) {
            ((TextView) office.findViewById(R.id.edtHoBookRegCenter)).setText("VESU");
            dates(R.id.lblHoBookRegFromDate, "01/10/2026", R.id.lblHoBookRegToDate, "31/10/2026");
        } else if (item == R.id.booking_transit_cross_audit) {
            dates(R.id.lblHoBookTransFromDate, "01/10/2026", R.id.lblHoBookTransToDate, "31/10/2026");
        } else {
            select(office.findViewById(R.id.cmbHoDrsSummaryRo), "SURAT RO");
            dates(R.id.lblHoDrsSummaryFromDate, "01/10/2026", R.id.lblHoDrsSummaryToDate, "31/10/2026");
        }
    }

    private void rotateOnClick(int viewId) throws Exception {
        // The click and an idle both run inside rotateWhileLoading, so the rotation lands while
        // the click's load is under way.
        rotateWhileLoading(office, () -> {
            office.findViewById(viewId).performClick();
            idle();
        });
    }

    @Test
    public void leavingAReportWhileItLoadsDropsItsReply() throws Exception {
        // Gives the DRS summary a center row to click at the end of the test.
        sql("INSERT INTO drs (drs_id, drs_date, center_id) VALUES (7003, DATE '2026-10-05', 201)");
        sql("INSERT INTO drs_items (drs_id, awb_no) VALUES (7003, '760000000004')");
        // Rotates while the weight audit's own lists are loading, before any Show.
        rotateWhileLoading(office, () -> open(R.id.booking_parcel_weight_audit));
        form(R.id.booking_parcel_weight_audit);
        rotateOnClick(R.id.btnHoRptAuditWghtShow);

        form(R.id.booking_analysis);
        rotateOnClick(R.id.btnHoRptBookRegisterShow);
        // A detail load needs a summary on screen first, so Show is run to its end before the zone
        // 5 click is rotated.
        form(R.id.booking_analysis);
        office.findViewById(R.id.btnHoRptBookRegisterShow).performClick();
        table(R.id.tblHoBookSummaryDisplay, 3);
        rotateOnClick(5);

        form(R.id.super_booking_register);
        rotateOnClick(R.id.btnHoRptBookRegShow);
        // The register likewise needs its day list shown before the rotated row click.
        form(R.id.super_booking_register);
        office.findViewById(R.id.btnHoRptBookRegShow).performClick();
        table(R.id.tblHoBookRegDisplay, 3);
        rotateWhileLoading(office, () -> clickFirstRow(office, R.id.tblHoBookRegDisplay));

        form(R.id.booking_transit_cross_audit);
        rotateOnClick(R.id.btnHoRptBookTransShow);
        // The transit audit is rotated once for the all-centers summary and once with VESU for the
        // per-center list.
        form(R.id.booking_transit_cross_audit);
        ((TextView) office.findViewById(R.id.edtHoBookTransCenter)).setText("VESU");
        rotateOnClick(R.id.btnHoRptBookTransShow);

        form(R.id.drs_scan_summary);
        office.findViewById(R.id.btnHoRptDrsSummaryShow).performClick();
        table(R.id.tblHoDrsSummaryDisplay, 3);
        // For the DRS summary, the rotated load is the center row's detail, opened after the
        // summary is shown.
        rotateWhileLoading(office, () -> clickFirstRow(office, R.id.tblHoDrsSummaryDisplay));
    }
}
