package com.belrazo.binder.model.entity;

import com.belrazo.isdk.protocol.DataNode;

/**
 * A desktop agent of the organization, whose folders a user can import into a binder: an entry (id, name, status)
 * of the "agents" list of the organization's object (objectId), read from the store.
 */
public class Agent extends BaseEntity {

    private DataNode entry() {
        DataNode found = null;
        for (DataNode node : list(networkDefs, objectId, null, "agents")) {
            // The whole list is scanned, and when ids repeat the last match wins. Every getter
            // reads the list again.
            found = getId().equals(node.getString("id")) ? node : found;
        }
        return found;
    }

    public String getName() {
        DataNode entry = entry();
        return entry == null ? null : entry.getString("name");
    }

    /** The folder the agent shares: the stored object its entry names ("folder"). */
    public Folder getFolder() {
        DataNode entry = entry();
        Folder folder = new Folder();
        // Always returns a Folder; when there is no entry, its object id is null.
        folder.setObjectId(entry == null ? null : entry.getString("folder"));
        return folder;
    }

    /** 100 when active; 0, 10, 20 or 30 while pending (see AgentUtils). */
    @Override
    public int getStatus() {
        DataNode entry = entry();
        // A missing entry reads as status 0, the same value as a pending state.
        return entry == null ? 0 : entry.getInt("status");
    }

    /** The same agent of the same organization. */
    @Override
    public boolean equals(Object o) {
        // Only the ids are compared. hashCode uses the same id, so the two stay consistent.
        return o instanceof Agent && getId().equals(((Agent) o).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
