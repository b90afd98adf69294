/*
 * Drives the head office administration screens of a signed-in SuperIndex through its navigation
 * drawer: center status, branch lock, OTP status and barcode series issue. Each test types into a
 * screen's fields and clicks its buttons. It then waits on a toast or a label, and checks the
 * result either by reading the database with value() or by reloading the form to see the saved
 * values come back. Failure paths delete the row a save depends on just before the button is
 * pressed, and expect the screen's error toast. The OTP test also signs in through MainActivity to
 * see the stored flag change the login flow.
 */
package com.elvanix.shreemahavirexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HeadOfficeAdminTest extends ServiceTest {

    /**
     * Screen signed in before each test as a Company Owner at center 300, the RO seeded below.
     */
    private SuperIndex office;

    @Before
    public void office() throws Exception {
        // Seeds zone 7, RO 300 in that zone, and branch 301 under RO 300. The branch has no
        // zone_id of its own, so its zone can only come through its RO.
        sql("INSERT INTO zones VALUES (7, 'SOUTH')");
        sql("INSERT INTO centers (center_id, name, code, kind, zone_id) VALUES (300, 'PUNE RO', 'PNQ', 1, 7)");
        sql("INSERT INTO centers (center_id, name, code, kind, ro_id, address, address1, city, state) VALUES"
                + " (301, 'KOTHRUD', 'KTD', 2, 300, '4 Paud Road', 'Near Park', 'Pune', 'Maharashtra')");
        office = signedIn(SuperIndex.class, "Company Owner", 302, 300, 0, "1111111111");
    }

    /**
     * Decor view of the whole window, the root in which the text() and type() helpers look up view
     * ids.
     */
    private View root() {
        return office.getWindow().getDecorView();
    }

    @Test
    public void centerStatusIsShownAndChanged() throws Exception {
        drawer(office, R.id.super_drawer_layout, R.id.super_nav_view, R.id.change_center_status);
        AutoCompleteTextView center = office.findViewById(R.id.edtHoCenterStatus);
        // The center list must arrive before a name is typed, so the Get that follows matches the
        // name against a loaded list.
        waitFor(() -> center.getAdapter() != null);
        type(root(), R.id.edtHoCenterStatus, "KOTHRUD");
        office.findViewById(R.id.btnHoCenterStatusGet).performClick();
        // The city label changing to Pune marks the reply as shown; the other labels are read
        // straight after it without a wait of their own.
        waitFor(() -> text(root(), R.id.lblCenterStatusCity).equals("Pune"));
        assertEquals("KOTHRUD/KTD", text(root(), R.id.lblCenterStatusName));
        assertEquals("PUNE RO", text(root(), R.id.lblCenterStatusRo));
        // SOUTH comes from zone 7 of RO 300, since branch 301 has no zone of its own.
        assertEquals("SOUTH", text(root(), R.id.lblCenterStatusZone));
        // Branch 301 was seeded without a status and loads at the first spinner position.
        assertEquals(0, ((Spinner) office.findViewById(R.id.cmbCenterStatus)).getSelectedItemPosition());

        ((Spinner) office.findViewById(R.id.cmbCenterStatus)).setSelection(1);
        office.findViewById(R.id.btnHoCenterStatusUpdate).performClick();
        waitFor(() -> "Branch Status Updated Successfully...".equals(toast()));
        // Spinner position 1 is stored in centers.status as SLEEP.
        assertEquals("SLEEP", value("SELECT status FROM centers WHERE center_id = 301"));

        // Reloading the same branch shows that the saved status is read back into the spinner,
        // rather than simply left selected on screen.
        type(root(), R.id.edtHoCenterStatus, "KOTHRUD");
        office.findViewById(R.id.btnHoCenterStatusGet).performClick();
        waitFor(() -> text(root(), R.id.lblCenterStatusCity).equals("Pune"));
        assertEquals(1, ((Spinner) office.findViewById(R.id.cmbCenterStatus)).getSelectedItemPosition());
    }

    @Test
    public void branchLockIsStoredAndReadBack() throws Exception {
        drawer(office, R.id.super_drawer_layout, R.id.super_nav_view, R.id.branchwise_lock);
        AutoCompleteTextView branch = office.findViewById(R.id.edtLockBranchName);
        waitFor(() -> branch.getAdapter() != null);
        type(root(), R.id.edtLockBranchName, "KOTHRUD");
        office.findViewById(R.id.btnHoLockGet).performClick();
        // With no center_locks row yet, the back-date field loads as 0, and that value marks the
        // end of the Get.
        waitFor(() -> text(root(), R.id.edtLockBackDateDaysEntry).equals("0"));
        ((TextView) office.findViewById(R.id.edtLockBackDateDaysEntry)).setText("3");
        ((TextView) office.findViewById(R.id.edtLockBookingWithoutDailyReport)).setText("1");
        ((TextView) office.findViewById(R.id.edtLockGenerateDRS)).setText("2");
        ((CheckBox) office.findViewById(R.id.chkLockp2)).setChecked(true);
        ((CheckBox) office.findViewById(R.id.chkLockf13)).setChecked(true);
        office.findViewById(R.id.btnHoLockApply).performClick();
        waitFor(() -> "Lock Applied Successfully...".equals(toast()));
        // The three numbers are stored joined by commas in field order (back-date days, booking
        // without daily report, generate DRS), so 3, 1 and 2 become 3,1,2.
        assertEquals("3,1,2", value("SELECT days FROM center_locks WHERE center_id = 301"));

        type(root(), R.id.edtLockBranchName, "KOTHRUD");
        office.findViewById(R.id.btnHoLockGet).performClick();
        // Waiting for 3 rather than 0 shows that the saved lock was loaded, not the empty one.
        waitFor(() -> text(root(), R.id.edtLockBackDateDaysEntry).equals("3"));
        assertEquals("2", text(root(), R.id.edtLockGenerateDRS));
        assertTrue(((CheckBox) office.findViewById(R.id.chkLockp2)).isChecked());
        // p1 stays unchecked: only the boxes that were ticked come back ticked.
        assertFalse(((CheckBox) office.findViewById(R.id.chkLockp1)).isChecked());
        assertTrue(((CheckBox) office.findViewById(R.id.chkLockf13)).isChecked());

        // The branch is closed before the next Apply: its failure does not read as the last success.
        sql("DELETE FROM center_locks WHERE center_id = 301");
        sql("DELETE FROM centers WHERE center_id = 301");
        office.findViewById(R.id.btnHoLockApply).performClick();
        waitFor(() -> "Some Error occured while Appling Branch Lock...".equals(toast()));
    }

    @Test
    public void listsThatComeBackEmptyLeaveTheScreensUsable() throws Exception {
        // Before the centers list is hidden, the user list for type position 2 loads normally,
        // with one entry.
        drawer(office, R.id.super_drawer_layout, R.id.super_nav_view, R.id.change_otp_status);
        ((Spinner) office.findViewById(R.id.cmbOtpUserType)).setSelection(2);
        Spinner users = office.findViewById(R.id.cmbOtpUserList);
        waitFor(() -> users.getAdapter() != null);
        assertEquals(1, users.getAdapter().getCount());

        // From here on, every screen's center list comes back empty.
        hide("centers");
        int[][] screens = {{R.id.branchwise_lock, R.id.edtLockBranchName, R.id.btnHoLockGet},
                {R.id.change_center_status, R.id.edtHoCenterStatus, R.id.btnHoCenterStatusGet},
                {R.id.barcode_issue, R.id.edtHoBookBrCenter, R.id.btnHoBookBrCenter}};
        for (int[] screen : screens) {
            drawer(office, R.id.super_drawer_layout, R.id.super_nav_view, screen[0]);
            answered();
            AutoCompleteTextView center = office.findViewById(screen[1]);
            center.setText("KOTHRUD");
            // Done on a name that matches no listed center clears the field, so the name is typed
            // again for Get to act on.
            center.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
            center.setText("KOTHRUD");
            office.findViewById(screen[2]).performClick();
            idle();
            // Get on the unmatched name clears the field as well, instead of loading a center.
            assertEquals("", center.getText().toString());
        }
    }

    @Test
    public void leavingAnAdministrationScreenWhileItLoadsDropsItsReply() throws Exception {
        // Each screen is opened from a fresh sign-in, and the activity is rotated while that
        // drawer item's list is still loading.
        int[] screens = {R.id.barcode_issue, R.id.change_center_status};
        for (int item : screens) {
            SuperIndex screen = signedIn(SuperIndex.class, "Company Owner", 302, 300, 0, "1111111111");
            rotateWhileLoading(screen, () -> drawer(screen, R.id.super_drawer_layout, R.id.super_nav_view, item));
        }
    }

    /** Waits until no progress dialog of the screen has shown for a while, so that no list load is still on its way. */
    private static void settle() throws InterruptedException {
        // Counts consecutive quiet rounds. Each round waits until no dialog is showing, sleeps 20
        // ms and idles. A round in which the number of shown dialogs changed resets the count, so
        // ten quiet rounds in a row are needed.
        for (int quiet = 0; quiet < 10; ) {
            waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing));
            int shown = ShadowDialog.getShownDialogs().size();
            Thread.sleep(20);
            idle();
            quiet = ShadowDialog.getShownDialogs().size() == shown ? quiet + 1 : 0;
        }
    }

    private boolean signInAsksForOtp() throws Exception {
        // A fresh MainActivity on each call; the login uses the name and password of the RO user
        // inserted by the OTP test.
        Activity main = Robolectric.setupActivity(MainActivity.class);
        idle();
        drawer(main, R.id.drawer_layout, R.id.nav_view, R.id.login);
        type(main.getWindow().getDecorView(), R.id.edtLoginUserName, "rouser");
        type(main.getWindow().getDecorView(), R.id.edtLoginPassword, "ro-pass");
        main.findViewById(R.id.btnSignIn).performClick();
        // Sign-in ends either by showing the OTP layout or by starting another activity, so the
        // wait accepts both.
        waitFor(() -> main.findViewById(R.id.layoutOTP).getVisibility() == View.VISIBLE || shadowOf(main).peekNextStartedActivity() != null);
        // Takes the started activity off the queue, so that a later call's peek does not find it.
        shadowOf(main).getNextStartedActivity();
        // True only when the OTP layout is what appeared.
        return main.findViewById(R.id.layoutOTP).getVisibility() == View.VISIBLE;
    }

    @Test
    public void otpStatusChangesWhatSignInAsks() throws Exception {
        // Adds an RO USER at center 300 with OTP off, so the first sign-in goes straight in.
        sql("INSERT INTO users (entry_id, login_id, password, designation, center_id, mobile) VALUES (303, 'rouser', 'ro-pass', 'RO USER', 300, '9800001234')");
        assertFalse(signInAsksForOtp());

        drawer(office, R.id.super_drawer_layout, R.id.super_nav_view, R.id.change_otp_status);
        ((Spinner) office.findViewById(R.id.cmbOtpUserType)).setSelection(2);
        Spinner users = office.findViewById(R.id.cmbOtpUserList);
        // The list holds two entries once this user exists, against one in the empty-list test.
        waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() == 2);
        // Waits out the remaining list loads before the user is chosen.
        settle();
        users.setSelection(1);
        idle();
        // The Get OTP Status progress dialog having been shown and then closed means the chosen
        // user's current status has been loaded into chkOTP.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && !d.isShowing()
                && "Get OTP Status".equals(String.valueOf(shadowOf((ProgressDialog) d).getMessage()))));
        CheckBox otp = office.findViewById(R.id.chkOTP);
        assertFalse(otp.isChecked());
        otp.setChecked(true);
        office.findViewById(R.id.btnOTPApply).performClick();
        waitFor(() -> "OTP Status Updated Successfully...".equals(toast()));
        // Ticking chkOTP is stored in users.otp_status as TRUE.
        assertEquals("TRUE", value("SELECT otp_status FROM users WHERE entry_id = 303"));

        // The same login now stops at the OTP layout.
        assertTrue(signInAsksForOtp());

        // The user is removed before the change is saved: the server's refusal is shown as one.
        drawer(office, R.id.super_drawer_layout, R.id.super_nav_view, R.id.change_otp_status);
        ((Spinner) office.findViewById(R.id.cmbOtpUserType)).setSelection(2);
        Spinner again = office.findViewById(R.id.cmbOtpUserList);
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 2);
        settle();
        again.setSelection(1);
        idle();
        // Settling again after the selection lets the status load finish before the user row is
        // deleted.
        settle();
        sql("DELETE FROM users WHERE entry_id = 303");
        office.findViewById(R.id.btnOTPApply).performClick();
        waitFor(() -> "Error while Updating OTP Status.Please try again.".equals(toast()));
    }

    @Test
    public void barcodeSeriesIsIssuedOnlyWithoutOverlap() throws Exception {
        // Series 5001 to 6000, booking type C, already belongs to PUNE RO.
        sql("INSERT INTO barcode_series (center_id, booking_type, start_no, end_no) VALUES (300, 'C', 5001, 6000)");
        drawer(office, R.id.super_drawer_layout, R.id.super_nav_view, R.id.barcode_issue);
        AutoCompleteTextView center = office.findViewById(R.id.edtHoBookBrCenter);
        waitFor(() -> center.getAdapter() != null);
        center.setText("KOTHRUD");
        office.findViewById(R.id.btnHoBookBrCenter).performClick();
        // KOTHRUD has no series yet, but its next start is one past the highest end issued
        // anywhere: 6000 + 1 = 6001.
        waitFor(() -> text(root(), R.id.HoStartBarcodeNo).equals("6001"));

        ((TextView) office.findViewById(R.id.HoStartBarcodeNo)).setText("5901");
        ((TextView) office.findViewById(R.id.HoEndBarcodeNo)).setText("6100");
        office.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> toast() != null && toast().contains("overlaps"));
        // The range 5901 to 6100 shares 5901 to 6000 with the existing series, so Submit is
        // refused, and the toast names both ranges and the holder.
        assertEquals("Barcode Series 5901 - 6100 overlaps the series 5001 - 6000 issued to PUNE RO...", toast());

        ((TextView) office.findViewById(R.id.HoStartBarcodeNo)).setText("6001");
        TextView total = office.findViewById(R.id.HoBarcodeTotal);
        total.setText("500");
        total.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        // Done on the total derives the end as start + total - 1: 6001 + 500 - 1 = 6500.
        assertEquals("6500", text(root(), R.id.HoEndBarcodeNo));
        office.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "New Barcode Series Issued Successfully....".equals(toast()));
        // The new series is saved for branch 301 with booking type C.
        assertEquals("C", value("SELECT booking_type FROM barcode_series WHERE center_id = 301 AND start_no = 6001 AND end_no = 6500"));

        center.setText("KOTHRUD");
        office.findViewById(R.id.btnHoBookBrCenter).performClick();
        // The next start moves past the new series: 6500 + 1 = 6501.
        waitFor(() -> text(root(), R.id.HoStartBarcodeNo).equals("6501"));

        // Another listed center typed without Get: the series goes to the center shown.
        center.setText("PUNE RO");
        ((TextView) office.findViewById(R.id.HoEndBarcodeNo)).setText("6600");
        // Clears the earlier success toast; without this, the wait below would pass on that stale
        // toast, which carries the same text.
        ShadowToast.reset();
        office.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "New Barcode Series Issued Successfully....".equals(toast()));
        // Series 6501 to 6600 is saved for RO 300, the center named in the field, even though Get
        // was never pressed for it.
        assertEquals("300", value("SELECT center_id FROM barcode_series WHERE start_no = 6501"));

        // The center is closed between its start number and the save: the failed save is no success.
        sql("INSERT INTO centers (center_id, name, kind, ro_id) VALUES (305, 'BANER', 2, 300)");
        drawer(office, R.id.super_drawer_layout, R.id.super_nav_view, R.id.barcode_issue);
        AutoCompleteTextView again = office.findViewById(R.id.edtHoBookBrCenter);
        waitFor(() -> again.getAdapter() != null);
        again.setText("BANER");
        office.findViewById(R.id.btnHoBookBrCenter).performClick();
        // BANER has no series of its own, yet its start is 6601, one past the highest end overall.
        waitFor(() -> text(root(), R.id.HoStartBarcodeNo).equals("6601"));
        ((TextView) office.findViewById(R.id.HoEndBarcodeNo)).setText("6700");
        sql("DELETE FROM centers WHERE center_id = 305");
        office.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "Error While Generating Barcode Series...".equals(toast()));
    }
}
