/*
 * Runs the main screen: a toolbar, a navigation drawer and one content frame whose fragment is
 * swapped as the user picks drawer entries. onCreate shows the home fragment, wires the drawer
 * toggle and hides drawer entries according to the access-pattern string held by the application
 * object, one character per entry. The static toolbar is shared by the handlers: its title changes
 * with every content swap, and onBackPressed reads it to choose between going home and leaving.
 * Logout resets the session values in the application object and then finishes the activity.
 */
package com.elvanix.shreemahavirexpress;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

public class SuperIndex extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static, so one toolbar reference is shared by every instance of this activity; it is
     * assigned in onCreate and must be set before onBackPressed or a drawer selection reads or
     * retitles it.
     */
    public static Toolbar toolbar = null;
    /**
     * Assigned in onCreate for the toggle; the two handlers below look the layout up again into
     * locals of the same name.
     */
    DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_main);
        // All setup runs inside this try: an exception anywhere, such as a view id missing from
        // the layout, is printed and the steps after it are skipped, including attaching the
        // navigation listener.
        try {
            toolbar = findViewById(R.id.super_toolbar);
            toolbar.setTitle("Shree Mahavir Courier");
            setSupportActionBar(toolbar);

            FragmentManager fragmentManager = getFragmentManager();
            // The home fragment goes in first, so the content frame is not empty when the activity
            // opens.
            fragmentManager.beginTransaction().replace(R.id.super_content_frame,new SuperHome()).commit();

            drawer = findViewById(R.id.super_drawer_layout);
            // The toggle links the toolbar's navigation button to the drawer; syncState makes the
            // icon match the drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

//          hide menu item
            AppCommon tmpObj = (AppCommon) getApplicationContext();
            // Read from the application-wide object, so it reflects whatever was stored there
            // before this screen opened; the logout branch below resets it to an empty string.
            String Acpt = tmpObj.getStrAccessPattern();

            NavigationView navigationView = (NavigationView) findViewById(R.id.super_nav_view);

            // A leading placeholder, then one string per character: the loop starts at 1, so arr[i]
            // is flag i. E.g. "1011" gives arr = [" ", "1", "0", "1", "1"] and hides menu item 2.
            String[] arr = " ".concat(Acpt).split("(?!^)");
            // Flag i governs the drawer item at index i, so item 0 is never hidden and only flags
            // 1 to 9 take effect; later characters reach the default branch. An empty pattern
            // leaves only the placeholder, so the loop does not run and every item stays visible.
            // Only the exact text "0" hides an item.
            for(int i=1;i<=arr.length-1;i++)
            {
                switch (i)
                {
                    case 1:
                        if (arr[i].equals("0"))
                            navigationView.getMenu().getItem(1).setVisible(false);
                        break;
                    case 2:
                        if (arr[i].equals("0"))
                            navigationView.getMenu().getItem(2).setVisible(false);
                        break;
                    case 3:
                        if (arr[i].equals("0"))
                            navigationView.getMenu().getItem(3).setVisible(false);
                        break;
                    case 4:
                        if (arr[i].equals("0"))
                            navigationView.getMenu().getItem(4).setVisible(false);
                        break;
                    case 5:
                        if (arr[i].equals("0"))
                            navigationView.getMenu().getItem(5).setVisible(false);
                        break;
                    case 6:
                        if (arr[i].equals("0"))
                            navigationView.getMenu().getItem(6).setVisible(false);
                        break;
                    case 7:
                        if (arr[i].equals("0"))
                            navigationView.getMenu().getItem(7).setVisible(false);
                        break;
                    case 8:
                        if (arr[i].equals("0"))
                            navigationView.getMenu().getItem(8).setVisible(false);
                        break;
                    case 9:
                        if (arr[i].equals("0"))
                            navigationView.getMenu().getItem(9).setVisible(false);
                        break;
                    default:
                        break;
                }
            }
            // The listener is attached after the items are hidden, and only if nothing above
            // threw.
            navigationView.setNavigationItemSelectedListener(this);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }


    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.super_drawer_layout);
        // Back presses work in three stages: an open drawer is closed first, then a non-home
        // screen returns to home, and only on home does the default behaviour run.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // The toolbar title is the only record of which screen is showing. After onCreate it
            // holds the app title, so the first back press there reloads the home fragment and
            // sets HOME, and the next one reaches the default behaviour.
            if (toolbar.getTitle()!="HOME"){
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.super_content_frame,new SuperHome()).commit();
                toolbar.setTitle("HOME");
            }else{
                super.onBackPressed();}
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.super_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each branch below replaces the content frame with a new fragment instance and retitles
        // the shared toolbar; an id that matches no branch changes neither but still closes the
        // drawer.
        FragmentManager fragmentManager = getFragmentManager();
        if (id == R.id.super_home) {
            fragmentManager.beginTransaction().replace(R.id.super_content_frame,new SuperHome()).commit();
            toolbar.setTitle("Shree Mahavir Courier");
        } else if (id == R.id.booking_analysis) {
            fragmentManager.beginTransaction().replace(R.id.super_content_frame,new HoBookingAnalysis()).commit();
            toolbar.setTitle("Booking Analysis");
        } else if (id == R.id.booking_transit_cross_audit) {
            fragmentManager.beginTransaction().replace(R.id.super_content_frame,new HoBookingTransitCrossAudit()).commit();
            toolbar.setTitle("Booking - Transit Cross Audit");
        } else if (id == R.id.booking_parcel_weight_audit) {
            fragmentManager.beginTransaction().replace(R.id.super_content_frame,new HoBookingParcelWeightAudit()).commit();
            toolbar.setTitle("Booking Parcel Weight Audit");
        }else if (id == R.id.super_booking_register) {
            fragmentManager.beginTransaction().replace(R.id.super_content_frame,new HoBookingRegister()).commit();
            toolbar.setTitle("Booking Register");
        }else if (id == R.id.drs_scan_summary) {
            fragmentManager.beginTransaction().replace(R.id.super_content_frame,new HoDrsScanSummary()).commit();
            toolbar.setTitle("DRS Scan Summary");
        }else if (id == R.id.change_center_status) {
            fragmentManager.beginTransaction().replace(R.id.super_content_frame,new HoCenterActiveSleep()).commit();
            toolbar.setTitle("Center Active / Sleep");
        }else if (id == R.id.branchwise_lock) {
            fragmentManager.beginTransaction().replace(R.id.super_content_frame,new HoBranchWiseLock()).commit();
            toolbar.setTitle(" Branch Wise Lock");
        }else if (id == R.id.change_otp_status) {
            fragmentManager.beginTransaction().replace(R.id.super_content_frame,new HoChangeOTPStatus()).commit();
            toolbar.setTitle("Change OTP Status");
        }else if (id == R.id.barcode_issue) {
            fragmentManager.beginTransaction().replace(R.id.super_content_frame,new HoBarcodeIssue()).commit();
            toolbar.setTitle("Barcode Issue");
        }else if (id == R.id.password_change) {
            fragmentManager.beginTransaction().replace(R.id.super_content_frame,new PasswordChange()).commit();
            toolbar.setTitle("Password Change");
        }

        else if (id == R.id.super_logout) {
            // Logout sets every session value held here to zero, empty text or false, so the next
            // user starts from a blank state.
            AppCommon tmpObjAppCommon = (AppCommon) getApplicationContext();
            tmpObjAppCommon.setIntEntryId(0);
            tmpObjAppCommon.setIntCenterId(0);
            tmpObjAppCommon.setStrUserName("");
            tmpObjAppCommon.setStrPassword("");
            tmpObjAppCommon.setIntReference(0);
            tmpObjAppCommon.setStrDesignation("");
            tmpObjAppCommon.setStrAccessPattern("");
            tmpObjAppCommon.setWeightFlag(false);
            tmpObjAppCommon.setAmountFlag(false);
            tmpObjAppCommon.setStrMobileNo("");
            // The login fragment is committed into this frame and finish is called right after,
            // closing this activity.
            fragmentManager.beginTransaction().replace(R.id.super_content_frame,new UserLogin()).commit();
            finish();
        }

        // The drawer is closed for every selection, logout included; returning true marks the item
        // as handled so the drawer shows it as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.super_drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
