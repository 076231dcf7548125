package com.belrazo.binder.auth;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.Request;

import org.json.JSONObject;

import java.util.List;

/**
 * Copies each entry of the agent's folder into the binder as a file (CREATE_OBJECT) naming the entry's stored
 * resource, one after the other.
 */
public class FileImporterImpl implements FileImporter {
    @Override
    public void init(OrgMember user, Listener listener) {
        // the server takes the importing user from the session
    }

    @Override
    public void importFiles(Agent agent, Folder folder, String binderId, ResultCallback<Void> callback) {
        importEntries(folder.getEntries(), 0, binderId, callback);
    }

    private void importEntries(final List<Folder> entries, final int next, final String binderId,
                               final ResultCallback<Void> callback) {
        if (next == entries.size()) {
            callback.onCompleted(null);
            return;
        }
        Folder entry = entries.get(next);
        JSONObject props = new JSONObject();
        Request.put(props, "name", entry.getName());
        Request.put(props, "resource", BinderClient.getSdk().getStore().getStringProperty(entry.getObjectId(),
                entry.getId(), "resource"));
        Request.put(props, "list", "files");
        Request.put(props, "parent", "");
        Request req = new Request("CREATE_OBJECT");
        req.setObjectId(binderId);
        req.addArgument("props", props);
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
        // nothing is held between imports
    }
}
