package com.belrazo.binder.core.util;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.SignatureFile;

/**
 * The names files are shown under.
 */
public final class FileNameHelper {

    private FileNameHelper() {
    }

    public static String getDisplayName(BinderFile file) {
        // A null file has a null name.
        return file == null ? null : file.getName();
    }

    /** A signature file without a name of its own shows its order number. */
    public static String getSignatureDisplayName(SignatureFile file) {
        // Returns the order number even when the file has a name. The file must not be null.
        return file.getOrderNumber();
    }
}
