package com.belrazo.binder.core.agents;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.ui.common.ItemListFragment;
import com.belrazo.isdk.protocol.DataNode;

import java.util.List;

/**
 * The desktop agents of the user's organization (its "agents" list), by name.
 */
public class AgentFragment extends ItemListFragment<DataNode> {

    @Override
    protected List<DataNode> loadItems() {
        return list(BinderClient.getSdk().getOrgId(), "", "agents");
    }

    @Override
    protected String getName(DataNode agent) {
        return agent.getString("name");
    }
}
