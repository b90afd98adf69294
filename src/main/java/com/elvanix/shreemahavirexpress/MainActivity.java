/*
 * Hosts the public screens. onCreate sets up the toolbar, shows Home in the content frame, and
 * links the drawer toggle and navigation menu to this activity. Each menu choice swaps the
 * fragment in the content frame and sets a matching toolbar title. Back uses that title to decide
 * whether to return to Home or leave.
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
import android.view.MenuItem;

/*
* Description: It contains the navigation drawer
* and main view for the public screens
*/
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static, so the public screens can retitle the toolbar while this activity is alive.
     */
    public static Toolbar toolbar = null;
    /**
     * Kept as a field because both Back handling and item selection need to close the drawer.
     */
    DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Shree Mahavir Courier");
        setSupportActionBar(toolbar);

        FragmentManager fragmentManager = getFragmentManager();
        // Home is placed in the content frame on every create, before the drawer is wired.
        fragmentManager.beginTransaction().replace(R.id.content_frame, new Home()).commit();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // syncState aligns the toolbar's drawer indicator with the drawer's current open or closed
        // state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    @Override
    public void onBackPressed() {
        // The order matters: an open drawer is closed first, any screen titled other than Home
        // goes back to Home, and only on Home does Back leave the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (toolbar.getTitle() != "Shree Mahavir Courier") {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, new Home()).commit();
            // The title is reset together with the fragment, so the next Back press falls through
            // to the default behaviour.
            toolbar.setTitle("Shree Mahavir Courier");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        FragmentManager fragmentManager = getFragmentManager();
        if (id == R.id.home) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, new Home()).commit();
            toolbar.setTitle("Shree Mahavir Courier");
        } else if (id == R.id.network) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, new NetworkSearch()).commit();
            toolbar.setTitle("Network");
        } else if (id == R.id.pickup_request) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, new PickupRequest()).commit();
            toolbar.setTitle("Pickup Request");
        } else if (id == R.id.complaint) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, new Complaint()).commit();
            toolbar.setTitle("Complaint");
        } else if (id == R.id.login) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, new UserLogin()).commit();
            toolbar.setTitle("Login");
        }
        // The drawer closes after any item, including ids not listed above, which leave the
        // content unchanged.
        drawer.closeDrawer(GravityCompat.START);
        // Returning true shows the chosen item as selected.
        return true;
    }
}
