package com.belrazo.mepsdk.fileimport;

import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.core.base.BasePresenter;
import com.belrazo.binder.core.media.CreateFileInfo;

import java.util.List;

/**
 * Presenter contract for importing files
 */
public interface ImportPresenterContract extends BasePresenter<ImportView, UserBinder> {
    /***
     * Imports files to the binder
     * @param importedPaths The selected files
     * @param binder The binder which the files imported to
     */
    void importPaths(BinderEntity binder, List<String> importedPaths);
    void addAttachment(final CreateFileInfo.ImageCreateInfo attachment, BinderEntity binder);
    void addAttachmentGroup(final CreateFileInfo.VideoCreateInfo attachment, BinderEntity binder);
    void addAttachments(final List<CreateFileInfo.ImageCreateInfo> attachments, BinderEntity binder);
    void showErrorMessage(String errorMsg);
    void showErrorCode(int errorCode);
}
