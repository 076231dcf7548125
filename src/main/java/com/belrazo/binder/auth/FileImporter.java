package com.belrazo.binder.auth;

import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.OrgMember;

/**
 * Imports the files of a desktop agent's folder into a binder.
 */
public interface FileImporter {

    /** Told of the user's agents as they change. */
    interface Listener {
    }

    void init(OrgMember user, Listener listener);

    void importFiles(Agent agent, Folder folder, String binderId, ResultCallback<Void> callback);

    void cleanup();
}
