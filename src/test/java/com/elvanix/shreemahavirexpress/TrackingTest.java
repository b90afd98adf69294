/*
 * Robolectric tests of the tracking screen. Most tests put rows into the database with sql, start
 * MainActivity, type an AWB number into HomeAWBNo and click HomeBtnTracking, then poll until
 * statusvalue has text before checking the screen. The first test checks that booking, tracking
 * and delivery rows come back as formatted header fields and table rows. Others cover an unknown
 * number, a too-short number refused with a field error, the notification dialog opening, the
 * token service logging its token, and a rotation while a lookup is in progress.
 */
package com.elvanix.shreemahavirexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class TrackingTest extends ServiceTest {

    /**
     * Returns right after the click. The result is filled in later, which is why each caller
     * either polls statusvalue with waitFor or calls idle before asserting.
     */
    private Activity track(String awb) throws Exception {
        Activity main = Robolectric.setupActivity(MainActivity.class);
        idle();
        type(main.getWindow().getDecorView(), R.id.HomeAWBNo, awb);
        main.findViewById(R.id.HomeBtnTracking).performClick();
        return main;
    }

    /**
     * Both casts assume the row is a TableRow and the cell is a TextView. Any other view there
     * throws ClassCastException instead of failing an assertion.
     */
    private static String cell(TableLayout table, int row, int column) {
        return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
    }

    @Test
    public void insertedAwbShowsBookingTrackingAndDelivery() throws Exception {
        sql("INSERT INTO centers (center_id, name) VALUES (10, 'VAPI'), (11, 'PUNE')");
        sql("INSERT INTO bookings (awb_no, booked_at, from_center_id, to_center_id, consignee, status)"
                + " VALUES ('700000000001', TIMESTAMP '2026-11-02 09:05:00', 10, 11, 'MEERA JOSHI', 'DELIVERED')");
        sql("INSERT INTO tracking (awb_no, job, route, event_at) VALUES ('700000000001', 'BOOKED', 'VAPI', TIMESTAMP '2026-11-02 09:05:00'),"
                + " ('700000000001', 'IN TRANSIT', 'VAPI-PUNE', TIMESTAMP '2026-11-03 20:40:00')");
        sql("INSERT INTO drs (drs_id, drs_date, center_id, delivery_boy) VALUES (77, DATE '2026-11-04', 11, 'AJAY')");
        sql("INSERT INTO drs_items (drs_id, awb_no, delivered_at, receiver, status) VALUES (77, '700000000001', TIMESTAMP '2026-11-04 12:10:00', 'MEERA', 'DELIVERED')");

        Activity main = track("700000000001");
        // Reading the fields before statusvalue has text would see an empty screen, so the test
        // polls for both the view and its text.
        waitFor(() -> main.findViewById(R.id.statusvalue) != null && text(main.getWindow().getDecorView(), R.id.statusvalue).length() > 0);
        ViewGroup root = (ViewGroup) main.getWindow().getDecorView();
        assertEquals("AWB TRACKING", MainActivity.toolbar.getTitle());
        assertEquals("700000000001", text(root, R.id.awbnovalue));
        assertEquals("VAPI", text(root, R.id.awbFromCenter));
        assertEquals("PUNE", text(root, R.id.awbToCenter));
        // The inserted booked_at of 2026-11-02 09:05:00 must come back in dd/MM/yyyy HH:mm form,
        // which gives 02/11/2026 09:05.
        assertEquals("02/11/2026 09:05", text(root, R.id.awbDateTime));
        assertEquals("MEERA JOSHI", text(root, R.id.awbConsignee));
        assertEquals("DELIVERED", text(root, R.id.statusvalue));

        TableLayout history = main.findViewById(R.id.tblLayout);
        // The table has a header row plus the two inserted tracking events, so the later IN
        // TRANSIT event lands at index 2.
        assertEquals(3, history.getChildCount());
        assertEquals("IN TRANSIT", cell(history, 2, 0));
        assertEquals("03/11/2026", cell(history, 2, 1));
        assertEquals("VAPI-PUNE", cell(history, 2, 2));
        assertEquals("20:40", cell(history, 2, 3));

        TableLayout delivery = main.findViewById(R.id.tblDeliveryLayout);
        assertEquals(2, delivery.getChildCount());
        // Date and time of the delivery share one cell, split by a line break. For example,
        // 2026-11-04 12:10:00 becomes 04/11/2026, a newline, then 12:10.
        assertEquals("04/11/2026\n12:10", cell(delivery, 1, 0));
        assertEquals("PUNE", cell(delivery, 1, 1));
        assertEquals("MEERA", cell(delivery, 1, 2));
    }

    @Test
    public void unknownAwbShowsNoRecord() throws Exception {
        Activity main = track("799999999999");
        waitFor(() -> main.findViewById(R.id.statusvalue) != null && text(main.getWindow().getDecorView(), R.id.statusvalue).length() > 0);
        assertEquals("No Record Found", text(main.getWindow().getDecorView(), R.id.statusvalue));
        // With no booking, the history table gets no rows at all, not even a header.
        assertEquals(0, ((TableLayout) main.findViewById(R.id.tblLayout)).getChildCount());
    }

    @Test
    public void shortAwbIsRefused() throws Exception {
        Activity main = track("12345");
        idle();
        EditText awb = main.findViewById(R.id.HomeAWBNo);
        // A 5-digit number gets this error on the field. The toolbar keeps the home title instead
        // of switching to AWB TRACKING, so no tracking screen opened.
        assertEquals("Enter Valid AWB No.", awb.getError());
        assertEquals("Shree Mahavir Courier", MainActivity.toolbar.getTitle());
    }

    @Test
    public void notificationDialogOpensWithItsLayout() {
        Activity dialog = Robolectric.setupActivity(DialogDispNotification.class);
        // One child under android.R.id.content shows that the dialog activity set its layout.
        assertEquals(1, ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void startingTokenServiceLogsTheToken() {
        // Clearing first means get(0) below is the first line logged by this service start rather
        // than a leftover from an earlier test.
        ShadowLog.clear();
        Robolectric.buildService(ServiceTokenGenerate.class, new Intent()).create().startCommand(0, 1);
        // get(0) throws if nothing was logged under the tag, so a missing log line fails the test
        // instead of being skipped.
        assertTrue(ShadowLog.getLogsForTag("TokenGenerateService").get(0).msg.startsWith("Refreshed token: "));
        assertNotNull(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken());
    }

    @Test
    public void rotatingWhileTrackingClosesTheOldDialog() throws Exception {
        Activity main = Robolectric.setupActivity(MainActivity.class);
        idle();
        // The action passed in types a number for which no booking was inserted and clicks Track.
        rotateClosesTheDialog(main, () -> {
            type(main.getWindow().getDecorView(), R.id.HomeAWBNo, "799999999998");
            main.findViewById(R.id.HomeBtnTracking).performClick();
        });
    }
}
