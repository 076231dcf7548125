/*
 * Watches a transaction's binder for step items and turns each change into lists of added, changed
 * and removed steps for the view. loadDetails subscribes through an ItemManagerImpl with a watcher
 * that calls onItemsChanged with the item maps from before and after. Only items whose parent is
 * this transaction and whose list is "steps" count. The view hears about changes only if it
 * implements TransactionStepListener. cleanup ends the subscription before the base class cleans
 * up.
 */
package com.belrazo.binder.ui.flow.transaction;

import com.belrazo.binder.auth.ItemManagerImpl;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.FeedResource;
import com.belrazo.binder.ui.files.FilesPresenter;
import com.belrazo.binder.ui.flow.BinderFlowPresenter;
import com.belrazo.binder.ui.flow.FlowDetailsView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The presenter of a transaction's screen: the transaction's flow, and its steps as they change on the server
 * (told to a view that is a TransactionStepListener).
 */
public class TransactionDetailsPresenter extends BinderFlowPresenter<FlowDetailsView, BinderTransaction>
        implements FilesPresenter {
    /**
     * One manager per presenter, and its subscription lasts until cleanup.
     */
    private final ItemManagerImpl steps = new ItemManagerImpl();
    private final ItemManagerImpl.Watcher stepWatcher = this::onItemsChanged;

    /** Follows the transaction's steps. */
    public void loadDetails() {
        // With no base object nothing is subscribed, so loadDetails must come after the object is
        // set.
        if (baseObject != null) {
            BinderObject binder = new BinderObject();
            binder.setBinderId(baseObject.getBinderId());
            // The subscription covers the whole binder, so other objects' items arrive too and are
            // filtered by isStep.
            steps.subscribeItems(binder, stepWatcher);
        }
    }

    /** The binder is loaded: the steps as they stand. */
    public void onBinderLoaded() {
        if (view instanceof TransactionStepListener && baseObject != null) {
            ((TransactionStepListener) view).onStepsChanged(baseObject.getSteps());
        }
    }

    private void onItemsChanged(Map<String, String> before, Map<String, String> after) {
        if (!(view instanceof TransactionStepListener) || baseObject == null) {
            return;
        }
        TransactionStepListener listener = (TransactionStepListener) view;
        List<BinderTransaction.TransactionStep> added = new ArrayList<>(), changed = new ArrayList<>(),
                removed = new ArrayList<>();
        for (String id : after.keySet()) {
            // Steps are built from the binder id and item id alone, so the listener gets ids, not
            // the items' properties.
            BinderTransaction.TransactionStep step = new BinderTransaction.TransactionStep(baseObject.getBinderId(), id);
            // An id missing from before counts as added, and an id in both whose value string
            // differs counts as changed. Example: before {s1:"a"} and after {s1:"b", s2:"c"}, both
            // steps, give changed [s1] and added [s2]. An equal value adds nothing.
            if (isStep(after, id) && !before.containsKey(id)) {
                added.add(step);
            } else if (isStep(after, id) && !after.get(id).equals(before.get(id))) {
                changed.add(step);
            }
        }
        for (String id : before.keySet()) {
            // Removed means a step id found in before and absent from after.
            if (isStep(before, id) && !after.containsKey(id)) {
                removed.add(new BinderTransaction.TransactionStep(baseObject.getBinderId(), id));
            }
        }
        // Each listener call happens only for a non-empty list, in the order added, changed,
        // removed.
        if (!added.isEmpty()) {
            listener.onStepsAdded(added);
        }
        if (!changed.isEmpty()) {
            listener.onStepsChanged(changed);
        }
        if (!removed.isEmpty()) {
            listener.onStepsRemoved(removed);
        }
    }

    private boolean isStep(Map<String, String> items, String id) {
        // Both properties must match: the parent equals this transaction's id, and list is
        // "steps". A missing property fails the check.
        return baseObject.getId().equals(ItemManagerImpl.propertyOf(items, id, "parent"))
                && "steps".equals(ItemManagerImpl.propertyOf(items, id, "list"));
    }

    public void onFileOpened(String path, FeedResource resource) {
    }

    public void onFilesOpened(String folder, List<Attachment> files, boolean publicLink) {
    }

    /** The comments on a page of the transaction's files. */
    @Override
    public Collection<?> getItems(Attachment page) {
        // Returns the page's child ids under "comments", not the comment objects.
        return page.getChildIds("comments");
    }

    @Override
    public void cleanup() {
        steps.cleanup();
        super.cleanup();
    }
}
