/*
 * Supplies the signed-in member to a ProfileView and performs logout. It reads the current member
 * once from the session singleton and registers for profile, avatar and name updates, each of
 * which rebinds that same member to the attached view. Presence is delegated to a
 * PresencePresenter built for the same member and attached to the same view. detachView and
 * cleanup each undo their own half of this for both presenters.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.auth.Session;
import com.belrazo.binder.auth.SessionImpl;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.mepsdk.MepSdk;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

/**
 * The ProfilePresenter
 *
 */
class ProfilePresenterImpl implements ProfilePresenter {
    private ProfileView view;
    /**
     * Field order matters: currentUser reads from repository and presencePresenter needs
     * currentUser, so these three must stay in this order.
     */
    private final Session repository = SessionImpl.getInstance();
    private final OrgMember currentUser = repository.getCurrentUser();
    private final PresencePresenter presencePresenter = new PresencePresenter(currentUser);
    private final Session.UserProfileListener callback = new Session.UserProfileListener() {

        @Override
        public void onBinderUpdated(Binder2 binder) {

        }

        @Override
        public void onUserProfileUpdated() {
            if (view != null) {
                view.bindProfile(currentUser);
            }
        }

        @Override
        public void onUserAvatarUpdated() {
            if (view != null) {
                view.bindProfile(currentUser);
            }
        }

        @Override
        public void onUserNameUpdated() {
            if (view != null) {
                view.bindProfile(currentUser);
            }
        }

        @Override
        public void onSessionStarted() { }

        @Override
        public void onSettingsUpdated() {
        }

        @Override
        public void onSessionEnded() {
        }
    };

    ProfilePresenterImpl() {
        // Each instance stays registered with the session until cleanup is called.
        repository.addListener(callback);
    }

    @Override
    public void logout() {
        // start show processing dialog
        if (view != null) {
            view.showProgress();
        }

        // Success clears stored data and hides progress; failure only logs and hides progress.
        MepSdk.logout(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                if (view != null) {
                    view.clearData();
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e("MyProfile", "performLogout: errorCode={}, errorMsg={}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public OrgMember getCurrentUser() {
        return currentUser;
    }

    @Override
    public void cleanup() {
        repository.removeListener(callback);
        presencePresenter.cleanup();
    }

    @Override
    public void load(Void aVoid) {
        presencePresenter.load(aVoid);
    }

    @Override
    public void detachView() {
        view = null;
        presencePresenter.detachView();
    }

    @Override
    public void attachView(ProfileView profileView) {
        view = profileView;
        // The header is bound before presence is queried, and the same view receives presence
        // results because ProfileView extends PresenceView.
        view.bindProfile(currentUser);
        presencePresenter.attachView(profileView);
    }
}
