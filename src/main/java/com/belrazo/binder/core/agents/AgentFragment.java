/*
 * Keeps its own list of agents, which the presenter's view callbacks change, and each change ends
 * in reload. loadItems hands out a copy of that list, and getName gives each agent's row text. The
 * presenter is initialized in onCreate and given this view in onViewCreated. It is cleaned up in
 * onDestroy before the fragment goes.
 */
package com.belrazo.binder.core.agents;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.belrazo.binder.common.event.BinderEvent;
import com.belrazo.binder.common.event.BinderEventBus;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.ui.agents.AgentUtils;
import com.belrazo.binder.ui.agents.AgentsPresenter;
import com.belrazo.binder.ui.agents.AgentsPresenterImpl;
import com.belrazo.binder.ui.agents.AgentsView;
import com.belrazo.binder.ui.common.ItemListFragment;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The desktop agents of the user's organization with their status (online, pending or offline), kept current as
 * agents come, go or change (AgentsPresenterImpl); the title is the organization's name. A tap on an agent hands it
 * and its folder to the binder screen that opened it (IMPORT_DESKTOP_FILES, argument "binder_id"), which imports the folder's files, and closes.
 */
public class AgentFragment extends ItemListFragment<Agent> implements AgentsView {
    private final AgentsPresenter presenter = new AgentsPresenterImpl();
    private final List<Agent> agents = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter.initialize(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.onViewCreate(this);
    }

    @Override
    public void onDestroy() {
        presenter.cleanup();
        super.onDestroy();
    }

    @Override
    protected List<Agent> loadItems() {
        // Returns a copy, so later changes from the presenter's callbacks leave a list already
        // handed out as it was.
        return new ArrayList<>(agents);
    }

    @Override
    protected String getName(Agent agent) {
        // Active is checked before pending, and an agent that is neither shows as Offline.
        int status = AgentUtils.isStatusActive(agent) ? R.string.Online
                : AgentUtils.isStatusPending(agent) ? R.string.Pending : R.string.Offline;
        // The agent_status string is formatted with the agent's name and the chosen status word.
        return getString(R.string.agent_status, agent.getName(), getString(status));
    }

    @Override
    protected void onItemClick(Agent agent) {
        BinderEvent event = new BinderEvent(agent, BinderEvent.IMPORT_DESKTOP_FILES);
        // The agent travels as the event's data and its folder as the extra, the layout that
        // IMPORT_DESKTOP_FILES describes.
        event.setExtras(agent.getFolder());
        // The binder id from the arguments routes the event to the screen that opened this list.
        event.setBinderId(getArguments().getString("binder_id"));
        BinderEventBus.getInstance().post(event);
        getActivity().finish();
    }

    @Override
    public void setListItems(List<Agent> agentList) {
        agents.clear();
        // A null list from the presenter leaves the list empty.
        if (agentList != null) {
            agents.addAll(agentList);
        }
        reload();
    }

    @Override
    public void showAgents(List<Agent> agentList) {
        reload();
    }

    @Override
    public void showAddedAgents(List<Agent> added) {
        agents.addAll(added);
        reload();
    }

    @Override
    public void showRemovedAgents(List<Agent> removed) {
        // removeAll matches by the agents' equals, so the removed entries must compare equal to
        // the ones kept here.
        agents.removeAll(removed);
        reload();
    }

    @Override
    public void showTitle(String title) {
        getActivity().setTitle(title);
    }

    @Override
    public void showProgress() {
        ProgressHelper.show(getActivity(), null, false);
    }

    @Override
    public void hideProgress() {
        ProgressHelper.dismiss();
    }

    @Override
    public void showError(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }
}
