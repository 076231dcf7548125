// Stand-in for the support library's android.support.v4.app.Fragment: a small fragment system of our
// own (the framework's android.app.Fragment can't serve: its getFragmentManager() is final and returns
// the framework type). The FragmentManager that holds a fragment moves it through its lifecycle;
// fragment state is not saved or restored across activity recreation.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int mState = INITIALIZING;
    FragmentActivity mHost;
    FragmentManager mFragmentManager;
    FragmentManager mChildFragmentManager;
    int mContainerId;
    String mTag;
    boolean mAdded;
    boolean mHidden;
    boolean mHasMenu;
    int mBackStackNesting;
    View mView;
    ViewGroup mContainer;

    private Bundle mArguments;
    private Fragment mTarget;

    public Fragment() {
    }

    // ---- lifecycle callbacks ----

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** An options item (e.g. the action bar's home) was selected; true when handled. */
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /** Adds the fragment's items to the options menu (when it takes part in it). */
    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
    }

    /** A context menu item of the fragment's views was selected; true when handled. */
    public boolean onContextItemSelected(MenuItem item) {
        return false;
    }

    /** Nothing to keep: this fragment system does not recreate fragments with their activity. */
    public void setRetainInstance(boolean retain) {
    }

    /** The fragment takes part in the options menu: its onCreateOptionsMenu and onOptionsItemSelected are asked. */
    public void setHasOptionsMenu(boolean hasMenu) {
        // Only sets the flag; the library also invalidates the host's options menu when the
        // fragment is added and not hidden.
        mHasMenu = hasMenu;
    }

    /** Not called: this fragment system keeps no state across activity recreation. */
    public void onSaveInstanceState(Bundle outState) {
    }

    // ---- state ----

    public final FragmentActivity getActivity() {
        return mHost;
    }

    public Context getContext() {
        return mHost;
    }

    public final FragmentActivity requireActivity() {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return mHost;
    }

    public final Resources getResources() {
        return requireActivity().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public final String getTag() {
        return mTag;
    }

    public View getView() {
        return mView;
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public void setTargetFragment(Fragment fragment, int requestCode) {
        // The request code is dropped here; the library keeps it for getTargetRequestCode.
        mTarget = fragment;
    }

    /** The manager this fragment was added to; null while it is not added. */
    public final FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    /** The manager for fragments placed inside this one; their containers are looked up in this fragment's view. */
    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(null, this);
            mChildFragmentManager.dispatchState(mState);
        }
        return mChildFragmentManager;
    }

    public final boolean isAdded() {
        return mHost != null && mAdded;
    }

    /** This fragment system removes fragments rather than detaching them. */
    public final boolean isDetached() {
        return false;
    }

    public final boolean isHidden() {
        return mHidden;
    }

    /** The fragment whose child manager holds this one; null for one held by the activity. */
    public final Fragment getParentFragment() {
        return mFragmentManager == null ? null : mFragmentManager.mParent;
    }

    /** A hint that the fragment is what the user sees; this fragment system shows and hides by transactions. */
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    // ---- activities and permissions, routed through the host so the results come back here ----

    public void startActivity(Intent intent) {
        requireActivity().startActivity(intent);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        requireActivity().startActivityFromFragment(this, intent, requestCode);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        requireActivity().requestPermissionsFromFragment(this, permissions, requestCode);
    }

    // ---- steps driven by FragmentManager (DialogFragment hooks into them) ----

    void performAttach(FragmentActivity host) {
        mHost = host;
    }

    void performCreate() {
        mState = CREATED;
        onCreate(null);
        dispatchChildren(CREATED);
    }

    View performCreateView(LayoutInflater inflater, ViewGroup container) {
        return onCreateView(inflater, container, null);
    }

    void performActivityCreated() {
        mState = ACTIVITY_CREATED;
        onActivityCreated(null);
        dispatchChildren(ACTIVITY_CREATED);
    }

    void performStart() {
        mState = STARTED;
        onStart();
        dispatchChildren(STARTED);
    }

    void performResume() {
        mState = RESUMED;
        onResume();
        dispatchChildren(RESUMED);
    }

    void performPause() {
        dispatchChildren(STARTED);
        mState = STARTED;
        onPause();
    }

    void performStop() {
        dispatchChildren(ACTIVITY_CREATED);
        mState = ACTIVITY_CREATED;
        onStop();
    }

    void performDestroyView() {
        dispatchChildren(CREATED);
        mState = CREATED;
        onDestroyView();
    }

    void performDestroy() {
        dispatchChildren(INITIALIZING);
        mState = INITIALIZING;
        onDestroy();
        mHost = null;
        mChildFragmentManager = null;
    }

    private void dispatchChildren(int state) {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.dispatchState(state);
        }
    }
}
