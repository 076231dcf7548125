package com.belrazo.binder.core.interactor;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.auth.SubFileSubscriber;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a binder's files from the store (RETRIEVE_LIST "files" of the folder item), which the server's pushes keep
 * current for every binder the user can see.
 */
public class SubFileSubscriberImpl implements SubFileSubscriber {
    private BinderObject binder;

    @Override
    public void subscribe(BinderObject binder, Object folder, Object listener) {
        this.binder = binder;
    }

    @Override
    public void fetchSubFiles(BinderEntity folder, final ResultCallback<List<BinderFile>> callback) {
        final String binderId = binder.getBinderId();
        Request req = new Request("RETRIEVE_LIST");
        req.setObjectId(binderId);
        req.setItemId(folder == null ? "" : folder.getId());
        req.addArgument("property", "files");
        BinderClient.getSdk().sendRequest(req, (NetworkDefs.ResponseHandler) (response, id) -> {
            if (!response.isSuccess()) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
                return;
            }
            List<BinderFile> files = new ArrayList<>();
            for (DataNode node : response.getData().getChildren("files")) {
                BinderFile file = new BinderFile();
                file.setBinderId(binderId);
                file.setId(node.getString("id"));
                files.add(file);
            }
            callback.onCompleted(files);
        });
    }

    @Override
    public void cleanup() {
        binder = null;
    }
}
