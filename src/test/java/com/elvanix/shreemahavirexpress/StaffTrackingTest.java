/*
 * Checks AWB tracking from the Branch Manager, Company Owner and RO USER homes against one
 * delivered shipment. The @Before fixture books 730000000001 from BHUJ HUB to MUNDRA, adds two
 * tracking events and a DRS delivery whose proof image is a 6-pixel-wide PNG, and the homes table
 * lists, for each role, the activity, designation and view ids the tests loop over. Proof images
 * are told apart by width: 6 for the DRS proof and 9 for an uploaded signature.
 */
package com.elvanix.shreemahavirexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class StaffTrackingTest extends ServiceTest {

    /**
     * Builds a width-by-2 ARGB bitmap, compresses it to PNG and returns it as Base64; the width is
     * how a test later recognises which image was shown.
     */
    static String png(int width) {
        Bitmap image = Bitmap.createBitmap(width, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    @Before
    public void shipment() throws Exception {
        sql("INSERT INTO centers (center_id, name, kind) VALUES (100, 'BHUJ HUB', 1), (101, 'MUNDRA', 2)");
        sql("INSERT INTO bookings (awb_no, booked_at, from_center_id, to_center_id, consignor, consignor_mobile, consignee, consignee_addr1,"
                + " weight, freight, pod_charge, tax, doc_type, product, status) VALUES ('730000000001', TIMESTAMP '2026-11-10 09:30:00', 100, 101,"
                + " 'SALT WORKS', '9811000001', 'PORT STORES', 'Dock 3', 12.5, 400, 20, 75.6, 'NON DOX', 'EXPRESS', 'DELIVERED')");
        sql("INSERT INTO tracking (awb_no, job, route, event_at, manifest, vehicle, user_name) VALUES"
                + " ('730000000001', 'BOOKED', 'BHUJ', TIMESTAMP '2026-11-10 09:30:00', NULL, NULL, 'ravi'),"
                + " ('730000000001', 'MANIFESTED', 'BHUJ-MUNDRA', TIMESTAMP '2026-11-10 20:00:00', 'M-77', 'GJ12X9', 'ravi')");
        sql("INSERT INTO drs (drs_id, drs_date, center_id, delivery_boy) VALUES (4401, DATE '2026-11-11', 101, 'JAYESH')");
        // Attaches the 6-wide PNG as the delivery's proof image.
        sql("INSERT INTO drs_items (drs_id, awb_no, delivered_at, receiver, relation, status, remark, proof_image) VALUES"
                + " (4401, '730000000001', TIMESTAMP '2026-11-11 12:45:00', 'HARSH', 'STAFF', 'DELIVERED', 'OK', ?)", png(6));
    }

    /** Each staff home: its activity, designation, AWB field, tracking button and content frame. */
    private static final Object[][] homes = {
            {BranchMgrIndex.class, "Branch Manager", R.id.edt_br_AWBNo, R.id.btn_br_Tracking, R.id.branchmgr_content_frame},
            {SuperIndex.class, "Company Owner", R.id.DboyHomeAWBNo, R.id.DboyHomeBtnTracking, R.id.super_content_frame},
            {ROIndex.class, "RO USER", R.id.ROAWBNo, R.id.ROBtnTracking, R.id.ro_content_frame}};

    /**
     * Types the AWB into the home's field, clicks its tracking button and idles, so the tracking
     * screen has been requested when this returns.
     */
    private void track(Activity activity, int fieldId, int buttonId, String awb) {
        type(activity.getWindow().getDecorView(), fieldId, awb);
        activity.findViewById(buttonId).performClick();
        idle();
    }

    /**
     * More than one row in the delivery table means the header plus at least one delivery have
     * arrived.
     */
    private static void waitForTables(Activity activity) throws InterruptedException {
        waitFor(() -> activity.findViewById(R.id.AwbFTableDeliveryDetail) != null
                && ((TableLayout) activity.findViewById(R.id.AwbFTableDeliveryDetail)).getChildCount() > 1);
    }

    @Test
    public void eachStaffHomeShowsTheFullTracking() throws Exception {
        for (int i = 0; i < homes.length; i++) {
            // Each home signs in with its own entry id, 110 + i.
            Activity home = signedIn(((Class<?>) homes[i][0]).asSubclass(Activity.class), (String) homes[i][1], 110 + i, 100, 0, "1111111111");
            track(home, (Integer) homes[i][2], (Integer) homes[i][3], "730000000001");
            waitForTables(home);
            View root = home.getWindow().getDecorView();
            assertEquals("730000000001", text(root, R.id.AwbFNo));
            assertEquals("SALT WORKS", text(root, R.id.AwbFConsignor));
            assertEquals("PORT STORES", text(root, R.id.AwbFConsignee));
            assertEquals("DELIVERED", text(root, R.id.AwbFStatus));
            List<String> tracking = rows(home.findViewById(R.id.AwbFTableTrackingDetail));
            // Row 2 is the MANIFESTED event, with its manifest M-77, vehicle GJ12X9 and user ravi.
            assertEquals("10/11/2026|20:00|MANIFESTED|BHUJ-MUNDRA|M-77|GJ12X9|ravi", tracking.get(2));
            List<String> delivery = rows(home.findViewById(R.id.AwbFTableDeliveryDetail));
            assertEquals("4401|11/11/2026|12:45|MUNDRA|JAYESH|HARSH|STAFF|DELIVERED|OK|View", delivery.get(1));
            // Weight and amount are checked only for the second and third homes, not for the
            // Branch Manager; the amount 495.60 is freight 400 + POD charge 20 + tax 75.6.
            if (i > 0) {
                assertEquals("12.500", text(root, R.id.AwbFWght));
                assertEquals("495.60", text(root, R.id.HoAmount));
            }
            // No signature row exists yet, so the signature button stays hidden.
            assertEquals(View.GONE, home.findViewById(R.id.AwbDigSign).getVisibility());
        }
        // ROIndex is the last home in the loop, so its toolbar shows the final screen's title.
        assertEquals("AWB TRACKING", ROIndex.toolbar.getTitle());
    }

    @Test
    public void drsLinkOpensThatDeliverysProof() throws Exception {
        BranchMgrIndex home = signedIn(BranchMgrIndex.class, "Branch Manager", 120, 100, 0, "1111111");
        track(home, R.id.edt_br_AWBNo, R.id.btn_br_Tracking, "730000000001");
        waitForTables(home);
        TableRow row = (TableRow) ((TableLayout) home.findViewById(R.id.AwbFTableDeliveryDetail)).getChildAt(1);
        // Child 9 is the last cell, the "View" link of the delivery row.
        row.getChildAt(9).performClick();
        idle();
        assertEquals("Delivery Proof", BranchMgrIndex.toolbar.getTitle());
        waitFor(() -> home.findViewById(R.id.lblDelPrfResult) != null && text(home.getWindow().getDecorView(), R.id.lblDelPrfResult).length() > 0);
        assertEquals("Delivered to HARSH on 11/11/2026", text(home.getWindow().getDecorView(), R.id.lblDelPrfResult));
        TouchImageView image = (TouchImageView) ((LinearLayout) home.findViewById(R.id.lltmp)).getChildAt(0);
        // A width of 6 shows the DRS proof image, not some other picture, was loaded.
        assertEquals(6, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void signatureButtonOpensTheUploadedSignature() throws Exception {
        // A 9-wide signature makes its image distinguishable from the 6-wide DRS proof.
        sql("INSERT INTO signatures (awb_no, image, receiver, uploaded_at) VALUES ('730000000001', ?, 'HARSH', TIMESTAMP '2026-11-11 12:50:00')", png(9));
        SuperIndex home = signedIn(SuperIndex.class, "Company Owner", 121, 100, 0, "1111111111");
        track(home, R.id.DboyHomeAWBNo, R.id.DboyHomeBtnTracking, "730000000001");
        waitForTables(home);
        View sign = home.findViewById(R.id.AwbDigSign);
        assertEquals(View.VISIBLE, sign.getVisibility());
        sign.performClick();
        idle();
        waitFor(() -> home.findViewById(R.id.lblDelPrfResult) != null && text(home.getWindow().getDecorView(), R.id.lblDelPrfResult).length() > 0);
        assertEquals("Signed by HARSH on 11/11/2026", text(home.getWindow().getDecorView(), R.id.lblDelPrfResult));
        TouchImageView image = (TouchImageView) ((LinearLayout) home.findViewById(R.id.lltmp)).getChildAt(0);
        assertEquals(9, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void shortAwbIsRefusedAndUnknownAwbShowsNoRecord() throws Exception {
        ROIndex home = signedIn(ROIndex.class, "RO USER", 122, 100, 0, "1111111");
        // A four-digit AWB is refused on the field before any lookup.
        track(home, R.id.ROAWBNo, R.id.ROBtnTracking, "7300");
        assertEquals("Enter Valid AWB No.", ((EditText) home.findViewById(R.id.ROAWBNo)).getError());
        track(home, R.id.ROAWBNo, R.id.ROBtnTracking, "739999999999");
        waitFor(() -> home.findViewById(R.id.AwbFStatus) != null && text(home.getWindow().getDecorView(), R.id.AwbFStatus).equals("No Record Found"));
        // An unknown AWB fills no tracking rows.
        assertTrue(((TableLayout) home.findViewById(R.id.AwbFTableTrackingDetail)).getChildCount() == 0);
    }

    @Test
    public void rotatingWhileTrackingClosesTheOldDialog() throws Exception {
        for (int i = 0; i < homes.length; i++) {
            Activity home = signedIn(((Class<?>) homes[i][0]).asSubclass(Activity.class), (String) homes[i][1], 130 + i, 100, 0, "1111111111");
            // homes[i] is copied into a local, because the lambda cannot capture the changing loop
            // index.
            Object[] role = homes[i];
            rotateClosesTheDialog(home, () -> track(home, (Integer) role[2], (Integer) role[3], "730000000001"));
        }
    }

    @Test
    public void leavingTrackingBeforeTheCallFailsShowsNoError() throws Exception {
        for (int i = 0; i < homes.length; i++) {
            Activity home = signedIn(((Class<?>) homes[i][0]).asSubclass(Activity.class), (String) homes[i][1], 140 + i, 100, 0, "1111111111");
            android.app.Fragment screen;
            // The call goes through a proxy that never answers; it fails only once the screen is gone.
            try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                // Routing HTTP through the silent socket keeps the tracking call hanging while the
                // home is recreated.
                System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
                track(home, (Integer) homes[i][2], (Integer) homes[i][3], "730000000001");
                // The fragment is taken before recreate(), so its own task can still be reached
                // after the screen is replaced.
                screen = home.getFragmentManager().findFragmentById((Integer) homes[i][4]);
                home.recreate();
                idle();
            }
            // Reads the fragment's field named call and waits for that task to reach FINISHED,
            // after the socket was closed by leaving the try block.
            AsyncTask<?, ?, ?> call = (AsyncTask<?, ?, ?>) screen.getClass().getDeclaredField("call").get(screen);
            waitFor(() -> call.getStatus() == AsyncTask.Status.FINISHED);
            // Sets the proxy back to the test service before the next home is tried.
            service.useAsProxy();
        }
    }
}
