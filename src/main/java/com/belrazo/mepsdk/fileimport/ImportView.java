/*
 * Callbacks through which the import presenter shows file lists, content rejections, warnings and
 * failures; the presenter calls onUploadsCompleted when its count of pending uploads reaches zero.
 */
package com.belrazo.mepsdk.fileimport;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.common.mvp.BaseView;

import java.util.List;

/**
 * Import view contract
 */
public interface ImportView extends BaseView {

    void showSubFiles(List<BinderFile> subFiles);
    void showFileList(List<Feed> files);
    void showPendingFiles(List<Feed> pendingFiles);
    void showUploadedFiles(List<Feed> uploadedFiles);
    void showRejectedFiles(List<Feed> uploadedFiles);

    void showInvalidContent();
    void showLargeFileWarning();
    void showEmptyState();

    void showUnsupportedType();
    void showErrorCode(int statusCode);
    void showFailure(int errorCode, String errorMsg);

    void onUploadsCompleted();
}
