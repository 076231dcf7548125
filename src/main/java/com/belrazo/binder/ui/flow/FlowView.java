package com.belrazo.binder.ui.flow;

import com.belrazo.binder.model.entity.Feed;

import java.util.List;

/**
 * A flow screen that also lists the comments of its object.
 */
public interface FlowView extends BinderFlowView {

    /**
     * Lists the given comment feeds of the flow's object.
     */
    void showComments(List<Feed> comments);

    /** The object was saved on the server. */
    void onFlowSaved();
}
