/*
 * Hosts the RO screens in a drawer layout with a static toolbar that fragments such as ROHome also
 * retitle. On creation it shows ROHome in ro_content_frame and wires the drawer toggle. It then
 * hides navigation menu items according to the access-pattern string held on the AppCommon
 * application object. A drawer selection replaces the content frame with the matching fragment and
 * sets its title, while logout blanks the AppCommon session fields and finishes the activity. Back
 * closes an open drawer first; otherwise it returns to ROHome unless the title is already "HOME".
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

public class ROIndex extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static so that fragments can set the title directly; it stays null until onCreate assigns
     * it.
     */
    public static Toolbar toolbar = null;
    DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ro_main);
        // All setup runs inside one try, so a failure at any step prints the trace and skips every
        // later step, including registering the navigation listener.
        try {
            toolbar = (Toolbar) findViewById(R.id.ro_toolbar);
            toolbar.setTitle("Acme Parcel Service");
            setSupportActionBar(toolbar);

            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.ro_content_frame, new ROHome()).commit();

            drawer = (DrawerLayout) findViewById(R.id.ro_drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            // The cast requires the app's Application class to be AppCommon; this object holds the
            // logged-in session values.
            AppCommon tmpObj = (AppCommon) getApplicationContext();
            String Acpt = tmpObj.getStrAccessPattern();
            NavigationView navigationView = (NavigationView) findViewById(R.id.ro_nav_view);

            // Prefixing a space and splitting on "(?!^)" gives one element per character with the
            // space at index 0, so pattern "101" becomes [" ","1","0","1"] and pattern character k
            // lines up with menu item k+1.
            String str[] = " ".concat(Acpt).split("(?!^)");
            // Starting at 1 skips the padding element, so menu item 0 (home) is never hidden by
            // the pattern.
            for (int i = 1; i <= (str.length - 1); i++) {
                // Each case hides the menu item with the same index when its character is "0"; any
                // other character leaves the item visible, and characters past the sixth are
                // ignored by the default branch. With "101", only item 2 is hidden.
                switch (i) {
                    case 1:
                        if (str[i].equals("0")) navigationView.getMenu().getItem(1).setVisible(false);
                        break;
                    case 2:
                        if (str[i].equals("0")) navigationView.getMenu().getItem(2).setVisible(false);
                        break;
                    case 3:
                        if (str[i].equals("0")) navigationView.getMenu().getItem(3).setVisible(false);
                        break;
                    case 4:
                        if (str[i].equals("0")) navigationView.getMenu().getItem(4).setVisible(false);
                        break;
                    case 5:
                        if (str[i].equals("0")) navigationView.getMenu().getItem(5).setVisible(false);
                        break;
                    case 6:
                        if (str[i].equals("0")) navigationView.getMenu().getItem(6).setVisible(false);
                        break;
                    default:
                        break;
                }
            }
            navigationView.setNavigationItemSelectedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.ro_drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Any screen not titled "HOME" returns to ROHome and sets the title "HOME", so the
            // next back press leaves the activity. After launch the title is not "HOME", so the
            // first back press reloads ROHome and only the second one exits.
            if (toolbar.getTitle() != "HOME") {
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.ro_content_frame, new ROHome()).commit();
                toolbar.setTitle("HOME");
            } else
                super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the ro_main menu into the action bar; returning true makes it shown.
        getMenuInflater().inflate(R.menu.ro_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        FragmentManager fragmentManager = getFragmentManager();
        // Each recognised id swaps in a new fragment and sets a matching title; an unmatched id
        // only closes the drawer.
        if (id == R.id.ro_home) {
            fragmentManager.beginTransaction().replace(R.id.ro_content_frame,
                    new ROHome()).commit();
            toolbar.setTitle("Acme Parcel Service");
        } else if (id == R.id.ro_booking_analysis) {
            fragmentManager.beginTransaction().replace(R.id.ro_content_frame,
                    new RoBookingAnalysis()).commit();
            toolbar.setTitle("Center Wise Booking Analysis");
        } else if (id == R.id.ro_booking_transit_cross_audit) {
            fragmentManager.beginTransaction().replace(R.id.ro_content_frame,
                    new RoBookingTransitCrossAudit()).commit();
            toolbar.setTitle("Center Wise Booking Transit Cross Audit");
        } else if (id == R.id.ro_booking_parcel_weight_audit) {
            fragmentManager.beginTransaction().replace(R.id.ro_content_frame,
                    new RoBookingParcelWeightAudit()).commit();
            toolbar.setTitle("Center Wise Booking Parcel Weight Audit");
        } else if (id == R.id.ro_booking_register) {
            fragmentManager.beginTransaction().replace(R.id.ro_content_frame,
                    new RoBookingRegister()).commit();
            toolbar.setTitle("Center Wise Booking Register");
        } else if (id == R.id.ro_drs_scan_summary) {
            fragmentManager.beginTransaction().replace(R.id.ro_content_frame,
                    new RoDrsScanSummary()).commit();
            toolbar.setTitle("Center Wise DRS Scan Summary");
        } else if (id == R.id.ro_barcode_issue) {
            fragmentManager.beginTransaction().replace(R.id.ro_content_frame,
                    new RoBarcodeIssue()).commit();
            toolbar.setTitle("Barcode Issue");
        } else if (id == R.id.password_change) {
            fragmentManager.beginTransaction().replace(R.id.ro_content_frame,
                    new PasswordChange()).commit();
            toolbar.setTitle("Password Change");
        } else if (id == R.id.ro_logout) {
            //Clear the session values
            AppCommon tmpObjAppCommon = (AppCommon) getApplicationContext();
            // Logout resets every listed session field on the shared AppCommon to 0, an empty
            // string or false.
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
            // UserLogin is committed into the frame just before finish() ends this activity.
            fragmentManager.beginTransaction().replace(R.id.ro_content_frame,
                    new UserLogin()).commit();
            finish();
        }
        // The drawer is closed after every selection, logout included, and returning true marks
        // the item as the selected one.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.ro_drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
