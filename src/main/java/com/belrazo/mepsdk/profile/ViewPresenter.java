package com.belrazo.mepsdk.profile;

import com.belrazo.binder.framework.mvp.BasePresenter;

/**
 * A presenter of a presence view.
 */
interface ViewPresenter extends BasePresenter<PresenceView, Void> {
}
