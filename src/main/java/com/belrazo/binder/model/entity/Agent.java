package com.belrazo.binder.model.entity;

import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;

/**
 * A desktop agent of the organization, whose folders a user can import into a binder: an entry (id, name, status)
 * of the "agents" list of the organization's object (objectId), read from the store.
 */
public class Agent extends BaseEntity {

    private DataNode entry() {
        final DataNode[] found = new DataNode[1];
        Request req = new Request("RETRIEVE_LIST");
        req.setObjectId(objectId);
        req.addArgument("property", "agents");
        networkDefs.sendRequest(req, (NetworkDefs.ResponseHandler) (response, id) -> {
            for (DataNode node : response.isSuccess() ? response.getData().getChildren("agents")
                    : java.util.Collections.<DataNode>emptyList()) {
                found[0] = getId().equals(node.getString("id")) ? node : found[0];
            }
        });
        return found[0];
    }

    public String getName() {
        DataNode entry = entry();
        return entry == null ? null : entry.getString("name");
    }

    /** 100 when active; 0, 10, 20 or 30 while pending (see AgentUtils). */
    @Override
    public int getStatus() {
        DataNode entry = entry();
        return entry == null ? 0 : entry.getInt("status");
    }

    /** The same agent of the same organization. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Agent && getId().equals(((Agent) o).getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }
}
