package com.belrazo.binder.model.entity;

/**
 * A transaction of a binder, with its steps and their logs (items of the same binder).
 */
public class BinderTransaction extends BaseEntity {

    public static BinderTransaction create(String binderId, String id) {
        return init(new BinderTransaction(), binderId, id);
    }

    private static <T extends BaseEntity> T init(T entity, String binderId, String id) {
        entity.setBinderId(binderId);
        entity.setId(id);
        return entity;
    }

    public static class TransactionStep extends BaseEntity {
        public TransactionStep(String binderId, String id) {
            init(this, binderId, id);
        }
    }

    public static class TransactionStepLog extends BaseEntity {
        public TransactionStepLog(String binderId, String id) {
            init(this, binderId, id);
        }
    }
}
