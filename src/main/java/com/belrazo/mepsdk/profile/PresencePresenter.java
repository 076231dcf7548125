/*
 * Feeds one user's presence status to a PresenceView. attachView queries the status once and, only
 * for the signed-in user, subscribes to live changes from the session's PresenceManager. Both the
 * query result and live updates go to the current view and are dropped once the view is cleared.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.data.interactor.PresenceInteractor;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.core.CoreSession;
import com.belrazo.core.PresenceManager;
import com.belrazo.util.Log;

public class PresencePresenter implements ViewPresenter {
    private final static String TAG = PresencePresenter.class.getSimpleName();

    private final BaseUser user;
    private final PresenceManager manager;
    private PresenceView view;

    /**
     * Checks the view because the query can complete after detachView or cleanup has cleared it;
     * failures are only logged.
     */
    private final ResultCallback<PresenceInteractor.PresenceStatus> presenceCallback = new ResultCallback<PresenceInteractor.PresenceStatus>() {
        @Override
        public void onCompleted(PresenceInteractor.PresenceStatus presence) {
            if (view != null) {
                view.showPresence(presence);
            }
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            Log.d(TAG, "query user(id={}) presence status failed, code={}, msg={}",
                    user, errorCode, errorMessage);
        }
    };

    private final PresenceManager.PresenceListener listener = new PresenceManager.PresenceListener() {
        @Override
        public void onPresenceChanged(PresenceInteractor.PresenceStatus status) {
            if (view != null) {
                view.showPresence(status);
            }
        }
    };

    public PresencePresenter(BaseUser user) {
        this.user = user;
        this.manager = CoreSession.getInstance().getPresenceManager();
    }

    @Override
    public void cleanup() {
        manager.removeListener(listener);
        view = null;
    }

    @Override
    public void load(Void aVoid) {
    }

    @Override
    public void attachView(PresenceView presenceView) {
        view = presenceView;
        manager.queryPresence(user, presenceCallback);
        // Live updates are subscribed only for the user's own presence, while other users get just
        // the one-time query.
        if (user.isMyself()) {
            manager.addListener(listener);
        }
    }

    @Override
    public void detachView() {
        // Same effect as cleanup: stops live updates and clears the view, so any pending callbacks
        // do nothing.
        manager.removeListener(listener);
        view = null;
    }
}
