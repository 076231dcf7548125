/*
 * Lists and copies a binder's files and follows its signature files. An init or subscribe fixes
 * the binder that all other calls use. fetchSubFiles and copyFiles send requests and build
 * entities from the ids in the replies. subscribeSignatureFiles keeps an ItemManagerImpl watcher
 * and sorts each before and after item map it gets into created, updated and deleted signature
 * files for the listener. cleanup stops that watcher and forgets the binder and listener, so file
 * calls after it need a new init.
 */
package com.belrazo.binder.core.interactor;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.auth.SubFileSubscriber;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;

import com.belrazo.binder.auth.ItemManagerImpl;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists a binder's files from the store (RETRIEVE_LIST "files" of the folder item), which the server's pushes keep
 * current for every binder the user can see.
 */
public class SubFileSubscriberImpl implements SubFileSubscriber {
    private BinderObject binder;
    private Listener listener;
    /**
     * The watcher behind subscribeSignatureFiles; null until that is called, which is why cleanup
     * checks it.
     */
    private ItemManagerImpl signatureFiles;

    @Override
    public void subscribe(BinderObject binder, Object folder, Object listener) {
        // Keeps the given entity itself, whereas init builds a new one from the id.
        this.binder = binder;
    }

    @Override
    public void fetchSubFiles(BinderEntity folder, final ResultCallback<List<BinderFile>> callback) {
        final String binderId = binder.getBinderId();
        Request req = new Request("RETRIEVE_LIST");
        req.setObjectId(binderId);
        // A null folder is sent as the empty item id, which stands for the binder's top.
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
    public void copyFiles(final List<BinderFile> files, final String targetBinderId, Object folder,
                          final List<String> names, boolean suppressFeed, final boolean move,
                          final ResultCallback<List<BinderFile>> callback) {
        // One item manager bound to the source binder serves every copy and, when moving, every
        // delete.
        final ItemManagerImpl items = new ItemManagerImpl().bind(binder.getBinderId());
        final List<BinderFile> copies = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            // When names is not null it is indexed like files and needs at least as many entries;
            // parent is set to the empty item id.
            JSONObject changes = ItemManagerImpl.props("parent", "", "name", names == null ? null : names.get(i));
            final String sourceId = files.get(i).getId();
            items.copyTo(sourceId, targetBinderId, changes, new ResultCallback<String>() {
                @Override
                public void onCompleted(String id) {
                    if (move) { // a moved file leaves the source binder once its copy is made
                        items.delete(sourceId, null);
                    }
                    BinderFile copy = new BinderFile();
                    copy.setBinderId(targetBinderId);
                    copy.setId(id);
                    copies.add(copy);
                    // The callback fires once, when the reply count reaches files.size(), and
                    // copies are in reply order rather than input order; with an empty files list
                    // no copy is made and this point is never reached.
                    if (copies.size() == files.size()) {
                        callback.onCompleted(copies);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // Each failing copy reports its own error, so the callback may hear several.
                    callback.onError(errorCode, message);
                }
            });
        }
    }

    @Override
    public void init(Binder2 binder, Object folder, Listener listener) {
        // Only the id of the given binder is kept, in a new BinderObject.
        this.binder = new BinderObject();
        this.binder.setBinderId(binder.getBinderId());
        this.listener = listener;
    }

    /** Compares the binder's items before and after each change the server pushes. */
    @Override
    public void subscribeSignatureFiles(ResultCallback<List<SignatureFile>> callback) {
        signatureFiles = new ItemManagerImpl();
        // before and after map item ids to values compared with equals; an equal value means the
        // item is unchanged.
        signatureFiles.subscribeItems(binder, (ItemManagerImpl.Watcher) (before, after) -> {
            List<SignatureFile> created = new ArrayList<>(), updated = new ArrayList<>(), deleted = new ArrayList<>();
            for (String id : after.keySet()) {
                // An item counts as a signature file by its list property in the map being read:
                // after for created and updated, before for deleted. E.g. an id absent before and
                // listed under signature_files after is created.
                if (isSignatureFile(after, id) && !before.containsKey(id)) {
                    created.add(signatureFile(id));
                } else if (isSignatureFile(after, id) && !before.get(id).equals(after.get(id))) {
                    updated.add(signatureFile(id));
                }
            }
            for (String id : before.keySet()) {
                if (isSignatureFile(before, id) && !after.containsKey(id)) {
                    deleted.add(signatureFile(id));
                }
            }
            // Listener calls go in the order created, updated, deleted, each only when its list is
            // non-empty; once cleanup nulls the listener, nobody is told.
            if (listener != null && !created.isEmpty()) {
                listener.onSignatureFilesCreated(created);
            }
            if (listener != null && !updated.isEmpty()) {
                listener.onSignatureFilesUpdated(updated);
            }
            if (listener != null && !deleted.isEmpty()) {
                listener.onSignatureFilesDeleted(deleted);
            }
        });
        // The current list comes from the binder's signature_files children and is read after the
        // watcher is in place.
        if (callback != null) {
            List<SignatureFile> files = new ArrayList<>();
            for (String id : binder.getChildIds("signature_files")) {
                files.add(signatureFile(id));
            }
            callback.onCompleted(files);
        }
    }

    private static boolean isSignatureFile(Map<String, String> items, String id) {
        return "signature_files".equals(ItemManagerImpl.propertyOf(items, id, "list"));
    }

    private SignatureFile signatureFile(String id) {
        SignatureFile file = new SignatureFile();
        file.setObjectId(binder.getBinderId());
        file.setItemId(id);
        return file;
    }

    @Override
    public void cleanup() {
        // Stops the watcher if one was started; the binder is nulled too, so file calls after
        // cleanup need an init again.
        if (signatureFiles != null) {
            signatureFiles.cleanup();
        }
        binder = null;
        listener = null;
    }
}
