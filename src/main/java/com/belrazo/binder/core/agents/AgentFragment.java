package com.belrazo.binder.core.agents;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.ui.common.ItemListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The desktop agents of the user's organization (its items listed under "agents"), by name.
 */
public class AgentFragment extends ItemListFragment<Agent> {

    @Override
    protected List<Agent> loadItems() {
        String orgId = BinderClient.getSdk().getOrgId();
        List<Agent> agents = new ArrayList<>();
        for (String id : listIds(orgId, "", "agents")) {
            Agent agent = new Agent();
            agent.setBinderId(orgId);
            agent.setId(id);
            agents.add(agent);
        }
        return agents;
    }

    @Override
    protected String getName(Agent agent) {
        return agent.getName();
    }
}
