/*
 * Callback for views that display a presence status.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.data.interactor.PresenceInteractor;
import com.belrazo.binder.core.base.BaseView;

public interface PresenceView extends BaseView {
    void showPresence(PresenceInteractor.PresenceStatus presenceStatus);
}
