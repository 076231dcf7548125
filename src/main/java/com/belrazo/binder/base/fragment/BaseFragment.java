/*
 * Base of fragments that show a modal progress through ProgressHelper and show CommonAdapter
 * dialogs under a tag. Answers come back through the Callback methods, which are empty here;
 * subclasses override them and tell the questions apart by the dialog's tag.
 */
package com.belrazo.binder.base.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belrazo.binder.ui.common.CommonAdapter;
import com.belrazo.binder.ui.common.ProgressHelper;

/**
 * Fragment base: progress, tagged dialogs and their answers.
 */
public class BaseFragment extends Fragment implements AlertDialogFragment.Callback {
    protected View mRootView;

    public void showDialog(CommonAdapter dialog, String tag) {
        // The dialog is shown only while the fragment is added to an activity; at any other time
        // the call does nothing.
        if (isAdded()) {
            dialog.show(getFragmentManager(), tag);
        }
    }

    @Override
    public void onClickNegative(CommonAdapter dialog) {
    }

    @Override
    public void onClickPositive(CommonAdapter dialog) {
    }

    public void showProgress() {
        ProgressHelper.show(getActivity(), null, false);
    }

    public void hideProgress() {
        ProgressHelper.dismiss();
    }

    /** The request failed for want of a connection: the screen is closed. */
    public void onDismissed() {
        hideProgress();
        // Once the fragment is detached, getActivity returns null, and then only the progress is
        // hidden.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
