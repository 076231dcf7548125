package com.belrazo.binder.ui.flow.transaction;

import com.belrazo.binder.model.entity.BinderTransaction;

import java.util.List;

/**
 * Told when a transaction's steps change on the server.
 */
public interface TransactionStepListener {
    /**
     * Added, removed and changed steps each come in their own call with their list.
     */
    void onStepsAdded(List<BinderTransaction.TransactionStep> steps);

    void onStepsRemoved(List<BinderTransaction.TransactionStep> steps);

    void onStepsChanged(List<BinderTransaction.TransactionStep> steps);
}
