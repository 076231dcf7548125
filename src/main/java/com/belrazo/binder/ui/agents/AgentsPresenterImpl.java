/*
 * Presenter for the agents screen that passes a file importer's title and agent-list changes on to
 * the attached view. initialize registers on the event bus and creates the importer for the
 * current user, with this presenter as its listener. onViewCreate then shows progress and
 * subscribes to agents, filling the list or clearing it on error, and cleanup undoes both steps.
 */
package com.belrazo.binder.ui.agents;

import com.belrazo.binder.auth.FileImporter;
import com.belrazo.binder.auth.FileImporterImpl;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.auth.SessionImpl;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.ui.base.BasePresenter2;
import com.belrazo.binder.common.event.BinderEventBus;
import com.belrazo.util.Log;

import java.util.List;

public class AgentsPresenterImpl
        extends BasePresenter2<AgentsView, BaseUser>
        implements AgentsPresenter, FileImporter.Listener {
    private static final String TAG = AgentsPresenterImpl.class.getSimpleName();

    /**
     * Created in initialize and released in cleanup. Every use checks for null, so calls after
     * cleanup do nothing.
     */
    private FileImporter importer;

    @Override
    public void onTitleChanged() {
        if (importer != null) {
            String title = importer.getTitle();
            // Each callback checks attachedView first, so events that arrive with no view attached
            // are dropped.
            if (attachedView != null) {
                attachedView.showTitle(title);
            }
        }
    }

    @Override
    public void onAgentsUpdated(List<Agent> agents) {
        if (attachedView != null) {
            attachedView.showAgents(agents);
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();

        // Undoes the registration made in initialize. Setting the importer to null afterwards
        // turns later onTitleChanged calls into no-ops.
        BinderEventBus.getInstance().unregister(this);

        if (importer != null) {
            importer.cleanup();
            importer = null;
        }
    }

    @Override
    public void onAgentsAdded(List<Agent> added) {
        if (attachedView != null) {
            attachedView.showAddedAgents(added);
        }
    }

    @Override
    public void onAgentsRemoved(List<Agent> removed) {
        if (attachedView != null) {
            attachedView.showRemovedAgents(removed);
        }
    }

    @Override
    public void initialize(BaseUser model) {
        BinderEventBus.getInstance().register(this);
        OrgMember member = SessionImpl.getInstance().getCurrentUser();
        importer = new FileImporterImpl();
        importer.init(member, this);
    }

    @Override
    public void onViewCreate(AgentsView view) {
        super.onViewCreate(view);
        showProgress();
        // initialize must run first. Without an importer no subscription starts and the list is
        // not filled.
        if (importer != null) {
            importer.subscribeAgents(new ResultCallback<List<Agent>>() {
                @Override
                public void onCompleted(List<Agent> agentList) {
                    hideProgress();

                    if (attachedView != null) {
                        attachedView.setListItems(agentList);
                    }

                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    hideProgress();

                    if (attachedView != null) {
                        // On error the view receives null rather than an empty list, and the error
                        // is only logged.
                        attachedView.setListItems(null);
                    }

                    Log.e(TAG, "Error when subscribeAgents: errorCode = {}, message = {}", errorCode, errorMessage);

                }
            });
        }
    }

}
