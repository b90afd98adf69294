/*
 * Hosts the delivery-side screen: a drawer-and-toolbar activity that swaps fragments into one
 * content frame and uses the toolbar title to record which page is showing. onCreate shows the
 * home fragment, wires the drawer toggle, and hides a drawer entry according to the access pattern
 * in the shared AppCommon application object. A drawer choice either replaces the fragment and
 * sets a matching title, opens a separate signature activity, or clears the AppCommon session and
 * closes the activity. onBackPressed reads the title to decide whether to return home or leave.
 */
package com.elvanix.shreemahavirexpress;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

public class DboyIndex extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static, so it refers to the toolbar of the most recently created instance; its title is what
     * onBackPressed checks.
     */
    public static Toolbar toolbar = null;
    DrawerLayout drawer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dboy_main);
        try {
            toolbar = (Toolbar) findViewById(R.id.dboy_toolbar);
            toolbar.setTitle("Rapid Parcel Service");
            setSupportActionBar(toolbar);
            FragmentManager fragmentManager = getFragmentManager();
            // Home is shown first, matching the title set above, so Back leaves the activity
            // unless another page was opened.
            fragmentManager.beginTransaction().replace(R.id.dboy_content_frame, new DboyHome()).commit();
            drawer = (DrawerLayout) findViewById(R.id.dboy_drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();
            AppCommon tmpObj = (AppCommon) getApplicationContext();
            String Acpt = tmpObj.getStrAccessPattern();
            NavigationView navigationView = (NavigationView) findViewById(R.id.dboy_nav_view);
            // Hide menu entries the user's access pattern does not allow
            String[] arr = " ".concat(Acpt).split("(?!^)");
            // Splitting on (?!^) yields one string per character, and the leading space shifts
            // them so arr[i] is the i-th character of Acpt counting from 1. For "01", arr is ["
            // ","0","1"]: arr[1] is "0", so drawer item 1 is hidden. An empty pattern leaves only
            // the space and the loop never runs; only position 1 is acted on.
            for (int i = 1; i <= arr.length - 1; i++) {
                switch (i) {
                    case 1:
                        if (arr[i].equals("0")) {
                            navigationView.getMenu().getItem(1).setVisible(false);
                        }
                        break;
                    default:
                        break;
                }
            }
            navigationView.setNavigationItemSelectedListener(this);
        }catch (Exception ex)
        {
            // A null access pattern makes concat throw and lands here after the toolbar and drawer
            // are set up, before the item listener is attached.
            ex.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.dboy_drawer_layout);
        // An open drawer takes Back first; otherwise any title other than the home title returns
        // to the home fragment, and only from home does Back finish the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else if(toolbar.getTitle() != "Rapid Parcel Service")
        {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.dboy_content_frame, new DboyHome()).commit();
            toolbar.setTitle("Rapid Parcel Service");
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dboy_main, menu);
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

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        FragmentManager fragmentManager=getFragmentManager();
        // Each swap replaces the shared content frame without adding to the back stack and sets
        // the title that onBackPressed relies on; the signature entry opens its own activity and
        // leaves the title unchanged.
        if (id == R.id.dboy_home) {
            fragmentManager.beginTransaction().replace(R.id.dboy_content_frame,new DboyHome()).commit();
            toolbar.setTitle("Rapid Parcel Service");
        } else if (id == R.id.digital_sign) {
            Intent intent = new Intent(getApplicationContext(),DigitalSign.class);
            startActivity(intent);
        } else if (id == R.id.upload_digital_sign) {
            fragmentManager.beginTransaction().replace(R.id.dboy_content_frame,new UploadPendingData()).commit();
            toolbar.setTitle("Upload Digital Signature");

        } else if (id == R.id.dboy_password_change) {
            fragmentManager.beginTransaction().replace(R.id.dboy_content_frame, new PasswordChange()).commit();
            toolbar.setTitle("Password Change");
        } else if (id == R.id.dboy_logout){
            fragmentManager.beginTransaction().replace(R.id.dboy_content_frame, new UserLogin()).commit();
            // Logout zeroes or blanks the user, centre, reference, designation and access values
            // in AppCommon and clears both flags before finishing this activity.
            AppCommon tmpObjAppCommon=(AppCommon) getApplicationContext();
            tmpObjAppCommon.setIntEntryId(0);
            tmpObjAppCommon.setIntCenterId(0);
            tmpObjAppCommon.setStrUserName("");
            tmpObjAppCommon.setStrPassword("");
            tmpObjAppCommon.setIntReference(0);
            tmpObjAppCommon.setStrDesignation("");
            tmpObjAppCommon.setStrAccessPattern("");
            tmpObjAppCommon.setWeightFlag(false);
            tmpObjAppCommon.setAmountFlag(false);
            finish();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.dboy_drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // True marks the tapped item as selected in the drawer.
        return true;
    }
}
