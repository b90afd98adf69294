/*
 * Drives the delivery-boy screens end to end against the test service: signing in online and
 * offline, capturing a drawn signature, uploading pending signatures and opening the uploaded one
 * as proof. The private helpers share one sequence: loginScreen opens the login drawer item,
 * signIn types and submits credentials and returns whatever activity was started, and
 * openSignature plus sign capture a signature through the DigitalSign activity. offline replaces
 * every reported network with a disconnected one, so each offline step has to run after the online
 * steps it relies on.
 */
package com.elvanix.shreemahavirexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.sql.ResultSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class DeliveryBoyTest extends ServiceTest {

    /**
     * Picks the drawer item, then takes the Intent it started and builds the DigitalSign activity
     * from that same Intent, so the screen gets the extras the app put there.
     */
    private DigitalSign openSignature(DboyIndex dboy) {
        drawer(dboy, R.id.dboy_drawer_layout, R.id.dboy_nav_view, R.id.digital_sign);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DigitalSign.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(DigitalSign.class, started).setup().get();
    }

    /**
     * The name and mobile may be empty; the test relies on the screen to accept or refuse what it
     * is given.
     */
    private static void sign(DigitalSign screen, String awb, String name, String mobile) {
        ((EditText) screen.findViewById(R.id.edtSignDocNo)).setText(awb);
        ((EditText) screen.findViewById(R.id.edtSignName)).setText(name);
        ((EditText) screen.findViewById(R.id.edtSignMobile)).setText(mobile);
        // Down, move and up on the pad's first child trace one stroke from (10,10) through (60,40)
        // to (90,30), so the saved image is not blank.
        View pad = ((ViewGroup) screen.findViewById(R.id.layoutSignPad)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 90, 30, 0));
        screen.findViewById(R.id.btnSignSave).performClick();
    }

    /**
     * Returns the next started activity, or null when the attempt ended in a toast or cleared
     * fields without opening a screen.
     */
    private Intent signIn(Activity main, String user, String password) throws Exception {
        View root = main.getWindow().getDecorView();
        type(root, R.id.edtLoginUserName, user);
        type(root, R.id.edtLoginPassword, password);
        // The toast is reset first, so toast() and the wait below react only to this attempt's
        // answer and not to an earlier one.
        ShadowToast.reset();
        main.findViewById(R.id.btnSignIn).performClick();
        // Any of three outcomes ends the wait: the user-name field emptied, an activity started,
        // or a toast shown.
        waitFor(() -> text(root, R.id.edtLoginUserName).isEmpty() || shadowOf(main).peekNextStartedActivity() != null || toast() != null);
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private Activity loginScreen() {
        Activity main = Robolectric.setupActivity(MainActivity.class);
        idle();
        drawer(main, R.id.drawer_layout, R.id.nav_view, R.id.login);
        return main;
    }

    /**
     * Each network type gets a DISCONNECTED state, so the app's connectivity check sees no network
     * at all.
     */
    private static void offline() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : network.getAllNetworkInfo()) {
            shadowOf(network).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
    }

    @Test
    public void drawnSignatureIsUploadedAndShownAsTheProof() throws Exception {
        // The booking is created already OUT FOR DELIVERY at the signer's own center 130.
        sql("INSERT INTO centers (center_id, name) VALUES (130, 'GANDHIDHAM')");
        sql("INSERT INTO bookings (awb_no, booked_at, from_center_id, to_center_id, status) VALUES ('740000000001', CURRENT_TIMESTAMP, 130, 130, 'OUT FOR DELIVERY')");
        // The fifth argument, 7, is what later appears as the signature's reference column.
        DboyIndex dboy = signedIn(DboyIndex.class, "Delivery Boy", 131, 130, 7, "11111");

        DigitalSign screen = openSignature(dboy);
        // A first save with empty name and mobile comes before the real one; the assertions below
        // only check the complete second save.
        sign(screen, "740000000001", "", "");
        sign(screen, "740000000001", "NAVIN", "9822000001");
        assertEquals("Digital Signature Saved...", toast());
        // The drawn signature is stored locally as <awb>.png under AppCommon.imgPath until it is
        // uploaded.
        File image = new File(AppCommon.imgPath, "740000000001.png");
        assertTrue(image.exists());

        drawer(dboy, R.id.dboy_drawer_layout, R.id.dboy_nav_view, R.id.upload_digital_sign);
        View root = dboy.getWindow().getDecorView();
        assertEquals("Pending Digital Signature - 1", text(root, R.id.lblPendingDigSign));
        dboy.findViewById(R.id.btnPendingUploadAll).performClick();
        // The label counts down to " - 0" once every pending signature is sent, and the local PNG
        // is removed afterwards.
        waitFor(() -> text(root, R.id.lblPendingDigSign).endsWith(" - 0"));
        assertFalse(image.exists());
        // The uploaded row keeps the signer's center (130), the reference passed at sign-in (7)
        // and the typed receiver and mobile.
        try (ResultSet rs = service.connection().createStatement().executeQuery(
                "SELECT center_id, reference, receiver, mobile FROM signatures WHERE awb_no = '740000000001'")) {
            assertTrue(rs.next());
            assertEquals(130, rs.getInt(1));
            assertEquals(7, rs.getInt(2));
            assertEquals("NAVIN", rs.getString(3));
            assertEquals("9822000001", rs.getString(4));
        }

        drawer(dboy, R.id.dboy_drawer_layout, R.id.dboy_nav_view, R.id.dboy_home);
        type(root, R.id.DboyHomeAWBNo, "740000000001");
        dboy.findViewById(R.id.DboyHomeBtnTracking).performClick();
        waitFor(() -> dboy.findViewById(R.id.AwbDigSign) != null && dboy.findViewById(R.id.AwbDigSign).getVisibility() == View.VISIBLE);
        // The typed field left with its screen, so nothing has focus when the proof opens and searches.
        shadowOf(dboy).setCurrentFocus(null);
        // With a signature on record the tracking result shows AwbDigSign, and clicking it loads
        // the image into lltmp.
        dboy.findViewById(R.id.AwbDigSign).performClick();
        idle();
        waitFor(() -> dboy.findViewById(R.id.lltmp) != null && ((LinearLayout) dboy.findViewById(R.id.lltmp)).getChildCount() > 0);
        TouchImageView proof = (TouchImageView) ((LinearLayout) dboy.findViewById(R.id.lltmp)).getChildAt(0);
        // A width above 1 shows a real decoded bitmap reached the TouchImageView.
        assertTrue(((BitmapDrawable) proof.getDrawable()).getBitmap().getWidth() > 1);
        assertEquals("Delivery Proof", DboyIndex.toolbar.getTitle());
    }

    @Test
    public void storedDeliveryBoySignsInOffline() throws Exception {
        // No delivery reasons are set up, so the reply's reason list is empty.
        sql("INSERT INTO centers (center_id, name) VALUES (132, 'ANJAR')");
        // The first sign-in is online, which lets the app keep these credentials on the device for
        // the offline attempts.
        sql("INSERT INTO users (entry_id, login_id, password, designation, center_id) VALUES (133, 'kanu', 'Pass9', 'Delivery Boy', 132)");
        Activity main = loginScreen();
        assertEquals(DboyIndex.class.getName(), signIn(main, "kanu", "Pass9").getComponent().getClassName());

        offline();
        AppCommon session = (AppCommon) main.getApplicationContext();
        // The entry id is zeroed, so the later check for 133 proves the offline sign-in restored
        // it from the stored user.
        session.setIntEntryId(0);
        // The user name may differ in case; the password may not.
        assertNull(signIn(main, "KANU", "pass9"));
        assertEquals("Enter Valid Login Detail", toast());
        Intent started = signIn(main, "KANU", "Pass9");
        assertEquals(DboyIndex.class.getName(), started.getComponent().getClassName());
        assertEquals(Integer.valueOf(133), session.getIntEntryId());
        assertEquals("Delivery Boy", session.getStrDesignation());
    }

    @Test
    public void deliveryBoyRefusals() throws Exception {
        Activity main = loginScreen();
        sql("INSERT INTO centers (center_id, name) VALUES (134, 'BHACHAU')");
        sql("INSERT INTO delivery_reasons VALUES (1, 'Door locked')");
        sql("INSERT INTO users (entry_id, login_id, password, designation, center_id) VALUES (135, 'mehul', 'm1', 'Delivery Boy', 134),"
                + " (136, 'vijay', 'v1', 'Delivery Boy', 134)");
        // Both users belong to center 134; mehul signs in first and so holds this device.
        signIn(main, "mehul", "m1");
        assertNull(signIn(main, "vijay", "v1"));
        // The first sign-in's worker may clear the fields after its activity started; wait for this one's answer.
        waitFor(() -> "This device registered by another delivery boy...".equals(toast()));

        offline();
        // Offline, a wrong password for the stored user is refused with the login-detail toast.
        assertNull(signIn(main, "mehul", "wrong"));
        assertEquals("Enter Valid Login Detail", toast());
        // With the stored user deleted there is nothing to check against offline, so the correct
        // password now gets the network error.
        new DbHelper(main).delete_User_Detail();
        assertNull(signIn(main, "mehul", "m1"));
        assertEquals(main.getString(R.string.nwErrorName), toast());

        DboyIndex dboy = signedIn(DboyIndex.class, "Delivery Boy", 135, 134, 0, "11111");
        DigitalSign screen = openSignature(dboy);
        // "74000" is too short to be an AWB, so the field shows an error and nothing joins the
        // pending signatures, leaving the count at 0.
        sign(screen, "74000", "A", "1");
        assertEquals("Enter Valid AWB No.", ((EditText) screen.findViewById(R.id.edtSignDocNo)).getError());
        assertEquals(0, new DbHelper(dboy).getDigSignCount());
    }

    @Test
    public void leavingTheUploadWhileItRunsDropsItsReply() throws Exception {
        sql("INSERT INTO centers (center_id, name) VALUES (137, 'RAPAR')");
        // No status is given here, so this booking does not depend on a delivery status to be
        // signed and queued.
        sql("INSERT INTO bookings (awb_no, booked_at, from_center_id, to_center_id) VALUES ('740000000002', CURRENT_TIMESTAMP, 137, 137)");
        DboyIndex dboy = signedIn(DboyIndex.class, "Delivery Boy", 138, 137, 7, "11111");
        sign(openSignature(dboy), "740000000002", "LALJI", "9822000002");
        drawer(dboy, R.id.dboy_drawer_layout, R.id.dboy_nav_view, R.id.upload_digital_sign);
        // The upload is started and the activity is rotated while it runs; the test name states
        // the expectation that its reply is dropped.
        rotateWhileLoading(dboy, () -> dboy.findViewById(R.id.btnPendingUploadAll).performClick());
    }
}
