/*
 * Keeps a snapshot of the organization's agents and imports a folder's entries into a binder.
 * subscribeAgents must run first: its handler takes the snapshot when the SUBSCRIBE_GROUP request
 * is answered. After that, each push rereads the "agents" list and compares it with the last
 * snapshot, so the listener is told only of the differences. importFiles is separate from the
 * subscription: it sends one CREATE_OBJECT per folder entry, waiting for each reply before sending
 * the next. cleanup ends the subscription and drops the listener, so later pushes reach no one.
 */
package com.belrazo.binder.auth;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Follows the organization's desktop agents: the entries (id, name, status) of its "agents" list. Imports copy each
 * entry of the agent's folder into the binder as a file (CREATE_OBJECT) naming the entry's stored
 * resource, one after the other.
 */
public class FileImporterImpl implements FileImporter {
    private final NetworkDefs client = BinderClient.getSdk();
    private Listener listener;
    /**
     * Random id used as the request id and as the key of the registered handler, so the server's
     * pushes come back to that handler; cleanup needs it to unsubscribe.
     */
    private String subscription;
    /** The agents last told (name and status by id), and the organization's name. */
    private Map<String, String> agents = new LinkedHashMap<>();
    /**
     * Name last reported, compared on each push to decide whether onTitleChanged fires.
     */
    private String title;

    @Override
    public void init(OrgMember user, Listener listener) {
        // the server takes the importing user from the session
        this.listener = listener;
    }

    /** Follows the organization (SUBSCRIBE_GROUP): its "agents" list after each change is compared with the last. */
    @Override
    public void subscribeAgents(final ResultCallback<List<Agent>> callback) {
        subscription = UUID.randomUUID().toString();
        client.registerHandler(subscription, new NetworkDefs.SubscriptionHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                // A failed subscription leaves the agents map empty and the title null.
                if (!response.isSuccess()) {
                    callback.onError(response.getErrorCode(), response.getErrorMessage());
                    return;
                }
                // The first snapshot is taken when the subscription is answered; the callback gets
                // every agent, and the listener is not told of any of them.
                agents = readAgents();
                title = getTitle();
                callback.onCompleted(toAgents(agents.keySet()));
            }

            @Override
            public void onEvent(Response event, String requestId) {
                // An agent counts as changed when its "name/status" string differs, e.g. "Desk/1"
                // becoming "Desk/2"; a new id is added, and a missing id is removed.
                Map<String, String> before = agents;
                agents = readAgents();
                List<String> added = new ArrayList<>(), changed = new ArrayList<>(), removed = new ArrayList<>();
                for (String id : agents.keySet()) {
                    if (!before.containsKey(id)) {
                        added.add(id);
                    } else if (!before.get(id).equals(agents.get(id))) {
                        changed.add(id);
                    }
                }
                for (String id : before.keySet()) {
                    if (!agents.containsKey(id)) {
                        removed.add(id);
                    }
                }
                // The snapshot is replaced even with no listener, so a listener set later hears
                // only of changes made after that point.
                if (listener == null) {
                    return;
                }
                if (!added.isEmpty()) {
                    listener.onAgentsAdded(toAgents(added));
                }
                if (!removed.isEmpty()) {
                    listener.onAgentsRemoved(toAgents(removed));
                }
                if (!changed.isEmpty()) {
                    listener.onAgentsUpdated(toAgents(changed));
                }
                // The name is read again from the store after the push and reported only when it
                // differs from the one kept.
                if (!java.util.Objects.equals(getTitle(), title)) {
                    title = getTitle();
                    listener.onTitleChanged();
                }
            }
        });
        Request req = new Request("SUBSCRIBE_GROUP");
        req.setRequestId(subscription);
        req.setObjectId(client.getOrgId());
        req.setSubscribe(true);
        client.postRequest(req);
    }

    /** The organization's agents in the store: name and status by id. */
    private Map<String, String> readAgents() {
        Map<String, String> read = new LinkedHashMap<>();
        for (DataNode node : BaseEntity.list(client, client.getOrgId(), null, "agents")) {
            // The value joins name and status, e.g. "Desk/1", so a single string comparison
            // catches a change in either.
            read.put(node.getString("id"), node.getString("name") + "/" + node.getInt("status"));
        }
        return read;
    }

    /**
     * Each agent is addressed by the organization id as its object and the agent id as its item.
     */
    private List<Agent> toAgents(Collection<String> ids) {
        List<Agent> list = new ArrayList<>();
        for (String id : ids) {
            Agent agent = new Agent();
            agent.setObjectId(client.getOrgId());
            agent.setItemId(id);
            list.add(agent);
        }
        return list;
    }

    @Override
    public String getTitle() {
        // The organization's own object is read with an empty item id.
        return client.getStore().getStringProperty(client.getOrgId(), "", "name");
    }

    @Override
    public void importFiles(Agent agent, Folder folder, String binderId, ResultCallback<Void> callback) {
        importEntries(folder.getEntries(), 0, binderId, callback);
    }

    private void importEntries(final List<Folder> entries, final int next, final String binderId,
                               final ResultCallback<Void> callback) {
        // The index reaching the list size ends the import; an empty folder completes at once.
        if (next == entries.size()) {
            callback.onCompleted(null);
            return;
        }
        Folder entry = entries.get(next);
        JSONObject props = new JSONObject();
        Request.put(props, "name", entry.getName());
        // The stored resource of the entry is looked up in the local store by the entry's object
        // and id.
        Request.put(props, "resource", BinderClient.getSdk().getStore().getStringProperty(entry.getObjectId(),
                entry.getId(), "resource"));
        Request.put(props, "list", "files");
        Request.put(props, "parent", "");
        Request req = new Request("CREATE_OBJECT");
        req.setObjectId(binderId);
        req.addArgument("props", props);
        // The next entry is sent only after the previous one succeeds; the first failure stops the
        // import, and the files already created stay in the binder.
        BinderClient.getSdk().sendRequest(req, (NetworkDefs.ResponseHandler) (response, id) -> {
            if (response.isSuccess()) {
                importEntries(entries, next + 1, binderId, callback);
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }

    @Override
    public void cleanup() {
        // Unsubscribing only when a subscription exists lets cleanup run more than once.
        if (subscription != null) {
            ItemManagerImpl.unsubscribe(client, "UNSUBSCRIBE_GROUP", subscription, client.getOrgId());
            subscription = null;
        }
        listener = null;
    }
}
