package com.belrazo.binder.data.interactor;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.ImageEntity;

import java.util.List;

/**
 * The todos and flows of a binder.
 */
public interface BinderFlowsInteractor {

    /**
     * Call before retrieveFlows, which reads the binder set here.
     */
    void init(Binder2 binder, Object listener);

    void retrieveFlows(ResultCallback<List<ImageEntity>> callback);
}
