/*
 * Drives the branch manager screens through their drawer against a database seeded for each test,
 * and checks the tables each report builds, with expected rows written as cells joined by |. The
 * @Before method adds three centers, three parties and two products, then signs in for center 150.
 * Tests open a report, set its date range, click Show, and wait for the table to reach a row count
 * before reading it. Later tests call hide on table names to check empty replies, and rotate
 * mid-load to check late replies.
 */
package com.elvanix.shreemahavirexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class BranchManagerTest extends ServiceTest {

    /**
     * Reassigned on every new sign-in, so the helper methods below always act on the latest
     * activity.
     */
    private BranchMgrIndex branch;

    @Before
    public void branch() throws Exception {
        sql("INSERT INTO centers (center_id, name) VALUES (150, 'PALANPUR'), (151, 'DEESA'), (152, 'OTHER BRANCH')");
        // Party 1503 belongs to center 152, so center 150's lists and reports are expected to
        // leave it out.
        sql("INSERT INTO parties (account_id, name, center_id, opening_balance) VALUES (1501, 'MARBLE MART', 150, 0), (1502, 'SPICE CO', 150, 0), (1503, 'FAR AWAY', 152, 0)");
        sql("INSERT INTO products VALUES ('EXPRESS'), ('STANDARD')");
        branch = signedIn(BranchMgrIndex.class, "Branch Manager", 153, 150, 0, "1111111");
    }

    private void open(int itemId) {
        drawer(branch, R.id.branchmgr_drawer_layout, R.id.branchmgr_nav_view, itemId);
    }

    private void dates(int fromId, String from, int toId, String to) {
        ((TextView) branch.findViewById(fromId)).setText(from);
        ((TextView) branch.findViewById(toId)).setText(to);
    }

    /**
     * Waits until the table exists and has at least minRows children. The count includes header
     * and total rows, so a read never sees a half-filled table.
     */
    private List<String> table(int tableId, int minRows) throws InterruptedException {
        waitFor(() -> branch.findViewById(tableId) != null && ((TableLayout) branch.findViewById(tableId)).getChildCount() >= minRows);
        return rows(branch.findViewById(tableId));
    }

    @Test
    public void bookingRegisterGroupsByDateAndOpensTheDay() throws Exception {
        // The fourth booking leaves from center 152, so it must not reach center 150's register.
        sql("INSERT INTO bookings (awb_no, booked_at, from_center_id, to_center_id, consignee, consignee_addr1, product, weight, freight, tax, account_id) VALUES"
                + " ('750000000001', TIMESTAMP '2026-10-02 10:00:00', 150, 151, 'A. MODI', 'Station Rd', 'EXPRESS', 2, 200, 36, 1501),"
                + " ('750000000002', TIMESTAMP '2026-10-02 12:00:00', 150, 151, 'B. JOSHI', 'Lake Rd', 'EXPRESS', 1, 100, 18, NULL),"
                + " ('750000000003', TIMESTAMP '2026-10-05 09:00:00', 150, 151, 'C. RAO', 'Hill Rd', 'STANDARD', 3, 150, 27, 1502),"
                + " ('750000000004', TIMESTAMP '2026-10-05 09:00:00', 152, 151, 'D. DAS', 'Far Rd', 'EXPRESS', 9, 900, 0, 1503)");
        open(R.id.br_booking_register);
        Spinner product = branch.findViewById(R.id.cmbBrBookRegProductName);
        AutoCompleteTextView party = branch.findViewById(R.id.edtBrBookRegParty);
        waitFor(() -> product.getAdapter() != null && party.getAdapter() != null
                && ((AutoCompleteTextView) branch.findViewById(R.id.edtBrBookRegToCenter)).getAdapter() != null);
        // Expects 2 parties, because 1501 and 1502 are at center 150 while 1503 is at 152.
        assertEquals(2, party.getAdapter().getCount());
        dates(R.id.lblBrBookRegFromDate, "01/10/2026", R.id.lblBrBookRegToDate, "31/10/2026");
        branch.findViewById(R.id.btnBrRptBookRegShow).performClick();
        idle();
        // Worked first date row: two bookings give weight 2+1 = 3.000, freight 200+100 = 300.00,
        // tax 36+18 = 54.00 and total 354.00. Adding the second date's 177.00 gives 531.00.
        assertEquals(Arrays.asList("Date|Docs|Weight|Freight|Tax|Total", "02/10/2026|2|3.000|300.00|54.00|354.00",
                "05/10/2026|1|3.000|150.00|27.00|177.00", "Total|3|6.000|450.00|81.00|531.00"), table(R.id.tblBrBookRegDisplay, 4));

        ((TableRow) ((TableLayout) branch.findViewById(R.id.tblBrBookRegDisplay)).getChildAt(1)).getChildAt(0).performClick();
        // Clicking the first cell of child 1, the first row after the header, opens that day's
        // detail.
        idle();
        List<String> detail = table(R.id.tblBranchBookRegDetail, 4);
        // The amount is freight plus tax, 200 + 36 = 236.00. The consignee cell holds name and
        // address on two lines.
        assertEquals("750000000001|MARBLE MART|DEESA|A. MODI\n Station Rd|EXPRESS|2.000|200.00|236.00", detail.get(1));
        // A booking with no account is shown as CASH.
        assertEquals("750000000002|CASH|DEESA|B. JOSHI\n Lake Rd|EXPRESS|1.000|100.00|118.00", detail.get(2));
        assertEquals("Total - 2 Docs|-|3.000|300.00|354.00", detail.get(3));
    }

    @Test
    public void dailyCollectionTotalsEachKind() throws Exception {
        // One booking without an account for 300 and one on account 1501 for 500, both on the same
        // day.
        sql("INSERT INTO bookings (awb_no, booked_at, from_center_id, to_center_id, freight, account_id) VALUES"
                + " ('750000000021', TIMESTAMP '2026-10-03 10:00:00', 150, 151, 300, NULL), ('750000000022', TIMESTAMP '2026-10-03 11:00:00', 150, 151, 500, 1501)");
        sql("INSERT INTO collections (center_id, collected_on, kind, amount) VALUES (150, DATE '2026-10-03', 'TOPAY', 40),"
                + " (150, DATE '2026-10-03', 'COD', 60), (150, DATE '2026-10-04', 'DEPOSIT', 350)");
        open(R.id.br_daily_collection);
        dates(R.id.lblBrDayColRegFromDate, "01/10/2026", R.id.lblBrDayColRegToDate, "31/10/2026");
        branch.findViewById(R.id.btnBrRptDayColRegShow).performClick();
        idle();
        // Worked first row: booking is 300 + 500 = 800.00, collected is 300 cash + 40 + 60 =
        // 400.00, and the balance is 400.00. The next day has only a 350 deposit, giving -350.00,
        // so the total balance is 400 - 350 = 50.00.
        assertEquals(Arrays.asList("Date|Cash|Credit|ToPay|COD|Other|Booking|Collected|Deposited|Balance",
                "03/10/2026|300.00|500.00|40.00|60.00|0.00|800.00|400.00|0.00|400.00",
                "04/10/2026|0.00|0.00|0.00|0.00|0.00|0.00|0.00|350.00|-350.00",
                "Total|300.00|500.00|40.00|60.00|0.00|800.00|400.00|350.00|50.00"), table(R.id.tblBrDayColDisplay, 4));
    }

    @Test
    public void drsScanPendingListsOnlyDrsWithPendingScans() throws Exception {
        sql("INSERT INTO bookings (awb_no, booked_at, from_center_id, to_center_id) VALUES ('750000000031', CURRENT_TIMESTAMP, 151, 150),"
                + " ('750000000032', CURRENT_TIMESTAMP, 151, 150), ('750000000033', CURRENT_TIMESTAMP, 151, 150)");
        sql("INSERT INTO drs (drs_id, drs_date, center_id, delivery_boy, area) VALUES (6001, DATE '2026-10-06', 150, 'RAJU', 'GANDHI CHOWK'),"
                + " (6002, DATE '2026-10-07', 150, 'MOHAN', 'BUS STAND')");
        // DRS 6001 has one delivered item and one with a NULL status. 6002 is fully delivered, so
        // only 6001 has a pending scan.
        sql("INSERT INTO drs_items (drs_id, awb_no, status) VALUES (6001, '750000000031', 'DELIVERED'), (6001, '750000000032', NULL),"
                + " (6002, '750000000033', 'DELIVERED')");
        open(R.id.br_drs_scanpending);
        dates(R.id.lblBrDrsRegRegFromDate, "01/10/2026", R.id.lblBrDrsRegRegToDate, "31/10/2026");
        branch.findViewById(R.id.btnBrRptDrsRegRegShow).performClick();
        // Only 6001 appears, with 2 docs and 1 pending. The total row counts DRS entries and
        // pending docs.
        assertEquals(Arrays.asList("DRS No|DRS Date|Delivery Boy|Area|Docs|Pending", "6001|06/10/2026|RAJU|GANDHI CHOWK|2|1",
                "Total|1 DRS|1"), table(R.id.tblBrDrsRegDisplay, 3));
    }

    @Test
    public void partyLedgerRunsFromTheOpeningBalance() throws Exception {
        // PB-1 is dated before the range, so it makes up the opening balance. PB-2 falls inside
        // the range.
        sql("INSERT INTO bills (bill_no, account_id, bill_date, period_from, period_to, gross) VALUES"
                + " ('PB-1', 1501, DATE '2026-09-30', DATE '2026-09-01', DATE '2026-09-30', 1000),"
                + " ('PB-2', 1501, DATE '2026-10-31', DATE '2026-10-01', DATE '2026-10-31', 400)");
        sql("INSERT INTO payments (account_id, paid_on, particulars, amount, mode, bill_no) VALUES (1501, DATE '2026-10-10', 'CHQ 55', 1000, 'CHEQUE', 'PB-1')");
        open(R.id.br_party_ledger);
        AutoCompleteTextView party = branch.findViewById(R.id.edtBrPartyLdgrRegParty);
        waitFor(() -> party.getAdapter() != null);
        party.setText("MARBLE MART");
        dates(R.id.lblBranchActLdgrFromDate, "01/10/2026", R.id.lblBranchActLdgrToDate, "31/10/2026");
        branch.findViewById(R.id.btnBranchActLdgrShow).performClick();
        List<String> rows = table(R.id.tblBranchActLdgr, 4);
        // The opening row may come after a header, so whichever of the first two rows starts with
        // Opening is checked.
        assertEquals("Opening Balance|1000.00|1000.00", rows.get(0).startsWith("Opening") ? rows.get(0) : rows.get(1));
        // The 1000 receipt clears the 1000 opening balance to 0.00 Dr, and PB-2 then brings it to
        // 400.00 Dr.
        assertTrue(rows.contains("10/10/2026|RECEIPT|1|CHEQUE\nCHQ 55|0.00|1000.00|0.00 Dr"));
        assertTrue(rows.contains("31/10/2026|BILL|PB-2|Freight\n01/10/2026 - 31/10/2026|400.00|0.00|400.00 Dr"));
        // Debit sums only the in-range bill (400) and credit only the payment (1000). The opening
        // balance is in neither.
        assertEquals("400.00", text(branch.getWindow().getDecorView(), R.id.lblBranchActLdgrDebit));
        assertEquals("1000.00", text(branch.getWindow().getDecorView(), R.id.lblBranchActLdgrCredit));
        assertEquals("400.00 Dr", text(branch.getWindow().getDecorView(), R.id.lblBranchActLdgrBalance));
    }

    @Test
    public void outstandingShowsUnpaidBillsWithOrWithoutPayments() throws Exception {
        // OB-3 is paid in full by the 100 cash payment below, so it must not be listed.
        sql("INSERT INTO bills (bill_no, account_id, bill_date, period_from, period_to, gross) VALUES"
                + " ('OB-1', 1501, DATE '2026-10-31', DATE '2026-10-01', DATE '2026-10-31', 800),"
                + " ('OB-2', 1502, DATE '2026-10-31', DATE '2026-10-01', DATE '2026-10-31', 300),"
                + " ('OB-3', 1502, DATE '2026-10-15', DATE '2026-10-01', DATE '2026-10-15', 100)");
        sql("INSERT INTO payments (account_id, paid_on, particulars, amount, mode, bill_no) VALUES (1501, DATE '2026-11-05', 'NEFT', 500, 'BANK', 'OB-1'),"
                + " (1502, DATE '2026-11-06', 'CASH', 100, 'CASH', 'OB-3')");
        open(R.id.br_party_outstading);
        waitFor(() -> ((AutoCompleteTextView) branch.findViewById(R.id.edtBrPartyOutStdRegParty)).getAdapter() != null);
        ((Spinner) branch.findViewById(R.id.cmbBranchPartyOutStdMonth)).setSelection(10);
        ((TextView) branch.findViewById(R.id.edtBranchPartyOutStdYear)).setText("2026");
        branch.findViewById(R.id.btnBrPartyOutStdShow).performClick();
        List<String> invoices = table(R.id.tblBranchPartyOutStd, 5);
        // OB-1 is 800 billed minus 500 paid, leaving 300.00. OB-2 has no payment and stays at
        // 300.00.
        assertTrue(invoices.toString(), invoices.contains("OB-1|31/10/2026|800.00|500.00|300.00"));
        assertTrue(invoices.contains("OB-2|31/10/2026|300.00|0.00|300.00"));
        // The total covers only the listed bills: 800 + 300 = 1100.00 billed, 500.00 paid and
        // 600.00 outstanding.
        assertEquals("Total|1100.00|500.00|600.00", invoices.get(invoices.size() - 1));

        RadioGroup kind = branch.findViewById(R.id.radioGrpBrPartyOutstd);
        // The second radio option switches the view. The table is emptied first, so the wait below
        // counts only new rows.
        kind.check(kind.getChildAt(1).getId());
        ((TableLayout) branch.findViewById(R.id.tblBranchPartyOutStd)).removeAllViews();
        branch.findViewById(R.id.btnBrPartyOutStdShow).performClick();
        List<String> payments = table(R.id.tblBranchPartyOutStd, 6);
        assertTrue(payments.toString(), payments.contains("BANK|R-1 dt 05/11/2026\nNEFT|500.00"));
        assertEquals("Total|1100.00|500.00|600.00", payments.get(payments.size() - 1));
    }

    @Test
    public void repliesWithNoRowsLeaveTheScreensUsable() throws Exception {
        sql("INSERT INTO bookings (awb_no, booked_at, from_center_id, to_center_id, freight, account_id) VALUES"
                + " ('750000000041', TIMESTAMP '2026-10-02 10:00:00', 150, 151, 200, 1501)");
        sql("INSERT INTO drs (drs_id, drs_date, center_id) VALUES (6003, DATE '2026-10-06', 150)");
        sql("INSERT INTO drs_items (drs_id, awb_no) VALUES (6003, '750000000041')");
        sql("INSERT INTO bills (bill_no, account_id, bill_date, period_from, period_to, gross) VALUES ('PB-7', 1501, DATE '2026-10-31', DATE '2026-10-01', DATE '2026-10-31', 400)");
        // A table holding one blank row reads as a list with one empty string.
        List<String> empty = Collections.singletonList("");

        // No list arrives: Done and Show still work, and the report that no center can serve is empty.
        hide("centers");
        hide("parties");
        hide("products");
        open(R.id.br_booking_register);
        answered();
        AutoCompleteTextView toCenter = branch.findViewById(R.id.edtBrBookRegToCenter);
        toCenter.setText("DEESA");
        toCenter.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // With no centers list, Done on a name that matches nothing clears the field instead of
        // keeping the text.
        assertEquals("", toCenter.getText().toString());
        ((TextView) branch.findViewById(R.id.edtBrBookRegParty)).setText("MARBLE MART");
        dates(R.id.lblBrBookRegFromDate, "01/10/2026", R.id.lblBrBookRegToDate, "31/10/2026");
        branch.findViewById(R.id.btnBrRptBookRegShow).performClick();
        answered();
        assertEquals(0, ((TableLayout) branch.findViewById(R.id.tblBrBookRegDisplay)).getChildCount());
        unhide("centers");
        unhide("parties");
        unhide("products");

        open(R.id.br_booking_register);
        answered();
        dates(R.id.lblBrBookRegFromDate, "01/10/2026", R.id.lblBrBookRegToDate, "31/10/2026");
        branch.findViewById(R.id.btnBrRptBookRegShow).performClick();
        // Waits for the header, one date row and the total, then hides bookings before the detail
        // click.
        table(R.id.tblBrBookRegDisplay, 3);
        hide("bookings");
        clickFirstRow(branch, R.id.tblBrBookRegDisplay);
        answered();
        assertEquals(0, ((TableLayout) branch.findViewById(R.id.tblBranchBookRegDetail)).getChildCount());
        unhide("bookings");

        open(R.id.br_drs_scanpending);
        dates(R.id.lblBrDrsRegRegFromDate, "01/10/2026", R.id.lblBrDrsRegRegToDate, "31/10/2026");
        // The three results come from runs with the table hidden, then shown, then hidden again.
        // The first and last must each be one blank row.
        List<List<String>> drs = hiddenShownHidden(branch, "drs_items", R.id.btnBrRptDrsRegRegShow, R.id.tblBrDrsRegDisplay);
        assertEquals(Arrays.asList(empty, empty), Arrays.asList(drs.get(0), drs.get(2)));
        // The shown run gives the header, DRS 6003's row and the total.
        assertEquals(3, drs.get(1).size());

        open(R.id.br_party_ledger);
        AutoCompleteTextView party = branch.findViewById(R.id.edtBrPartyLdgrRegParty);
        waitFor(() -> party.getAdapter() != null);
        party.setText("MARBLE MART");
        dates(R.id.lblBranchActLdgrFromDate, "01/10/2026", R.id.lblBranchActLdgrToDate, "31/10/2026");
        List<List<String>> ledger = hiddenShownHidden(branch, "bills", R.id.btnBranchActLdgrShow, R.id.tblBranchActLdgr);
        assertEquals(Arrays.asList(empty, empty), Arrays.asList(ledger.get(0), ledger.get(2)));
        assertEquals(2, ledger.get(1).size());
        // After the last, hidden run, the debit label reads 0.00 instead of keeping the shown
        // run's 400.
        assertEquals("0.00", text(branch.getWindow().getDecorView(), R.id.lblBranchActLdgrDebit));

        open(R.id.br_party_outstading);
        answered();
        ((Spinner) branch.findViewById(R.id.cmbBranchPartyOutStdMonth)).setSelection(10);
        ((TextView) branch.findViewById(R.id.edtBranchPartyOutStdYear)).setText("2026");
        hide("bills");
        branch.findViewById(R.id.btnBrPartyOutStdShow).performClick();
        answered();
        // With bills hidden, Show still builds a table, holding one blank row.
        assertEquals(empty, rows(branch.findViewById(R.id.tblBranchPartyOutStd)));
    }

    @Test
    public void leavingAReportWhileItLoadsDropsItsReply() throws Exception {
        sql("INSERT INTO bookings (awb_no, booked_at, from_center_id, to_center_id, freight) VALUES ('750000000051', TIMESTAMP '2026-10-02 10:00:00', 150, 151, 200)");
        open(R.id.br_booking_register);
        answered();
        dates(R.id.lblBrBookRegFromDate, "01/10/2026", R.id.lblBrBookRegToDate, "31/10/2026");
        // There is no assertion after a rotation; the test passes as long as a reply arriving late
        // throws nothing.
        rotateWhileLoading(branch, () -> branch.findViewById(R.id.btnBrRptBookRegShow).performClick());

        // branch is replaced before every further step, so each step works on a newly signed-in
        // activity.
        branch = signedIn(BranchMgrIndex.class, "Branch Manager", 153, 150, 0, "1111111");
        open(R.id.br_booking_register);
        answered();
        dates(R.id.lblBrBookRegFromDate, "01/10/2026", R.id.lblBrBookRegToDate, "31/10/2026");
        branch.findViewById(R.id.btnBrRptBookRegShow).performClick();
        table(R.id.tblBrBookRegDisplay, 3);
        rotateWhileLoading(branch, () -> clickFirstRow(branch, R.id.tblBrBookRegDisplay));

        // Each entry lists the drawer item, from-date label, to-date label and Show button of one
        // report, used in that order below.
        int[][] reports = {{R.id.br_daily_collection, R.id.lblBrDayColRegFromDate, R.id.lblBrDayColRegToDate, R.id.btnBrRptDayColRegShow},
                {R.id.br_drs_scanpending, R.id.lblBrDrsRegRegFromDate, R.id.lblBrDrsRegRegToDate, R.id.btnBrRptDrsRegRegShow}};
        for (int[] report : reports) {
            branch = signedIn(BranchMgrIndex.class, "Branch Manager", 153, 150, 0, "1111111");
            open(report[0]);
            dates(report[1], "01/10/2026", report[2], "31/10/2026");
            rotateWhileLoading(branch, () -> branch.findViewById(report[3]).performClick());
        }

        branch = signedIn(BranchMgrIndex.class, "Branch Manager", 153, 150, 0, "1111111");
        open(R.id.br_party_outstading);
        answered();
        ((Spinner) branch.findViewById(R.id.cmbBranchPartyOutStdMonth)).setSelection(10);
        ((TextView) branch.findViewById(R.id.edtBranchPartyOutStdYear)).setText("2026");
        rotateWhileLoading(branch, () -> branch.findViewById(R.id.btnBrPartyOutStdShow).performClick());
    }
}
