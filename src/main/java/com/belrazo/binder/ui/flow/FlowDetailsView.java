/*
 * Adds feed, input-panel, open-state and action-menu calls to the flow screen contract.
 */
package com.belrazo.binder.ui.flow;

/**
 * The flow details screen.
 */
public interface FlowDetailsView extends BinderFlowView {

    void refreshFeeds();

    void resetInputPanel();

    void onFlowStateChanged(boolean isOpen);

    void refreshActionMenu();
}
