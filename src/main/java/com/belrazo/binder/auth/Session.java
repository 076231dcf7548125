package com.belrazo.binder.auth;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.OrgMember;

/**
 * The signed-in user's session as screens see it: the user, and listeners told when the user's profile changes.
 */
public interface Session {

    OrgMember getCurrentUser();

    /**
     * A listener stays held and subscribed until removeListener. Adding one that is already held
     * does nothing.
     */
    void addListener(UserProfileListener listener);

    /**
     * Ends that listener's subscription. A listener that was never added is ignored.
     */
    void removeListener(UserProfileListener listener);

    /** Told on the main thread; a listener overrides what it needs. */
    interface UserProfileListener {
        default void onBinderUpdated(Binder2 binder) {
        }

        default void onUserProfileUpdated() {
        }

        default void onUserAvatarUpdated() {
        }

        default void onUserNameUpdated() {
        }

        default void onSessionStarted() {
        }

        default void onSettingsUpdated() {
        }

        default void onSessionEnded() {
        }
    }
}
