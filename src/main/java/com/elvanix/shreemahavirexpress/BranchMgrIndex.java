/*
 * Hosts the branch manager screens: a toolbar, a navigation drawer, and one content frame into
 * which each menu choice swaps a fresh fragment and sets a matching toolbar title. On creation it
 * shows BranchMgrHome and hides any of menu items 1 to 4 whose character in the user's access
 * pattern is "0". The title also serves as navigation state. Back closes an open drawer first;
 * otherwise it returns to the home fragment unless the home title is already showing, and only
 * then leaves the activity. Logout resets the session values held in AppCommon and finishes the
 * activity.
 */
package com.elvanix.shreemahavirexpress;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

public class BranchMgrIndex extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener
{
    /**
     * Static so fragments such as BranchMgrHome can set the title; it holds the toolbar of the
     * most recently created instance.
     */
    public static Toolbar toolbar = null;
    DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branchmgr_main);

        try
        {
            toolbar = (Toolbar) findViewById(R.id.branchmgr_toolbar);
            toolbar.setTitle("Northwind Parcels");
            setSupportActionBar(toolbar);

            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.branchmgr_content_frame, new BranchMgrHome())
                    .commit();
            drawer = (DrawerLayout) findViewById(R.id.branchmgr_drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            // Makes the drawer icon match the drawer's current open state.
            toggle.syncState();

            AppCommon tmpObj=(AppCommon)getApplicationContext();
            // Each character of this pattern controls one menu item.
            String Acpt=tmpObj.getStrAccessPattern();

            NavigationView navigationView = (NavigationView) findViewById(R.id.branchmgr_nav_view);
            // A leading placeholder, then one character per element; the loop starts at 1, so
            // character k (0-based) of the pattern lands on menu item k+1.
            String[] arr= " ".concat(Acpt).split("(?!^)");
            // Only indices 1 to 4 have any effect; extra characters fall through the switch. A
            // pattern shorter than four leaves the later items untouched, and an empty pattern
            // hides nothing. For example, "1011" hides only item 2.
            for (int i = 1; i<= (arr.length-1); i++)
            {
                switch (i)
                {
                    case 1:
                        if(arr[i].equals("0"))
                        {
                            navigationView.getMenu().getItem(1).setVisible(false);
                        }
                        break;
                    case 2:
                        if(arr[i].equals("0"))
                        {
                            navigationView.getMenu().getItem(2).setVisible(false);
                        }
                        break;
                    case 3:
                        if(arr[i].equals("0"))
                        {
                            navigationView.getMenu().getItem(3).setVisible(false);
                        }
                        break;
                    case 4:
                        if(arr[i].equals("0"))
                        {
                            navigationView.getMenu().getItem(4).setVisible(false);
                        }
                        break;

                }
            }


            // Registered last, so a failure earlier in the try leaves the drawer without a
            // selection listener.
            navigationView.setNavigationItemSelectedListener(this);

        }
        catch (Exception e)
        {e.printStackTrace();}
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.branchmgr_drawer_layout);
        // When the drawer is open, back only closes it.
        if (drawer.isDrawerOpen(GravityCompat.START)){
            drawer.closeDrawer(GravityCompat.START);
        }
        else{
            // Any title other than the home title means another screen is showing, so back puts in
            // a new BranchMgrHome instead of leaving.
            if(toolbar.getTitle() != "Northwind Parcels"){
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.branchmgr_content_frame, new BranchMgrHome())
                        .commit();
                toolbar.setTitle("Northwind Parcels");
            }
            else{
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.branchmgr_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each branch replaces the content frame without using the back stack, so onBackPressed
        // relies on the title set here.
        FragmentManager fragmentManager = getFragmentManager();
        if (id == R.id.home) {
            fragmentManager.beginTransaction()
                    .replace(R.id.branchmgr_content_frame, new BranchMgrHome())
                    .commit();
            toolbar.setTitle("Northwind Parcels");
        }
        else if (id == R.id.br_booking_register) {
            fragmentManager.beginTransaction()
                    .replace(R.id.branchmgr_content_frame, new BranchMgrBookingRegister())
                    .commit();
            toolbar.setTitle("Booking Register");
        }
        else if (id == R.id.br_daily_collection) {
            fragmentManager.beginTransaction()
                    .replace(R.id.branchmgr_content_frame, new BranchMgrDailyCollection())
                    .commit();
            toolbar.setTitle("Daily Collection Report");
        }
        else if (id == R.id.br_drs_scanpending) {
                    // BranchMgrDrsRegister fetches its report only when its show button is
                    // pressed.
                    fragmentManager.beginTransaction()
                            .replace(R.id.branchmgr_content_frame, new BranchMgrDrsRegister())
                            .commit();
            toolbar.setTitle("DRS Scan pending Report");
        }
        else if (id == R.id.br_party_ledger) {
            fragmentManager.beginTransaction()
                    .replace(R.id.branchmgr_content_frame, new BranchMgrPartyLedger())
                    .commit();
            toolbar.setTitle("Party Ledger");
        }
        else if (id == R.id.br_party_outstading) {
            fragmentManager.beginTransaction()
                    .replace(R.id.branchmgr_content_frame, new BranchMgrPartyOutstanding())
                    .commit();
            toolbar.setTitle("Party Outstanding");
        }
        else if (id == R.id.br_password_change) {
            fragmentManager.beginTransaction()
                    .replace(R.id.branchmgr_content_frame, new PasswordChange())
                    .commit();
            toolbar.setTitle("Password Change");
        }
        else if (id == R.id.br_logout) {

            // UserLogin goes into the frame first; then the session fields are reset to zero,
            // empty or false, and the activity finishes.
            fragmentManager.beginTransaction()
                    .replace(R.id.branchmgr_content_frame, new UserLogin())
                    .commit();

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
            // Called after the reset, so the session values are already cleared when the activity
            // goes.
            finish();

        }

        // Reached for every item, including logout, so the drawer always closes; returning true
        // marks the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.branchmgr_drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
