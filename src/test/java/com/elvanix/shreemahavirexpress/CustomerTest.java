/*
 * Walks a signed-in customer through each screen of the client frame against seeded data: AWB
 * tracking, the booking and bill registers, the account ledger, delivery proof and password
 * change. It then checks replies with no rows and leaving a report mid-load. Setup seeds two
 * centers and two parties and signs in as party 801; party 801 has an opening balance of 500. Rows
 * owned by party 802 must stay out of 801's reports. Reports are driven by writing dates into
 * labels, pressing show and waiting for the table, whose rows read back as pipe-joined cells.
 */
package com.elvanix.shreemahavirexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class CustomerTest extends ServiceTest {

    private ClientIndex client;

    @Before
    public void customer() throws Exception {
        sql("INSERT INTO centers (center_id, name) VALUES (70, 'MORBI'), (71, 'GONDAL')");
        sql("INSERT INTO parties (account_id, name, center_id, opening_balance) VALUES (801, 'TILES HOUSE', 70, 500), (802, 'OTHER CO', 70, 0)");
        client = signedIn(ClientIndex.class, "Customer", 81, 70, 801, "1111111");
    }

    /**
     * The signed-in screen's window decor view, used as the search root for typing into views and
     * reading them back.
     */
    private View root() {
        return client.getWindow().getDecorView();
    }

    /**
     * Only fills the two labels. Each test presses its own show button and does its own waiting.
     */
    private void dates(int fromId, String from, int toId, String to) {
        ((TextView) client.findViewById(fromId)).setText(from);
        ((TextView) client.findViewById(toId)).setText(to);
    }

    @Test
    public void homeTracksAnAwbInTheClientFrame() throws Exception {
        // This booking has no account, yet tracking by AWB number alone finds it.
        sql("INSERT INTO bookings (awb_no, booked_at, from_center_id, to_center_id, status) VALUES ('720000000001', CURRENT_TIMESTAMP, 70, 71, 'BOOKED')");
        type(root(), R.id.HomeAWBNo, "720000000001");
        client.findViewById(R.id.HomeBtnTracking).performClick();
        // statusvalue may not exist until the tracking result is drawn, so its presence is checked
        // before its text.
        waitFor(() -> client.findViewById(R.id.statusvalue) != null && text(root(), R.id.statusvalue).equals("BOOKED"));
        assertEquals("GONDAL", text(root(), R.id.awbToCenter));
        // The title is read from a static toolbar field on ClientIndex.
        assertEquals("AWB TRACKING", ClientIndex.toolbar.getTitle());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bookingRegisterListsTheAccountsBookingsAndTotal() throws Exception {
        // The amount column is freight plus tax: 100 + 18 = 118.00 and 50 + 9 = 59.00, for a total
        // of 177.00. Booking 720000000013 belongs to party 802 and must not appear. Weight shows
        // three decimals.
        sql("INSERT INTO bookings (awb_no, booked_at, from_center_id, to_center_id, product, weight, freight, tax, account_id, status) VALUES"
                + " ('720000000011', TIMESTAMP '2026-10-03 10:00:00', 70, 71, 'EXPRESS', 1.5, 100, 18, 801, 'DELIVERED'),"
                + " ('720000000012', TIMESTAMP '2026-10-09 10:00:00', 70, 71, 'STANDARD', 0.5, 50, 9, 801, 'BOOKED'),"
                + " ('720000000013', TIMESTAMP '2026-10-09 11:00:00', 70, 71, 'STANDARD', 0.5, 70, 9, 802, 'BOOKED')");
        drawer(client, R.id.client_drawer_layout, R.id.client_nav_view, R.id.booking_register);
        dates(R.id.lblDocRegFromDate, "01/10/2026", R.id.lblDocRegToDate, "31/10/2026");
        client.findViewById(R.id.btnDocRegShow).performClick();
        TableLayout table = client.findViewById(R.id.tblDocumentRegister);
        waitFor(() -> table.getChildCount() > 0);
        assertEquals(Arrays.asList("Date|AWB No|Destination|Product|Weight|Amount|Status",
                "03/10/2026|720000000011|GONDAL|EXPRESS|1.500|118.00|DELIVERED",
                "09/10/2026|720000000012|GONDAL|STANDARD|0.500|59.00|BOOKED",
                "Total Amount : 177.00"), rows(table));
        // Drawn with real text widths, the table scrolls sideways and no column is squeezed out of sight.
        View destination = ((ViewGroup) table.getChildAt(1)).getChildAt(2);
        // A width is only meaningful once layout has run, hence the wait.
        waitFor(destination::isLaidOut);
        assertTrue(destination.getWidth() > 0);
    }

    @Test
    public void billRegisterShowsGeneralAndGstLayouts() throws Exception {
        // Tax is 85.5 + 85.5 = 171.00, and net is gross 1000 − discount 100 + fuel 50 = 950.00.
        // The general row's 1121.00 is net plus tax, not gross plus tax, which would give 1171.
        sql("INSERT INTO bills (bill_no, account_id, bill_date, period_from, period_to, docs, gross, discount, fuel, sgst, cgst) VALUES"
                + " ('B-7', 801, DATE '2026-10-31', DATE '2026-10-01', DATE '2026-10-31', 4, 1000, 100, 50, 85.5, 85.5)");
        drawer(client, R.id.client_drawer_layout, R.id.client_nav_view, R.id.bill_register);
        dates(R.id.lblBillRegFromDate, "01/10/2026", R.id.lblBillRegToDate, "31/10/2026");
        client.findViewById(R.id.btnBillRegShow).performClick();
        TableLayout table = client.findViewById(R.id.tblBillRegister);
        // More than one child means at least one bill row below the header.
        waitFor(() -> table.getChildCount() > 1);
        assertEquals("B-7|31/10/2026|01/10/2026|31/10/2026|4|1000.00|171.00|1121.00", rows(table).get(1));
        assertEquals("1121.00", text(root(), R.id.lblBillValue3));

        RadioGroup type = client.findViewById(R.id.radiogrptype);
        // Checking the second radio button switches to the GST layout. Show must be pressed again,
        // and the wait keys on an SGST header appearing.
        type.check(type.getChildAt(1).getId());
        client.findViewById(R.id.btnBillRegShow).performClick();
        waitFor(() -> rows(table).get(0).contains("SGST"));
        // Columns run gross, discount, fuel, net 950.00, both tax halves, 0.00 in the third tax
        // column, then the same 1121.00 total.
        assertEquals("B-7|31/10/2026|1000.00|100.00|50.00|950.00|85.50|85.50|0.00|1121.00", rows(table).get(1));
        assertEquals("950.00", text(root(), R.id.lblBillValue4));
        assertEquals("1121.00", text(root(), R.id.lblBillValue8));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void accountLedgerRunsTheBalanceFromTheOpening() throws Exception {
        // B-1 is dated before the from date, so it folds into the opening: 500 + 200 = 700.00 on
        // the debit side.
        sql("INSERT INTO bills (bill_no, account_id, bill_date, period_from, period_to, gross) VALUES"
                + " ('B-1', 801, DATE '2026-09-30', DATE '2026-09-01', DATE '2026-09-30', 200),"
                + " ('B-2', 801, DATE '2026-10-31', DATE '2026-10-01', DATE '2026-10-31', 300)");
        // The 900 payment takes the running balance from 700 to 700 − 900 = 200.00 Cr. B-2 then
        // adds 300, giving 100.00 Dr. The debit and credit totals count only in-range rows: 300.00
        // and 900.00.
        sql("INSERT INTO payments (account_id, paid_on, particulars, amount) VALUES (801, DATE '2026-10-05', 'CHQ 1001', 900)");
        drawer(client, R.id.client_drawer_layout, R.id.client_nav_view, R.id.acc_ledger);
        dates(R.id.lblActLdgrFromDate, "01/10/2026", R.id.lblActLdgrToDate, "31/10/2026");
        client.findViewById(R.id.btnActLdgrShow).performClick();
        waitFor(() -> !text(root(), R.id.lblActLdgrBalance).isEmpty() && !text(root(), R.id.lblActLdgrBalance).equals(""));
        TableLayout table = client.findViewById(R.id.tblActLdgr);
        // Header, opening, payment and bill make four rows, so waiting for more than three means
        // the bill row is present.
        waitFor(() -> table.getChildCount() > 3);
        assertEquals("Opening Balance|700.00|0.00", rows(table).get(1));
        assertEquals("05/10/2026|PAYMENT|CHQ 1001|0.00|900.00|200.00 Cr", rows(table).get(2));
        assertEquals("31/10/2026|BILL|B-2|300.00|0.00|100.00 Dr", rows(table).get(3));
        // Cell 3 of the bill row is its debit column, checked for a real width under native
        // graphics.
        View debit = ((ViewGroup) table.getChildAt(3)).getChildAt(3);
        waitFor(debit::isLaidOut);
        assertTrue(debit.getWidth() > 0);
        assertEquals("300.00", text(root(), R.id.lblActLdgrDebit));
        assertEquals("900.00", text(root(), R.id.lblActLdgrCredit));
        assertEquals("100.00 Dr", text(root(), R.id.lblActLdgrBalance));
    }

    @Test
    public void deliveryProofShowsTheAccountsProofImage() throws Exception {
        // A 4 by 3 PNG is stored Base64-encoded in the DRS item, so a decoded width of 4 proves
        // the image came through intact.
        Bitmap proof = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        proof.compress(Bitmap.CompressFormat.PNG, 100, png);
        sql("INSERT INTO bookings (awb_no, booked_at, from_center_id, to_center_id, account_id, status) VALUES ('720000000021', CURRENT_TIMESTAMP, 70, 71, 801, 'DELIVERED')");
        sql("INSERT INTO drs (drs_id, drs_date, center_id) VALUES (90, DATE '2026-11-20', 71)");
        // The Base64 text is bound to the single ? placeholder of the insert.
        sql("INSERT INTO drs_items (drs_id, awb_no, delivered_at, receiver, status, proof_image) VALUES (90, '720000000021', TIMESTAMP '2026-11-20 15:00:00', 'PARESH', 'DELIVERED', ?)",
                Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        drawer(client, R.id.client_drawer_layout, R.id.client_nav_view, R.id.delivery_proof);
        type(root(), R.id.edtDelPrf, "720000000021");
        client.findViewById(R.id.btnDelPrf).performClick();
        waitFor(() -> text(root(), R.id.lblDelPrfResult).length() > 0);
        // The line is built from the receiver and the date part of delivered_at.
        assertEquals("Delivered to PARESH on 20/11/2026", text(root(), R.id.lblDelPrfResult));
        // The proof image is expected as the first child of the lltmp layout.
        TouchImageView image = (TouchImageView) ((LinearLayout) client.findViewById(R.id.lltmp)).getChildAt(0);
        assertEquals(4, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void passwordChangeSignsInWithTheNewPassword() throws Exception {
        drawer(client, R.id.client_drawer_layout, R.id.client_nav_view, R.id.password_change);
        type(root(), R.id.edtOldPassword, "secret1");
        type(root(), R.id.edtNewPassword, "fresh22");
        client.findViewById(R.id.btnUpdatePass).performClick();
        waitFor(() -> "Password changed successfully.".equals(toast()));
        // The app-wide context holds the new password after the change.
        assertEquals("fresh22", ((AppCommon) client.getApplicationContext()).getStrPassword());

        // A fresh login screen signing in as user81 with the new password shows that password
        // works, not just that AppCommon holds it.
        Activity main = org.robolectric.Robolectric.setupActivity(MainActivity.class);
        idle();
        drawer(main, R.id.drawer_layout, R.id.nav_view, R.id.login);
        type(main.getWindow().getDecorView(), R.id.edtLoginUserName, "user81");
        type(main.getWindow().getDecorView(), R.id.edtLoginPassword, "fresh22");
        main.findViewById(R.id.btnSignIn).performClick();
        // The sign-in result comes later, so the test waits for a started activity before reading
        // its class.
        waitFor(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        assertTrue(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("ClientIndex"));
    }

    @Test
    public void repliesWithNoRowsShowNothingOfTheLastReport() throws Exception {
        sql("INSERT INTO bookings (awb_no, booked_at, from_center_id, to_center_id, freight, account_id) VALUES ('720000000041', TIMESTAMP '2026-10-03 10:00:00', 70, 71, 100, 801)");
        sql("INSERT INTO bills (bill_no, account_id, bill_date, period_from, period_to, gross) VALUES ('B-9', 801, DATE '2026-10-31', DATE '2026-10-01', DATE '2026-10-31', 300)");
        // A cleared table reads back as a single empty string.
        List<String> empty = Collections.singletonList("");

        drawer(client, R.id.client_drawer_layout, R.id.client_nav_view, R.id.booking_register);
        dates(R.id.lblDocRegFromDate, "01/10/2026", R.id.lblDocRegToDate, "31/10/2026");
        // Going by the asserts, lists 0 and 2 hold only the cleared table, while list 1 holds
        // header, booking and total, which is 3 rows.
        List<List<String>> register = hiddenShownHidden(client, "bookings", R.id.btnDocRegShow, R.id.tblDocumentRegister);
        assertEquals(Arrays.asList(empty, empty), Arrays.asList(register.get(0), register.get(2)));
        assertEquals(3, register.get(1).size());

        drawer(client, R.id.client_drawer_layout, R.id.client_nav_view, R.id.bill_register);
        dates(R.id.lblBillRegFromDate, "01/10/2026", R.id.lblBillRegToDate, "31/10/2026");
        List<List<String>> bills = hiddenShownHidden(client, "bills", R.id.btnBillRegShow, R.id.tblBillRegister);
        assertEquals(Arrays.asList(empty, empty), Arrays.asList(bills.get(0), bills.get(2)));
        // Header plus B-9 make 2 rows. After the empty reply the bill total label is blank as
        // well.
        assertEquals(2, bills.get(1).size());
        assertEquals("", text(root(), R.id.lblBillValue3));

        drawer(client, R.id.client_drawer_layout, R.id.client_nav_view, R.id.acc_ledger);
        dates(R.id.lblActLdgrFromDate, "01/10/2026", R.id.lblActLdgrToDate, "31/10/2026");
        // The ledger run hides bills too. Its filled list has header, opening and B-9, and
        // afterwards the debit total reads 0.00.
        List<List<String>> ledger = hiddenShownHidden(client, "bills", R.id.btnActLdgrShow, R.id.tblActLdgr);
        assertEquals(Arrays.asList(empty, empty), Arrays.asList(ledger.get(0), ledger.get(2)));
        assertEquals(3, ledger.get(1).size());
        assertEquals("0.00", text(root(), R.id.lblActLdgrDebit));

        drawer(client, R.id.client_drawer_layout, R.id.client_nav_view, R.id.delivery_proof);
        type(root(), R.id.edtDelPrf, "720000000041");
        // With drs_items hidden, the proof lookup must leave the result label empty once the reply
        // is handled.
        hide("drs_items");
        client.findViewById(R.id.btnDelPrf).performClick();
        answered();
        assertEquals("", text(root(), R.id.lblDelPrfResult));
    }

    @Test
    public void leavingAReportWhileItLoadsDropsItsReply() throws Exception {
        // Each row holds one report's drawer item, from label, to label and show button, in that
        // order.
        int[][] reports = {{R.id.booking_register, R.id.lblDocRegFromDate, R.id.lblDocRegToDate, R.id.btnDocRegShow},
                {R.id.bill_register, R.id.lblBillRegFromDate, R.id.lblBillRegToDate, R.id.btnBillRegShow},
                {R.id.acc_ledger, R.id.lblActLdgrFromDate, R.id.lblActLdgrToDate, R.id.btnActLdgrShow}};
        for (int[] report : reports) {
            // Each report signs in on a fresh screen, so one report's rotation does not carry into
            // the next.
            ClientIndex screen = signedIn(ClientIndex.class, "Customer", 81, 70, 801, "1111111");
            drawer(screen, R.id.client_drawer_layout, R.id.client_nav_view, report[0]);
            ((TextView) screen.findViewById(report[1])).setText("01/10/2026");
            ((TextView) screen.findViewById(report[2])).setText("31/10/2026");
            rotateWhileLoading(screen, () -> screen.findViewById(report[3]).performClick());
        }
        ClientIndex screen = signedIn(ClientIndex.class, "Customer", 81, 70, 801, "1111111");
        drawer(screen, R.id.client_drawer_layout, R.id.client_nav_view, R.id.password_change);
        type(screen.getWindow().getDecorView(), R.id.edtOldPassword, "secret1");
        type(screen.getWindow().getDecorView(), R.id.edtNewPassword, "fresh33");
        // The password change goes through the same rotation check as the reports.
        rotateWhileLoading(screen, () -> screen.findViewById(R.id.btnUpdatePass).performClick());
    }
}
