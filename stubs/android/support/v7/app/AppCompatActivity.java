// Stand-in for the support library's android.support.v7.app.AppCompatActivity: a FragmentActivity of
// our own fragment system (see android.support.v4.app.FragmentActivity).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
