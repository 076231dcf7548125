// Stand-in for the support library's android.support.v4.app.DialogFragment, part of our own small
// fragment system. show() adds the fragment without a container; its Dialog (onCreateDialog, by default
// a plain Dialog holding the view from onCreateView) is shown while the fragment is started and is
// dismissed with its view. Dismissing the dialog (or dismiss()) removes the fragment. Added into a
// container instead, it behaves as a plain fragment.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {
    private Dialog mDialog;
    private boolean mCancelable = true;
    private boolean mShowsDialog;
    private boolean mDismissed = true;
    private boolean mViewDestroyed;

    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    /** Shows the dialog by adding it in the transaction, which is committed. */
    public int show(FragmentTransaction transaction, String tag) {
        mDismissed = false;
        return transaction.add(this, tag).commit();
    }

    public void dismiss() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        if (mDialog != null) {
            mDialog.dismiss();
        }
        FragmentManager fm = getFragmentManager();
        if (fm != null && isAdded()) {
            // Removes even a dialog shown by a back-stack transaction; the library pops that
            // back-stack entry instead.
            fm.beginTransaction().remove(this).commit();
        }
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        if (mDialog != null) {
            mDialog.setCancelable(cancelable);
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog; the library passes getTheme(), so a theme set by setStyle applies.
        return new Dialog(getActivity());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mViewDestroyed) {
            dismiss();
        }
    }

    @Override
    void performCreate() {
        mShowsDialog = mContainerId == 0;
        mDismissed = false;
        super.performCreate();
    }

    @Override
    View performCreateView(LayoutInflater inflater, ViewGroup container) {
        if (mShowsDialog) {
            mDialog = onCreateDialog(null);
        }
        return super.performCreateView(inflater, container);
    }

    @Override
    void performActivityCreated() {
        if (mDialog != null) {
            if (mView != null) {
                mDialog.setContentView(mView);
            }
            mDialog.setOwnerActivity(getActivity());
            mDialog.setCancelable(mCancelable);
            mDialog.setOnDismissListener(this);
        }
        super.performActivityCreated();
    }

    @Override
    void performStart() {
        super.performStart();
        if (mDialog != null) {
            mViewDestroyed = false;
            mDialog.show();
        }
    }

    @Override
    void performStop() {
        super.performStop();
        if (mDialog != null) {
            mDialog.hide();
        }
    }

    @Override
    void performDestroyView() {
        super.performDestroyView();
        if (mDialog != null) {
            mViewDestroyed = true;
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
