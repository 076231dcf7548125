package com.belrazo.binder.base.mvp;

import android.widget.Toast;

import com.belrazo.binder.core.base.BasePresenter;

/**
 * The fragment base of the signature screens: the presenter's errors are told in a toast, and the presenter is
 * cleaned up (its subscriptions end) with the screen.
 */
public class BaseFragment<P extends BasePresenter<?, ?>> extends com.belrazo.binder.core.base.BaseFragment<P> {

    public void showError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        // The presenter is cleaned up before the base's own teardown. A screen with no presenter
        // skips this.
        if (presenter != null) {
            presenter.cleanup();
        }
        super.onDestroy();
    }
}
