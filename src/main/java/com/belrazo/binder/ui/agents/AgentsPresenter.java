package com.belrazo.binder.ui.agents;

import com.belrazo.binder.model.entity.BaseUser;

/**
 * The agents screen's presenter: the organization's desktop agents, kept current while the screen is there.
 */
public interface AgentsPresenter {

    void initialize(BaseUser user);

    /**
     * Hands over the view the agents are shown on.
     */
    void onViewCreate(AgentsView view);

    void cleanup();
}
