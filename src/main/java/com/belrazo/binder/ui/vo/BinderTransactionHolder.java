package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderTransaction;

import org.parceler.Parcel;

/**
 * A transaction handed to a screen (argument "arg_binder_transaction"), by its binder and id.
 */
@Parcel
public class BinderTransactionHolder {
    String binderId;
    String transactionId;

    public void setTransaction(BinderTransaction transaction) {
        binderId = transaction.getBinderId();
        transactionId = transaction.getId();
    }

    public BinderTransaction getTransaction() {
        // Built from the two ids by BinderTransaction.create; nothing else of the transaction is
        // carried.
        return BinderTransaction.create(binderId, transactionId);
    }
}
