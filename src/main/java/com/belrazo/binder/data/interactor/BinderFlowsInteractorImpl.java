package com.belrazo.binder.data.interactor;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.model.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a binder's todos (its items listed under "todos") and flows ("flows") from the store.
 */
public class BinderFlowsInteractorImpl implements BinderFlowsInteractor {
    /**
     * Null until init, so retrieveFlows needs init first.
     */
    private Binder2 binder;

    @Override
    public void init(Binder2 binder, Object listener) {
        // The listener is not kept; results go only to each call's callback.
        this.binder = binder;
    }

    @Override
    public void retrieveFlows(ResultCallback<List<ImageEntity>> callback) {
        List<ImageEntity> flows = new ArrayList<>();
        for (String id : binder.getChildIds("todos")) {
            flows.add(entity(new ChatSession(), id));
        }
        for (String id : binder.getChildIds("flows")) {
            flows.add(entity(new BinderFlow(), id));
        }
        callback.onCompleted(flows);
    }

    /**
     * Each entity is a new object with only its binder id and item id set.
     */
    private ImageEntity entity(ImageEntity entity, String id) {
        entity.setBinderId(binder.getBinderId());
        entity.setId(id);
        return entity;
    }
}
