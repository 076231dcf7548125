// Stand-in for the support library's android.support.v7.app.AppCompatActivity: a FragmentActivity of
// our own fragment system (see android.support.v4.app.FragmentActivity) whose support action bar wraps
// the framework's (a toolbar set as action bar needs a theme without the window's own action bar).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** The action bar, or null when the activity has none. */
    public ActionBar getSupportActionBar() {
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }
}
