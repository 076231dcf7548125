package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.common.mvp.BaseView;

/**
 * View side of the decline-reason screen.
 */
public interface DeclineReasonView extends BaseView {

    /**
     * Show file has been deleted alert.
     */
    void showFileDeletedAlert();
}
