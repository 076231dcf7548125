package com.belrazo.binder.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A transaction of a binder (listed under "transactions"): a title and its steps, items listed under "steps" of the
 * transaction in their order, each for one member to take one of its actions.
 */
public class BinderTransaction extends BaseEntity {
    /** The state of a step taken (0: not taken yet). */
    public static final int STEP_DONE = 20;

    public static BinderTransaction create(String binderId, String id) {
        // Only sets the keys; nothing is read until a getter is called.
        return init(new BinderTransaction(), binderId, id);
    }

    /**
     * Shared by the transaction, its steps and their logs, so all are keyed the same way.
     */
    private static <T extends BaseEntity> T init(T entity, String binderId, String id) {
        entity.setBinderId(binderId);
        entity.setId(id);
        return entity;
    }

    public String getTitle() {
        return getStringProperty("title");
    }

    /** How long, in milliseconds, a step's action may take on the server before the user is told to wait. */
    public long getTimeout() {
        return getLongProperty("timeout");
    }

    public List<TransactionStep> getSteps() {
        List<TransactionStep> steps = new ArrayList<>();
        // The order of the ids under "steps" is the order the steps are taken in.
        for (String id : getChildIds("steps")) {
            // Steps are keyed by the transaction's binder id.
            steps.add(new TransactionStep(getBinderId(), id));
        }
        return steps;
    }

    /** The step to take now: the first one not done; null when all are done. */
    public TransactionStep getCurrentStep() {
        for (TransactionStep step : getSteps()) {
            // Any state but 20 counts as not done, e.g. 0. The first such step is returned even if
            // later steps are done.
            if (step.getState() != STEP_DONE) {
                return step;
            }
        }
        return null;
    }

    public static class TransactionStep extends BaseEntity {
        public TransactionStep(String binderId, String id) {
            // The constructor keys the step through the same helper as create.
            init(this, binderId, id);
        }

        public String getTitle() {
            return getStringProperty("title");
        }

        public int getState() {
            return getIntProperty("state");
        }

        /** The user id of the member who takes the step. */
        public String getAssigneeId() {
            return getStringProperty("assignee");
        }

        /** The actions the member may take, e.g. "Approve". */
        public List<String> getActions() {
            List<String> actions = getStringList("actions");
            // Never null: a missing list gives a new empty one.
            return actions == null ? new ArrayList<String>() : actions;
        }

        /** The file of the binder the step is about; null when there is none. */
        public BinderFile getFile() {
            String id = getStringProperty("file");
            // Only a null id means no file; an empty id still yields one.
            if (id == null) {
                return null;
            }
            BinderFile file = new BinderFile();
            file.setBinderId(getBinderId());
            file.setId(id);
            return file;
        }

        /** The action taken; null until the step is done. */
        public String getAction() {
            // Read from the step's store item, so it follows the server's updates.
            return getStringProperty("action");
        }
    }

    public static class TransactionStepLog extends BaseEntity {
        public TransactionStepLog(String binderId, String id) {
            init(this, binderId, id);
        }
    }
}
