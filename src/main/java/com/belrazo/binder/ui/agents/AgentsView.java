/*
 * View contract for the agents screen. setListItems receives null when the presenter's agent
 * subscription fails.
 */
package com.belrazo.binder.ui.agents;

import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.common.mvp.BaseView;

import java.util.List;

public interface AgentsView extends BaseView {
    void showTitle(String title);

    void showAgents(List<Agent> agentList);

    void showRemovedAgents(List<Agent> removed);
    void showAddedAgents(List<Agent> added);

    void setListItems(List<Agent> agentList);
}
