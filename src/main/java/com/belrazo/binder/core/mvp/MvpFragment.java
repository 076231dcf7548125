package com.belrazo.binder.core.mvp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import android.support.v4.app.FragmentManager;

import com.belrazo.binder.core.base.BaseFragment;
import com.belrazo.binder.ui.common.CommonAdapter;
import com.belrazo.binder.ui.common.MXDialogFragment;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * The fragment base under its mvp name: the screen's presenter P, its content set in initViews, an action bar
 * above the content for an ActionBarProvider, and the back key through handleBackPressed.
 */
public class MvpFragment<P> extends BaseFragment<P> {
    protected P mPresenter;
    protected LayoutInflater mInflater;
    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        initViews(savedInstanceState);
        // Without a provider, or with no content set in initViews, the content is returned bare,
        // possibly null.
        if (!(this instanceof ActionBarProvider) || contentView == null) {
            return contentView;
        }
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ActionBarView actionBar = new ActionBarView(getActivity());
        // A fragment that is a click listener gets the bar's left button.
        if (this instanceof View.OnClickListener) {
            actionBar.setLeftButtonListener((View.OnClickListener) this);
        }
        // Added first, so the bar sits above the content.
        root.addView(actionBar);
        // Height 0 with weight 1 fills what the bar leaves. The provider's config must not be
        // null.
        root.addView(contentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        ((ActionBarProvider) this).getActionBarConfig(false).configure(actionBar);
        return root;
    }

    /** A screen that goes away takes its progress indicator with it. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideProgress();
    }

    /** Builds the content (setContentView). */
    protected void initViews(Bundle savedInstanceState) {
    }

    public void setContentView(View view) {
        // Also kept as mRootView, the base fragment's root.
        contentView = view;
        mRootView = view;
    }

    /** The child fragments kept with the fragment (the meet screen's panels). */
    public FragmentManager getRetainedChildFragmentManager() {
        // This is the ordinary child fragment manager.
        return getChildFragmentManager();
    }

    /** A meet dialog's positive button (MXDialogFragment), by its tag. */
    public void onClickPositive(MXDialogFragment dialog) {
    }

    @Override
    public void onClickPositive(CommonAdapter dialog) {
        // Only MXDialogFragment dialogs reach the overload; others are ignored.
        if (dialog instanceof MXDialogFragment) {
            onClickPositive((MXDialogFragment) dialog);
        }
    }

    public View findViewById(int id) {
        // Searches only the content, not the bar; null before setContentView.
        return contentView == null ? null : contentView.findViewById(id);
    }

    /** The back key: true when the screen used it. */
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return handleBackPressed();
    }
}
