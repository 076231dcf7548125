package com.belrazo.binder.core.mvp;

import com.belrazo.binder.base.fragment.AlertDialogFragment;
import com.belrazo.binder.ui.common.CommonDialogFragment;

/**
 * Answers from a CommonDialogFragment; its tag tells which question it was.
 */
public final class CommonDialogs {

    private CommonDialogs() {
    }

    /**
     * Adds a CommonDialogFragment's positive button to the alert callbacks.
     */
    public interface Listener extends AlertDialogFragment.Callback {
        void onClickPositive(CommonDialogFragment dialog);
    }
}
