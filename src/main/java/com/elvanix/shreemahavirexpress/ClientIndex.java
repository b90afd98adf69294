/*
 * Hosts the client area: a navigation drawer whose menu items swap fragments into one content
 * frame and retitle the shared toolbar. The access pattern string held in the application-wide
 * AppCommon object decides which drawer items stay visible. Back first closes the drawer, then
 * returns to the home fragment, and only then leaves the activity. Logout shows the login
 * fragment, clears the session fields in AppCommon and finishes the activity.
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

/*
* Description: It contains the navigation drawer
* and main view for all client information
*/
public class ClientIndex extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Static so that other classes can reach and retitle the toolbar; onBackPressed also reads its
     * title to tell whether the home screen is showing.
     */
    public static Toolbar toolbar = null;
    DrawerLayout drawer;

    /**
     * Steps must run in this order, because the drawer toggle needs the toolbar already set as the
     * action bar. Any exception during setup is printed and swallowed, so the activity stays open
     * with whatever was configured before the failure.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_main);

        try {
            toolbar = (Toolbar) findViewById(R.id.client_toolbar);
            toolbar.setTitle("Shree Mahavir Courier");
            setSupportActionBar(toolbar);

            FragmentManager fragmentManager = getFragmentManager();
            // ClientHome is always the first fragment shown, whatever the access pattern allows.
            fragmentManager.beginTransaction().replace(R.id.client_content_frame, new ClientHome()).commit();

            drawer = (DrawerLayout) findViewById(R.id.client_drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();

            // The application context is cast to AppCommon, so the manifest must declare AppCommon
            // as the Application class or this cast throws.
            AppCommon tmpObj = (AppCommon) getApplicationContext();
            String Acpt = tmpObj.getStrAccessPattern();

            NavigationView navigationView = (NavigationView) findViewById(R.id.client_nav_view);
            // The regex splits at every position except the start, giving one string per
            // character, and the leading space shifts the characters to start at index 1. For
            // example, "1011" gives [" ", "1", "0", "1", "1"], so only menu item 2 is hidden. Menu
            // item 0 is never hidden, and characters past the fourth are ignored.
            String arr[] = " ".concat(Acpt).split("(?!^)");

            for (int i = 1; i <= arr.length - 1; i++) {

                switch (i) {
                    case 1:
                        if (arr[i].equals("0")) navigationView.getMenu().getItem(1).setVisible(false);
                        break;
                    case 2:
                        if (arr[i].equals("0")) navigationView.getMenu().getItem(2).setVisible(false);
                        break;
                    case 3:
                        if (arr[i].equals("0")) navigationView.getMenu().getItem(3).setVisible(false);
                        break;
                    case 4:
                        if (arr[i].equals("0")) navigationView.getMenu().getItem(4).setVisible(false);
                        break;
                }
            }
            navigationView.setNavigationItemSelectedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks the drawer up again rather than using the field, so it works even if onCreate failed
     * before assigning the field.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.client_drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (toolbar.getTitle() != "Shree Mahavir Courier") {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.client_content_frame, new ClientHome()).commit();
            toolbar.setTitle("Shree Mahavir Courier");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.client_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each branch replaces the content frame and sets a matching toolbar title, except logout. An
     * id that matches no branch changes nothing, but the drawer still closes and true is returned.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        FragmentManager fragmentManager = this.getFragmentManager();
        if (id == R.id.home) {
            fragmentManager.beginTransaction().replace(R.id.client_content_frame, new ClientHome()).commit();
            toolbar.setTitle("Shree Mahavir Courier");
        }
         else if (id == R.id.booking_register) {
            fragmentManager.beginTransaction().replace(R.id.client_content_frame, new DocumentRegister()).commit();
            toolbar.setTitle("Booking Register");

        } else if (id == R.id.bill_register) {
            fragmentManager.beginTransaction().replace(R.id.client_content_frame, new BillRegister()).commit();
            toolbar.setTitle("Bill Register");

        } else if (id == R.id.acc_ledger) {
            fragmentManager.beginTransaction().replace(R.id.client_content_frame, new AccountLedger()).commit();
            toolbar.setTitle("Account Ledger");
        }
         else if (id == R.id.delivery_proof) {
            fragmentManager.beginTransaction().replace(R.id.client_content_frame, new DeliveryProof()).commit();
            toolbar.setTitle("Delivery Proof");
        }
         else if (id == R.id.password_change) {
            fragmentManager.beginTransaction().replace(R.id.client_content_frame, new PasswordChange()).commit();
            toolbar.setTitle("Password Change");
        }
         else if (id == R.id.logout) {
            // The login fragment is committed just before finish(), and the session fields are
            // reset to 0, empty strings and false, so a later screen reads no leftover user data.
            fragmentManager.beginTransaction().replace(R.id.client_content_frame, new UserLogin()).commit();

            //clearing global variables for this session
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

            finish();

        }

        // Runs for every selection, including logout, and returning true marks the item as
        // handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.client_drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
