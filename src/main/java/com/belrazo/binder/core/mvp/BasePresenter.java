package com.belrazo.binder.core.mvp;

import android.widget.Toast;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.core.base.BaseView;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.util.Log;

/**
 * The presenter base of the flow screens: init hands it its data D (initialize), then it drives the view V while
 * attached; progress is shown on a view that can show it.
 */
public abstract class BasePresenter<V, D> extends MvpPresenterBase<V, D> {

    /**
     * Only hands the data to initialize; subclasses override initialize.
     */
    public void init(D data) {
        initialize(data);
    }

    @Override
    public void initialize(D data) {
    }

    /** The view has started. */
    public void onStart() {
    }

    /** Loads what the view shows. */
    public void loadData(boolean forceLoad) {
    }

    /**
     * Does nothing when the view is null or not a BaseView.
     */
    public void showProgress() {
        if (view instanceof BaseView) {
            ((BaseView) view).showProgress();
        }
    }

    public void hideProgress() {
        if (view instanceof BaseView) {
            ((BaseView) view).hideProgress();
        }
    }

    /**
     * A null message shows nothing. The app context lets the toast show without an activity.
     */
    public void showErrorMessage(String message) {
        if (message != null) {
            Toast.makeText(AppResources.getAppContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /** A callback that ends the progress shown for a request and tells the user of an error. */
    protected <T> ResultCallback<T> createCallback(Class<T> type, final String tag) {
        // type only fixes T. Both outcomes hide the progress.
        return new ResultCallback<T>() {
            @Override
            public void onCompleted(T result) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                // The error code is only logged; the user sees just the message.
                Log.e(tag, "errorCode={}, message={}", errorCode, message);
                hideProgress();
                showErrorMessage(message);
            }
        };
    }
}
