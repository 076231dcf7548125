package com.belrazo.binder.base.fragment;

import com.belrazo.binder.ui.common.CommonAdapter;

/**
 * Answers from a dialog built with {@link CommonAdapter.DeleteDialogBuilder}; the dialog's tag tells
 * which question it was.
 */
public final class AlertDialogFragment {

    private AlertDialogFragment() {
    }

    /**
     * The dialog is passed back so that one callback can tell dialogs apart by their tags.
     */
    public interface Callback {
        void onClickNegative(CommonAdapter dialog);

        void onClickPositive(CommonAdapter dialog);
    }
}
