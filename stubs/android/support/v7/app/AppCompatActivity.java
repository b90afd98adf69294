// Stand-in for the support library's android.support.v7.app.AppCompatActivity (not served here):
// a plain Activity whose support action bar is the framework's toolbar action bar.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
