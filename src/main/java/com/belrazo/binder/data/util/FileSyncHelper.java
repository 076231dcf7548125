package com.belrazo.binder.data.util;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.ObjectStore;
import com.belrazo.isdk.protocol.Request;

import org.json.JSONObject;

/**
 * Puts boards kept on the device onto the server.
 */
public final class FileSyncHelper {

    private FileSyncHelper() {
    }

    /** Creates the local board on the server (its name and members); the callback gets the server's binder id. */
    public static void syncLocalBoard(String localBoardId, final ResultCallback<String> callback) {
        ObjectStore store = BinderClient.getSdk().getStore();
        JSONObject props = new JSONObject();
        // The name and the member list are read from the local object itself (item id "") in the
        // store.
        Request.put(props, "name", store.getStringProperty(localBoardId, "", "name"));
        Request.put(props, "members", new org.json.JSONArray(store.getStringList(localBoardId, "", "members")));
        Request req = new Request("CREATE_OBJECT");
        req.addArgument("props", props);
        // The server's reply names the new object under "object_id". A failed reply passes its
        // code and message on unchanged.
        BinderClient.getSdk().sendRequest(req, (NetworkDefs.ResponseHandler) (response, id) -> {
            if (response.isSuccess()) {
                callback.onCompleted(response.getData().getString("object_id"));
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }
}
