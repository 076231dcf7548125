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

    void cleanup();
}
