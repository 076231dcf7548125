package com.belrazo.mepsdk.fileimport;

import java.util.List;

/**
 * Imports local files into a new binder: importToBinder creates the binder, startImport uploads the files.
 */
public interface FileImportPresenterBase {

    /**
     * Takes Void, so only null can be passed.
     */
    void init(Void initData);

    void setView(ImportView view);

    void importToBinder(String binderId, String binderName, List<String> filePaths);

    void startImport(boolean showGallery);

    void cleanup();
}
