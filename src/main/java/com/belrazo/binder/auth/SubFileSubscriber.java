package com.belrazo.binder.auth;

import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;

import java.util.List;

/**
 * The files of a binder's folders.
 */
public interface SubFileSubscriber {

    void subscribe(BinderObject binder, Object folder, Object listener);

    /** The files of the folder, or of the binder's top when folder is null. */
    void fetchSubFiles(BinderEntity folder, ResultCallback<List<BinderFile>> callback);

    /**
     * Copies files of this binder into another under the names given (the files' own when null), with or without
     * a feed announcing them; the callback gets the copies.
     */
    void copyFiles(List<BinderFile> files, String targetBinderId, Object folder, List<String> names,
                   boolean suppressFeed, boolean move, ResultCallback<List<BinderFile>> callback);

    void cleanup();
}
