package com.belrazo.binder.auth;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;

import java.util.List;

/**
 * The files of a binder's folders, and its signature files.
 */
public interface SubFileSubscriber {

    /** Told of the binder's signature files as they are created, changed and deleted. */
    interface Listener {
        void onSignatureFilesCreated(List<SignatureFile> files);

        void onSignatureFilesUpdated(List<SignatureFile> files);

        void onSignatureFilesDeleted(List<SignatureFile> files);
    }

    /** Acts on this binder; the listener hears of its signature files once they are subscribed. */
    void init(Binder2 binder, Object folder, Listener listener);

    /** The binder's signature files (callback may be null); the listener is then told of their changes. */
    void subscribeSignatureFiles(ResultCallback<List<SignatureFile>> callback);

    void subscribe(BinderObject binder, Object folder, Object listener);

    /** The files of the folder, or of the binder's top when folder is null. */
    void fetchSubFiles(BinderEntity folder, ResultCallback<List<BinderFile>> callback);

    /**
     * Copies files of this binder into another under the names given (the files' own when null), with or without
     * a feed announcing them, deleting the originals when moving; the callback gets the copies.
     */
    void copyFiles(List<BinderFile> files, String targetBinderId, Object folder, List<String> names,
                   boolean suppressFeed, boolean move, ResultCallback<List<BinderFile>> callback);

    void cleanup();
}
