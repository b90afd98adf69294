/*
 * Drives the drawer screens of MainActivity that need no sign-in: center search with its detail,
 * pickup request and complaint. Each test seeds the service's tables with sql(), opens a screen
 * through open(), fills fields and checks the widgets, toasts and stored rows. Replies come back
 * asynchronously, so the checks wait through waitFor or answered(). The later tests hide a table
 * to get replies with no rows, and recreate the activity while a call is held back to check that
 * its dialog closes and its reply is dropped without a crash.
 */
package com.elvanix.shreemahavirexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.Robolectric;

public class PublicScreensTest extends ServiceTest {

    /**
     * Every call builds a new MainActivity, so a test that calls it twice works on two separate
     * activities.
     */
    private Activity open(int itemId) {
        Activity main = Robolectric.setupActivity(MainActivity.class);
        idle();
        drawer(main, R.id.drawer_layout, R.id.nav_view, itemId);
        return main;
    }

    private int count(String sql) throws Exception {
        return Integer.parseInt(value(sql));
    }

    /**
     * Cells are joined by single spaces and the result is trimmed, so a blank cell in the middle
     * leaves a double space: "Name", "", "X" gives "Name  X".
     */
    private static String rowText(TableLayout table, int row) {
        TableRow tr = (TableRow) table.getChildAt(row);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tr.getChildCount(); i++) out.append(((TextView) tr.getChildAt(i)).getText()).append(' ');
        return out.toString().trim();
    }

    @Test
    public void searchedCenterOpensItsDetailWithItsHub() throws Exception {
        // Builds three levels: hub 20, center 21 under hub 20, and point 22 under hub 20 with
        // center 21 as its parent. The lowercase search "road" is expected to match only center
        // 21.
        sql("INSERT INTO centers (center_id, name, kind, franchisee, city, phone) VALUES (20, 'NASIK HUB', 1, 'Godavari Links', 'Nasik', '0253-111')");
        sql("INSERT INTO centers (center_id, name, kind, ro_id, franchisee, city, pin_code, phone, email)"
                + " VALUES (21, 'NASIK ROAD', 2, 20, 'Road Couriers', 'Nasik', '422101', '0253-222', 'road@example.com')");
        sql("INSERT INTO centers (center_id, name, kind, ro_id, parent_id, city) VALUES (22, 'DEOLALI POINT', 3, 20, 21, 'Deolali')");
        Activity main = open(R.id.network);
        type(main.getWindow().getDecorView(), R.id.edtSearch, "road");
        main.findViewById(R.id.btnSearch).performClick();
        ListView list = main.findViewById(R.id.lstCenter);
        // The search reply arrives asynchronously, so the wait is for an adapter that already has
        // rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());

        // The row view is built from the adapter, because no layout pass has to place it in the
        // list before the click.
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        idle();
        // toolbar is a static field of MainActivity, read here without going through the activity.
        assertEquals("Network Detail", MainActivity.toolbar.getTitle());
        TableLayout top = main.findViewById(R.id.tblTop);
        waitFor(() -> top.getChildCount() > 0);
        assertEquals("Center Detail", rowText(top, 0));
        String detail = "";
        // Row 0 is the header, so the detail text is taken from row 1 on, one line per row.
        for (int i = 1; i < top.getChildCount(); i++) detail += rowText(top, i) + "\n";
        assertTrue(detail, detail.contains("NASIK ROAD") && detail.contains("Road Couriers") && detail.contains("422101")
                && detail.contains("0253-222") && detail.contains("road@example.com"));
        // Row 1 of tblSpTop lists the point whose parent is center 21.
        assertTrue(rowText(main.findViewById(R.id.tblSpTop), 1).contains("DEOLALI POINT"));
        TableLayout middle = main.findViewById(R.id.tblMiddle);
        // The hub is found through center 21's ro_id, 20.
        assertEquals("Related Hub", rowText(middle, 0));
        assertTrue(rowText(middle, 1).contains("NASIK HUB"));
    }

    @Test
    public void searchOfFewerThanThreeCharactersIsRefused() {
        Activity main = open(R.id.network);
        type(main.getWindow().getDecorView(), R.id.edtSearch, "ro");
        // With two characters the field's error is checked straight after the click, so this
        // refusal happens on the click itself.
        main.findViewById(R.id.btnSearch).performClick();
        assertEquals("Enter atleast 3 characters to search.", ((EditText) main.findViewById(R.id.edtSearch)).getError());
    }

    @Test
    public void pickupRequestOffersEveryCenterAndIsStored() throws Exception {
        sql("INSERT INTO centers (center_id, name) VALUES (30, 'ANAND'), (31, 'BHARUCH')");
        Activity main = open(R.id.pickup_request);
        AutoCompleteTextView location = main.findViewById(R.id.picklocation);
        waitFor(() -> location.getAdapter() != null);
        // Both seeded centers appear, so the count equals the number of rows in centers.
        assertEquals(2, location.getAdapter().getCount());
        assertEquals("BHARUCH", location.getAdapter().getItem(1));

        View root = main.getWindow().getDecorView();
        type(root, R.id.pickyourname, "Kiran");
        type(root, R.id.pickphone, "9811111111");
        type(root, R.id.pickgoods, "Books");
        type(root, R.id.pickweight, "2");
        type(root, R.id.pickaddress, "5 Station Road");
        type(root, R.id.picklocation, "BHARUCH");
        main.findViewById(R.id.btnSendInquiry).performClick();
        // Any toast ends the wait; only the prefix of the reference message is checked, not its
        // number.
        waitFor(() -> toast() != null);
        assertTrue(toast(), toast().startsWith("Pickup request registered. Ref No. "));
        assertEquals(1, count("SELECT COUNT(*) FROM pickup_requests WHERE name = 'Kiran' AND center = 'BHARUCH' AND weight = '2'"));
    }

    @Test
    public void complaintIsRegisteredForUndeliveredAwbOnly() throws Exception {
        sql("INSERT INTO centers (center_id, name) VALUES (40, 'VADODARA')");
        // Only the first AWB has a booking; the second has none and must be refused.
        sql("INSERT INTO bookings (awb_no, booked_at, from_center_id, to_center_id, status) VALUES ('710000000001', CURRENT_TIMESTAMP, 40, 40, 'IN TRANSIT')");
        Activity main = open(R.id.complaint);
        View root = main.getWindow().getDecorView();
        String[] awbs = {"710000000001", "719999999999"};
        // All four fields are retyped on each pass, so the second submission differs from the
        // first only in its AWB.
        for (String awb : awbs) {
            type(root, R.id.cmpyourname, "Nisha");
            type(root, R.id.cmpphone, "9822222222");
            type(root, R.id.cmpawbno, awb);
            type(root, R.id.cmpmessage, "Not received yet");
            main.findViewById(R.id.btnSendMessage).performClick();
            // The expected text depends on the pass, so the first toast, which lacks "not found",
            // cannot end the second wait.
            waitFor(() -> toast() != null && toast().contains(awb.equals(awbs[0]) ? "Complaint registered" : "not found"));
        }
        assertEquals(1, count("SELECT COUNT(*) FROM complaints WHERE awb_no = '710000000001' AND message = 'Not received yet'"));
        // A single row in total shows that the refused AWB stored nothing.
        assertEquals(1, count("SELECT COUNT(*) FROM complaints"));
    }

    @Test
    public void blankFieldsAreRefusedWithTheFormToast() throws Exception {
        // Gives the pickup screen a center, so its location list gets an adapter to wait for.
        sql("INSERT INTO centers (center_id, name) VALUES (50, 'ANKLESHWAR')");
        Activity main = open(R.id.complaint);
        type(main.getWindow().getDecorView(), R.id.cmpyourname, "Nisha");
        // With only the name filled, the complaint form shows the same nwErrorPickup string as the
        // pickup form.
        main.findViewById(R.id.btnSendMessage).performClick();
        assertEquals(main.getString(R.string.nwErrorPickup), toast());

        drawer(main, R.id.drawer_layout, R.id.nav_view, R.id.pickup_request);
        AutoCompleteTextView location = main.findViewById(R.id.picklocation);
        waitFor(() -> location.getAdapter() != null);
        type(main.getWindow().getDecorView(), R.id.pickyourname, "Kiran");
        main.findViewById(R.id.btnSendInquiry).performClick();
        assertEquals(main.getString(R.string.nwErrorPickup), toast());
    }

    @Test
    public void listsFromRepliesWithNoRowsAreEmpty() throws Exception {
        sql("INSERT INTO centers (center_id, name, city) VALUES (60, 'SURAT ROAD', 'Surat')");
        Activity main = open(R.id.network);
        type(main.getWindow().getDecorView(), R.id.edtSearch, "road");
        main.findViewById(R.id.btnSearch).performClick();
        ListView list = main.findViewById(R.id.lstCenter);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Renaming the table makes the service's read fail, so the second search must empty the
        // list.
        hide("centers");
        main.findViewById(R.id.btnSearch).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);

        // centers stays hidden, so the pickup location list also comes back empty once answered()
        // sees the progress dialog close.
        drawer(main, R.id.drawer_layout, R.id.nav_view, R.id.pickup_request);
        answered();
        assertEquals(0, ((AutoCompleteTextView) main.findViewById(R.id.picklocation)).getAdapter().getCount());
    }

    @Test
    public void rotatingWhileANetworkCallRunsClosesTheOldDialog() throws Exception {
        sql("INSERT INTO centers (center_id, name) VALUES (61, 'ROAD POINT')");
        Activity search = open(R.id.network);
        // The first rotation interrupts the search call itself.
        rotateClosesTheDialog(search, () -> {
            type(search.getWindow().getDecorView(), R.id.edtSearch, "road");
            search.findViewById(R.id.btnSearch).performClick();
        });
        // A second, fresh activity is used because the first was recreated; its search completes,
        // and the rotation is made during the detail call that the row click starts.
        Activity detail = open(R.id.network);
        type(detail.getWindow().getDecorView(), R.id.edtSearch, "road");
        detail.findViewById(R.id.btnSearch).performClick();
        ListView list = detail.findViewById(R.id.lstCenter);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        rotateClosesTheDialog(detail, () -> list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0));
    }

    @Test
    public void leavingTheComplaintWhileItIsSentDropsItsReply() throws Exception {
        sql("INSERT INTO centers (center_id, name) VALUES (41, 'SURAT')");
        sql("INSERT INTO bookings (awb_no, booked_at, from_center_id, to_center_id) VALUES ('710000000002', CURRENT_TIMESTAMP, 41, 41)");
        Activity main = open(R.id.complaint);
        View root = main.getWindow().getDecorView();
        type(root, R.id.cmpyourname, "Nisha");
        type(root, R.id.cmpphone, "9822222222");
        type(root, R.id.cmpawbno, "710000000002");
        type(root, R.id.cmpmessage, "Late");
        // The activity is recreated while the complaint is being sent, and the reply reaches a
        // screen that is gone; the row must still be stored.
        rotateWhileLoading(main, () -> main.findViewById(R.id.btnSendMessage).performClick());
        assertEquals(1, count("SELECT COUNT(*) FROM complaints WHERE awb_no = '710000000002'"));
    }
}
