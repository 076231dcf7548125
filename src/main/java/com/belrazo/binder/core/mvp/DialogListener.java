package com.belrazo.binder.core.mvp;

import com.belrazo.binder.base.fragment.AlertDialogFragment;

/**
 * Hears a question dialog's buttons.
 */
public interface DialogListener extends AlertDialogFragment.Callback {
}
