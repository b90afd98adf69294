/*
 * Exercises sign-in from MainActivity's drawer against the service that ServiceTest starts for
 * each test, seeding its tables with sql() before typing credentials into the login form. signIn
 * opens the login screen only on its first call in a test and keeps that activity in main, so
 * later calls in the same test reuse the same form. Each test then checks the intent that sign-in
 * started, or the toast and layout it left instead, and finally the AppCommon session and the
 * local DbHelper copy that sign-in filled.
 */
package com.elvanix.shreemahavirexpress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.NavigationView;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends ServiceTest {

    /**
     * Null at the start of every test, because JUnit makes a new instance per test method; the
     * first signIn sets it and later assertions read the session and views through it.
     */
    private Activity main;

    /** Signs in through MainActivity's drawer and returns the activity that sign-in started, if any. */
    private Intent signIn(String user, String password) throws Exception {
        // Only the first call builds the activity and taps the login row, so a second call in the
        // same test types into the form that is already shown.
        if (main == null) {
            main = Robolectric.setupActivity(MainActivity.class);
            idle();
            drawer(main, R.id.drawer_layout, R.id.nav_view, R.id.login);
        }
        View root = main.getWindow().getDecorView();
        type(root, R.id.edtLoginUserName, user);
        type(root, R.id.edtLoginPassword, password);
        main.findViewById(R.id.btnSignIn).performClick();
        // An emptied user-name field is taken as the sign that the reply has been handled; if it
        // never empties, waitFor gives up after ten seconds with an AssertionError.
        waitFor(() -> text(root, R.id.edtLoginUserName).isEmpty());
        idle();
        // getNextStartedActivity removes the intent it returns, so the result is null when sign-in
        // stopped at the OTP screen or was refused.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The SQL concatenation builds each secret from the id: for id 11 the password is pw11, the
     * reference 911 and the mobile 9876511. A null centerId leaves the user without a center.
     */
    private void user(int id, String login, String designation, Integer centerId, String pattern, boolean otp) throws Exception {
        sql("INSERT INTO users (entry_id, login_id, password, designation, center_id, reference, access_pattern, mobile, otp_status)"
                + " VALUES (?, ?, 'pw' || ?, ?, ?, 900 + ?, ?, '98765' || ?, ?)", id, login, id, designation, centerId, id, pattern, id, otp);
    }

    /**
     * The id is pasted into the query, and the first column of the first row is returned as text.
     */
    private String otpOf(int id) throws Exception {
        return value("SELECT otp_code FROM users WHERE entry_id = " + id);
    }

    @Test
    public void eachDesignationLandsOnItsDrawer() throws Exception {
        // One reason, product and area row is seeded so that the local lists read at the end of
        // the test have something to hold.
        sql("INSERT INTO centers (center_id, name, kind) VALUES (60, 'RAJKOT HUB', 1)");
        sql("INSERT INTO delivery_reasons VALUES (7, 'Address not found')");
        sql("INSERT INTO products VALUES ('PRIORITY')");
        sql("INSERT INTO delivery_areas (center_id, code, name) VALUES (60, 'K1', 'Kalawad Road')");
        // Each row holds a designation, the drawer activity it must open and a view that drawer's
        // layout must contain; Company Owner and Delivery Boy are checked through the same view
        // id.
        Object[][] roles = {{"Customer", ClientIndex.class, R.id.HomeAWBNo}, {"RO USER", ROIndex.class, R.id.ROAWBNo},
                {"Company Owner", SuperIndex.class, R.id.DboyHomeAWBNo}, {"Branch Manager", BranchMgrIndex.class, R.id.edt_br_AWBNo},
                {"Delivery Boy", DboyIndex.class, R.id.DboyHomeAWBNo}};
        // Each pass makes a new user: for i = 0 it is entry 1 with login user0 and password pw1,
        // so the loop signs in five times on the same form.
        for (int i = 0; i < roles.length; i++) {
            user(i + 1, "user" + i, (String) roles[i][0], 60, "11111", false);
            Intent started = signIn("user" + i, "pw" + (i + 1));
            assertEquals(((Class<?>) roles[i][1]).getName(), started.getComponent().getClassName());
            // Robolectric only records the started intent, so the drawer activity is built from it
            // here to check its layout.
            Activity drawer = Robolectric.buildActivity(((Class<?>) roles[i][1]).asSubclass(Activity.class), started).setup().get();
            idle();
            assertNotNull(roles[i][0].toString(), drawer.findViewById((Integer) roles[i][2]));
            assertEquals(roles[i][0], ((AppCommon) main.getApplicationContext()).getStrDesignation());
        }
        // All five users share center 60, so the last sign-in leaves its name in the session.
        assertEquals("RAJKOT HUB", ((AppCommon) main.getApplicationContext()).getStrRoname());

        // After the loop the local user row is the last one signed in, i = 4, whose login is
        // user4.
        DbHelper local = new DbHelper(main);
        Cursor user = local.getUserDetail();
        assertTrue(user.moveToFirst());
        assertEquals("user4", user.getString(user.getColumnIndex("Username")));
        Cursor reasons = local.getReasonList();
        assertTrue(reasons.moveToFirst());
        assertEquals("Address not found", reasons.getString(0));
        Cursor products = local.getProductList();
        assertTrue(products.moveToFirst());
        assertEquals("PRIORITY", products.getString(0));
        Cursor areas = local.getAreaList();
        assertTrue(areas.moveToFirst());
        assertEquals("Kalawad Road", areas.getString(areas.getColumnIndex("Area_Name")));
    }

    @Test
    public void otpIsAskedVerifiedAndRegenerated() throws Exception {
        sql("INSERT INTO centers (center_id, name, kind) VALUES (61, 'JAMNAGAR', 2)");
        user(11, "owner", "Company Owner", 61, "11111", true);
        // With otp_status true no activity starts; the OTP layout replaces the login layout
        // instead.
        assertNull(signIn("owner", "pw11"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutOTP).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layoutLogin).getVisibility());
        View root = main.getWindow().getDecorView();

        // Whichever of the two codes differs from the stored one is typed, so this first attempt
        // is always refused.
        type(root, R.id.edtOtp, "000000".equals(otpOf(11)) ? "111111" : "000000");
        main.findViewById(R.id.btnApplyOtp).performClick();
        waitFor(() -> text(root, R.id.lblOtpMsg).startsWith("Invalid OTP"));

        // Read before regeneration; the test only checks that a code existed at that point.
        String first = otpOf(11);
        main.findViewById(R.id.btnRegenerateOtp).performClick();
        waitFor(() -> text(root, R.id.lblOtpMsg).startsWith("New OTP sent to XXXXXX"));

        // The stored code is read again after regeneration, so this attempt uses the new code.
        type(root, R.id.edtOtp, otpOf(11));
        main.findViewById(R.id.btnApplyOtp).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // finds it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(SuperIndex.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(first);
    }

    @Test
    public void oldVersionIsSentToTheStore() throws Exception {
        // The test relies on the app's version code being below 2, so sign-in refuses the app and
        // sends the user to the store.
        sql("UPDATE settings SET min_version_code = 2");
        user(21, "late", "Customer", null, "11111", false);
        Intent started = signIn("late", "pw21");
        assertEquals("You need to update Application first...", toast());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market:details?id=com.elvanix.shreemahavirexpress", started.getDataString());
    }

    @Test
    public void badOrBlankCredentialsAreRefused() throws Exception {
        user(31, "cust", "Customer", null, "11111", false);
        // A wrong password starts nothing and leaves only the toast.
        assertNull(signIn("cust", "wrong"));
        assertEquals("Enter Valid Login Detail", toast());

        // The blank-field toasts are checked straight after the click with no wait, so these
        // checks run on the click itself; a single space counts as an empty user name.
        type(main.getWindow().getDecorView(), R.id.edtLoginUserName, " ");
        main.findViewById(R.id.btnSignIn).performClick();
        assertEquals("Enter User Name.", toast());
        type(main.getWindow().getDecorView(), R.id.edtLoginUserName, "cust");
        type(main.getWindow().getDecorView(), R.id.edtLoginPassword, "");
        main.findViewById(R.id.btnSignIn).performClick();
        assertEquals("Enter Password.", toast());
    }

    @Test
    public void accessPatternHidesItemsAndLogoutClearsTheSession() throws Exception {
        // Each flag governs the drawer item at the same position plus one, and a 0 hides it:
        // "0110" hides items 1 and 4 and leaves 2 and 3 visible.
        user(41, "limited", "Customer", null, "0110", false);
        Intent started = signIn("limited", "pw41");
        Activity client = Robolectric.buildActivity(ClientIndex.class, started).setup().get();
        NavigationView navigation = client.findViewById(R.id.client_nav_view);
        assertFalse(navigation.getMenu().getItem(1).isVisible());
        assertTrue(navigation.getMenu().getItem(2).isVisible());
        assertTrue(navigation.getMenu().getItem(3).isVisible());
        assertFalse(navigation.getMenu().getItem(4).isVisible());
        // The head office and branch drawers read the pattern the same way: its first flag hides item 1.
        Object[][] drawers = {{SuperIndex.class, "Company Owner", R.id.super_nav_view}, {BranchMgrIndex.class, "Branch Manager", R.id.branchmgr_nav_view}};
        for (Object[] role : drawers) {
            // signedIn sets the session directly and MERGE rewrites user 42 on the second pass;
            // the pattern "01" hides item 1 and shows item 2.
            Activity staff = signedIn(((Class<?>) role[0]).asSubclass(Activity.class), (String) role[1], 42, 0, 0, "01");
            NavigationView menu = staff.findViewById((Integer) role[2]);
            assertFalse(menu.getMenu().getItem(1).isVisible());
            assertTrue(menu.getMenu().getItem(2).isVisible());
        }

        // Logout finishes the client drawer and resets the session's user name to empty and its
        // entry id to 0, while the MainActivity under it keeps its sign-in button.
        drawer(client, R.id.client_drawer_layout, R.id.client_nav_view, R.id.logout);
        assertTrue(client.isFinishing());
        AppCommon session = (AppCommon) client.getApplicationContext();
        assertEquals("", session.getStrUserName());
        assertEquals(Integer.valueOf(0), session.getIntEntryId());
        assertNotNull(main.findViewById(R.id.btnSignIn));
    }
}
