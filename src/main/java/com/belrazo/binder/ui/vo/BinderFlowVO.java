package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFlow;

import org.parceler.Parcel;

/**
 * A flow handed to a screen (argument "BinderFlowVO"), by its binder and id.
 */
@Parcel
public class BinderFlowVO {
    String binderId;
    String flowId;

    public void setFlow(BinderFlow flow) {
        binderId = flow.getBinderId();
        flowId = flow.getId();
    }

    /**
     * A new flow holding only the binder id and flow id; its other fields are unset.
     */
    public BinderFlow getFlow() {
        BinderFlow flow = new BinderFlow();
        flow.setBinderId(binderId);
        flow.setId(flowId);
        return flow;
    }
}
