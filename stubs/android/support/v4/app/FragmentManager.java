// Stand-in for the support library's android.support.v4.app.FragmentManager, part of our own small
// fragment system. Transactions and back-stack pops run synchronously on the main thread: commit()
// executes at once, so the fragments are in place (and brought up to the host's state) when it returns.
// A commit or popBackStack() issued from a fragment callback while the manager is busy runs right after
// the current step. The activity's manager finds containers in the activity's views, a child manager in
// its parent fragment's view.
package android.support.v4.app;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.ArrayList;

public class FragmentManager {
    private final FragmentActivity mActivity;
    final Fragment mParent;
    private final ArrayList<Fragment> mAdded = new ArrayList<>();
    private final ArrayList<Fragment> mActive = new ArrayList<>();
    private final ArrayList<FragmentTransaction> mBackStack = new ArrayList<>();
    private final ArrayDeque<Runnable> mPending = new ArrayDeque<>();
    private int mState = Fragment.INITIALIZING;
    private boolean mExecuting;

    FragmentManager(FragmentActivity activity, Fragment parent) {
        mActivity = activity;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The fragment last added into the container with this id (or, failing that, one the back stack keeps). */
    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (mAdded.get(i).mContainerId == id) {
                return mAdded.get(i);
            }
        }
        for (Fragment f : mActive) {
            if (f.mContainerId == id) {
                return f;
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (tag.equals(mAdded.get(i).mTag)) {
                return mAdded.get(i);
            }
        }
        for (Fragment f : mActive) {
            if (tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    public interface OnBackStackChangedListener {
        void onBackStackChanged();
    }

    private final ArrayList<OnBackStackChangedListener> mBackStackListeners = new ArrayList<>();

    public void addOnBackStackChangedListener(OnBackStackChangedListener listener) {
        mBackStackListeners.add(listener);
    }

    private void backStackChanged() {
        for (OnBackStackChangedListener l : new ArrayList<>(mBackStackListeners)) {
            l.onBackStackChanged();
        }
    }

    public int getBackStackEntryCount() {
        return mBackStack.size();
    }

    /**
     * Pops the top back-stack entry now; false when the back stack is empty. Like the library's, it
     * throws when called from a fragment callback while this manager is busy.
     */
    public boolean popBackStackImmediate() {
        if (mExecuting) {
            throw new IllegalStateException("FragmentManager is already executing transactions");
        }
        boolean[] popped = new boolean[1];
        run(() -> popped[0] = popTop());
        return popped[0];
    }

    // ---- execution ----

    FragmentActivity host() {
        return mParent != null ? mParent.mHost : mActivity;
    }

    /**
     * Nothing here checks for state loss, so this commit runs at any time; the library's commit
     * throws IllegalStateException once the activity's state has been saved.
     */
    int commit(FragmentTransaction t) {
        run(() -> execute(t));
        return t.mAddToBackStack ? mBackStack.indexOf(t) : -1;
    }

    void dispatchState(int state) {
        run(() -> {
            mState = state;
            moveAll();
        });
    }

    private void run(Runnable action) {
        mPending.add(action);
        if (mExecuting) {
            return;
        }
        mExecuting = true;
        try {
            Runnable next;
            while ((next = mPending.poll()) != null) {
                next.run();
            }
        } finally {
            mExecuting = false;
        }
    }

    private void execute(FragmentTransaction t) {
        for (FragmentTransaction.Op op : t.mOps) {
            Fragment f = op.fragment;
            switch (op.cmd) {
                case FragmentTransaction.OP_ADD:
                    op.done = add(f);
                    break;
                case FragmentTransaction.OP_REPLACE:
                    for (Fragment old : new ArrayList<>(mAdded)) {
                        if (old != f && old.mContainerId == f.mContainerId) {
                            remove(old);
                            op.replaced.add(old);
                        }
                    }
                    op.done = add(f);
                    break;
                case FragmentTransaction.OP_REMOVE:
                    op.done = remove(f);
                    break;
                case FragmentTransaction.OP_HIDE:
                case FragmentTransaction.OP_SHOW:
                    op.done = setHidden(f, op.cmd == FragmentTransaction.OP_HIDE);
                    break;
            }
        }
        if (t.mAddToBackStack) {
            t.bumpBackStackNesting(1);
            mBackStack.add(t);
        }
        moveAll();
        if (t.mAddToBackStack) {
            backStackChanged();
        }
    }

    private boolean popTop() {
        if (mBackStack.isEmpty()) {
            return false;
        }
        FragmentTransaction t = mBackStack.remove(mBackStack.size() - 1);
        for (int i = t.mOps.size() - 1; i >= 0; i--) {
            FragmentTransaction.Op op = t.mOps.get(i);
            Fragment f = op.fragment;
            switch (op.cmd) {
                case FragmentTransaction.OP_ADD:
                case FragmentTransaction.OP_REPLACE:
                    if (op.done) {
                        remove(f);
                    }
                    for (Fragment old : op.replaced) {
                        add(old);
                    }
                    break;
                case FragmentTransaction.OP_REMOVE:
                    if (op.done) {
                        add(f);
                    }
                    break;
                case FragmentTransaction.OP_HIDE:
                case FragmentTransaction.OP_SHOW:
                    if (op.done) {
                        setHidden(f, op.cmd == FragmentTransaction.OP_SHOW);
                    }
                    break;
            }
        }
        t.bumpBackStackNesting(-1);
        moveAll();
        backStackChanged();
        return true;
    }

    /** Lets the shown fragments that take part in the menu add their items; true when one does. */
    boolean dispatchCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
        boolean any = false;
        // Only this manager's fragments are asked, unlike the library, which also passes the
        // options menu on to each fragment's child fragment manager.
        for (Fragment f : new ArrayList<>(mAdded)) {
            if (f.mHasMenu && !f.mHidden) {
                f.onCreateOptionsMenu(menu, inflater);
                any = true;
            }
        }
        return any;
    }

    /** Offers a selected options item to the shown fragments that take part in the menu, newest first. */
    boolean dispatchOptionsItemSelected(MenuItem item) {
        // Child fragments never see the selected item here, unlike the library, which also offers
        // it to each fragment's child fragment manager.
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (f.mHasMenu && !f.mHidden && f.onOptionsItemSelected(item)) {
                return true;
            }
        }
        return false;
    }

    /** Asks the shown fragments, and the fragments inside them, until one handles the context item. */
    boolean dispatchContextItemSelected(MenuItem item) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (!f.mHidden && (f.onContextItemSelected(item) || f.mChildFragmentManager != null
                    && f.mChildFragmentManager.dispatchContextItemSelected(item))) {
                return true;
            }
        }
        return false;
    }

    private boolean add(Fragment f) {
        if (mAdded.contains(f)) {
            return false;
        }
        if (f.mFragmentManager != null && f.mFragmentManager != this) {
            throw new IllegalStateException("Fragment " + f + " belongs to another FragmentManager");
        }
        f.mFragmentManager = this;
        f.mAdded = true;
        mAdded.add(f);
        if (!mActive.contains(f)) {
            mActive.add(f);
        }
        return true;
    }

    private boolean remove(Fragment f) {
        if (!mAdded.remove(f)) {
            return false;
        }
        f.mAdded = false;
        return true;
    }

    private boolean setHidden(Fragment f, boolean hidden) {
        if (f.mHidden == hidden) {
            return false;
        }
        // No onHiddenChanged callback is made here, unlike the library, which calls it on the
        // fragment after each hide or show.
        f.mHidden = hidden;
        if (f.mView != null) {
            f.mView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
        return true;
    }

    /** Brings every fragment to where it belongs: removed ones down first, then the added ones up. */
    private void moveAll() {
        for (Fragment f : new ArrayList<>(mActive)) {
            if (!f.mAdded) {
                moveToState(f, f.mBackStackNesting > 0 ? Math.min(mState, Fragment.CREATED) : Fragment.INITIALIZING);
            }
        }
        for (Fragment f : new ArrayList<>(mAdded)) {
            moveToState(f, mState);
        }
    }

    private void moveToState(Fragment f, int target) {
        while (f.mState < target && f.mFragmentManager == this) {
            switch (f.mState) {
                case Fragment.INITIALIZING:
                    f.performAttach(host());
                    f.performCreate();
                    break;
                case Fragment.CREATED:
                    createView(f);
                    f.performActivityCreated();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.performStart();
                    break;
                default:
                    f.performResume();
                    break;
            }
        }
        while (f.mState > target) {
            switch (f.mState) {
                case Fragment.RESUMED:
                    f.performPause();
                    break;
                case Fragment.STARTED:
                    f.performStop();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.performDestroyView();
                    if (f.mContainer != null && f.mView != null) {
                        f.mContainer.removeView(f.mView);
                    }
                    f.mView = null;
                    f.mContainer = null;
                    break;
                default:
                    f.performDestroy();
                    mActive.remove(f);
                    if (!f.mAdded) {
                        f.mFragmentManager = null;
                        f.mBackStackNesting = 0;
                        f.mHidden = false;
                    }
                    break;
            }
        }
    }

    private void createView(Fragment f) {
        ViewGroup container = null;
        if (f.mContainerId != 0) {
            View root = mParent != null ? mParent.getView() : null;
            View found = mParent == null ? mActivity.findViewById(f.mContainerId)
                    : root != null ? root.findViewById(f.mContainerId) : null;
            if (!(found instanceof ViewGroup)) {
                throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.mContainerId)
                        + " for fragment " + f);
            }
            container = (ViewGroup) found;
        }
        f.mContainer = container;
        View view = f.performCreateView(host().getLayoutInflater(), container);
        f.mView = view;
        if (view != null) {
            if (container != null) {
                container.addView(view);
            }
            if (f.mHidden) {
                view.setVisibility(View.GONE);
            }
            f.onViewCreated(view, null);
        }
    }
}
