package com.belrazo.binder.auth;

import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.OrgMember;

import java.util.List;

/**
 * The organization's desktop agents, and the import of an agent folder's files into a binder.
 */
public interface FileImporter {

    /** Told of the organization's agents as they change, and of its name (the title). */
    interface Listener {
        /**
         * Told only when the name differs from the one last told.
         */
        void onTitleChanged();

        void onAgentsUpdated(List<Agent> agents);

        void onAgentsAdded(List<Agent> agents);

        void onAgentsRemoved(List<Agent> agents);
    }

    void init(OrgMember user, Listener listener);

    /** The organization's agents; the listener is then told of those added, removed and changed. */
    void subscribeAgents(ResultCallback<List<Agent>> callback);

    /** The name of the agents' organization. */
    String getTitle();

    /**
     * Copies the folder's entries into the binder, one at a time. The first failure stops the
     * import.
     */
    void importFiles(Agent agent, Folder folder, String binderId, ResultCallback<Void> callback);

    /**
     * Stops following the organization. The listener is told nothing afterwards.
     */
    void cleanup();
}
