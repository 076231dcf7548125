// Stand-in for the support library's android.support.v4.app.FragmentActivity, part of our own small
// fragment system: holds the FragmentManager and moves its fragments along with its own lifecycle
// (created in onCreate, views made and started in onStart, resumed in onPostResume, then paused,
// stopped and destroyed with the activity). Back pops the fragment back stack first; a selected options item
// goes to the fragments that take part in the menu first, a context menu item to the fragments and the fragments
// inside them. Activity results
// and permission results of requests a fragment started go back to that fragment.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import java.util.HashMap;

public class FragmentActivity extends Activity {
    private final FragmentManager mFragments = new FragmentManager(this, null);
    /** Requests started by fragments: the code sent to the system -> the fragment to answer. */
    private final HashMap<Integer, Fragment> mFragmentRequests = new HashMap<>();
    private int mNextRequestIndex = 1;

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fragments are not recreated from savedInstanceState here, and their state is not saved
        // either, unlike the support library, which restores the fragments it saved.
        super.onCreate(savedInstanceState);
        mFragments.dispatchState(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.dispatchState(Fragment.ACTIVITY_CREATED);
        mFragments.dispatchState(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragments.dispatchState(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.dispatchState(Fragment.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.dispatchState(Fragment.ACTIVITY_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.dispatchState(Fragment.INITIALIZING);
    }

    @Override
    public void onBackPressed() {
        if (!mFragments.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return mFragments.dispatchOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /** The fragments that take part in the menu add their items after the activity's. */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        boolean shown = super.onCreateOptionsMenu(menu);
        return mFragments.dispatchCreateOptionsMenu(menu, getMenuInflater()) || shown;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return mFragments.dispatchContextItemSelected(item) || super.onContextItemSelected(item);
    }

    /** Starts an activity for a fragment; the result is delivered to the fragment's onActivityResult. */
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (requestCode == -1) {
            startActivityForResult(intent, -1);
        } else {
            startActivityForResult(intent, registerRequest(fragment, requestCode));
        }
    }

    void requestPermissionsFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        requestPermissions(permissions, registerRequest(fragment, requestCode));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = mFragmentRequests.remove(requestCode);
        if (fragment != null) {
            fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Fragment fragment = mFragmentRequests.remove(requestCode);
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode & 0xffff, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The fragment's code stays in the lower 16 bits, a request number goes above them, so codes of
     * the activity's own requests (below 0x10000) never collide.
     */
    private int registerRequest(Fragment fragment, int requestCode) {
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
        int code = (mNextRequestIndex << 16) | requestCode;
        mNextRequestIndex = mNextRequestIndex % 0x7ffe + 1;
        mFragmentRequests.put(code, fragment);
        return code;
    }
}
