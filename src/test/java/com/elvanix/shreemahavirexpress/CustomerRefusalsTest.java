/*
 * Checks the refusals on the customer screens: report date rules, the bill register's tax-period
 * rule, a wrong old password, a too-short document number and a proof request for another
 * account's booking. Before each test the customer signs in with party 803. Each report check
 * writes its dates straight into the labels, presses show and reads back the toast.
 */
package com.elvanix.shreemahavirexpress;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

public class CustomerRefusalsTest extends ServiceTest {

    private ClientIndex client;

    @Before
    public void customer() throws Exception {
        client = signedIn(ClientIndex.class, "Customer", 82, 0, 803, "1111111");
    }

    /**
     * Sets both labels as plain text, presses the report's button and returns the toast. The ids
     * must belong to the report open at the time.
     */
    private String show(int fromId, String from, int toId, String to, int buttonId) {
        ((TextView) client.findViewById(fromId)).setText(from);
        ((TextView) client.findViewById(toId)).setText(to);
        client.findViewById(buttonId).performClick();
        return toast();
    }

    @Test
    public void bookingRegisterDateChecks() {
        drawer(client, R.id.client_drawer_layout, R.id.client_nav_view, R.id.booking_register);
        // The prompt strings are what the labels show before a date is picked, so writing them
        // back leaves that date unchosen.
        String placeholderFrom = client.getString(R.string.selFromDate), placeholderTo = client.getString(R.string.selToDate);
        // The four checks run in order: missing from date, missing to date, from after to, and
        // 01/09 to 15/10, which is ordered yet refused with the date-difference message.
        assertEquals(client.getString(R.string.errorFromDate), show(R.id.lblDocRegFromDate, placeholderFrom, R.id.lblDocRegToDate, "10/10/2026", R.id.btnDocRegShow));
        assertEquals(client.getString(R.string.errorTodate), show(R.id.lblDocRegFromDate, "01/10/2026", R.id.lblDocRegToDate, placeholderTo, R.id.btnDocRegShow));
        assertEquals(client.getString(R.string.errorInvalidDateDiff), show(R.id.lblDocRegFromDate, "10/10/2026", R.id.lblDocRegToDate, "01/10/2026", R.id.btnDocRegShow));
        assertEquals(client.getString(R.string.errorDateDiff), show(R.id.lblDocRegFromDate, "01/09/2026", R.id.lblDocRegToDate, "15/10/2026", R.id.btnDocRegShow));
    }

    @Test
    public void billRegisterRefusesDatesAcrossTaxPeriods() {
        drawer(client, R.id.client_drawer_layout, R.id.client_nav_view, R.id.bill_register);
        // This range runs from June into July 2017 and straddles the two tax periods the message
        // names. The second case starts on 01/07/2017 with no to date and gets only the to-date
        // message.
        assertEquals("Invalid Date Period...\nEither Service Tax Period Or GST Tax Period is Allowed...\nChange Bill Period Accordingly...",
                show(R.id.lblBillRegFromDate, "20/06/2017", R.id.lblBillRegToDate, "10/07/2017", R.id.btnBillRegShow));
        assertEquals(client.getString(R.string.errorTodate),
                show(R.id.lblBillRegFromDate, "01/07/2017", R.id.lblBillRegToDate, client.getString(R.string.selToDate), R.id.btnBillRegShow));
    }

    @Test
    public void wrongOldPasswordShortDocumentNoAndOtherAccountsProofAreRefused() throws Exception {
        drawer(client, R.id.client_drawer_layout, R.id.client_nav_view, R.id.password_change);
        // The old password guess does not match, so the change is refused with a toast.
        type(client.getWindow().getDecorView(), R.id.edtOldPassword, "guess");
        type(client.getWindow().getDecorView(), R.id.edtNewPassword, "fresh22");
        client.findViewById(R.id.btnUpdatePass).performClick();
        assertEquals("Old Password does not match", toast());

        drawer(client, R.id.client_drawer_layout, R.id.client_nav_view, R.id.delivery_proof);
        // A five-digit number is refused on the field itself through its error text, not by toast.
        type(client.getWindow().getDecorView(), R.id.edtDelPrf, "72000");
        client.findViewById(R.id.btnDelPrf).performClick();
        assertEquals("Enter valid Document No.", ((EditText) client.findViewById(R.id.edtDelPrf)).getError());

        // This booking is owned by party 804, not the signed-in party. The number has full length
        // and exists, so the refusal comes from ownership.
        sql("INSERT INTO centers (center_id, name) VALUES (72, 'UNA')");
        sql("INSERT INTO parties (account_id, name) VALUES (804, 'SOMEONE ELSE')");
        sql("INSERT INTO bookings (awb_no, booked_at, from_center_id, to_center_id, account_id) VALUES ('720000000031', CURRENT_TIMESTAMP, 72, 72, 804)");
        type(client.getWindow().getDecorView(), R.id.edtDelPrf, "720000000031");
        client.findViewById(R.id.btnDelPrf).performClick();
        // The result label fills later, so the test waits for any text before comparing it.
        waitFor(() -> text(client.getWindow().getDecorView(), R.id.lblDelPrfResult).length() > 0);
        assertEquals("Document No. 720000000031 not found in your account.", text(client.getWindow().getDecorView(), R.id.lblDelPrfResult));
    }
}
