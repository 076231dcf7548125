/*
 * Declares what a page-group screen must offer on top of BaseView. This covers loading state,
 * results and failures of file, page and signature-file operations, navigation to binders, flows,
 * files and annotations, and setters for bookmark and tutorial state. Each method is a one-way
 * notification or command from the presenter side, and only getSigneeList returns a value.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;

import com.belrazo.binder.common.mvp.BaseView;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.ChatUser;
import com.belrazo.binder.model.entity.SignatureFile;

import java.util.List;

public interface PageGroupActions extends BaseView {
    void refreshList();

    BaseEntity getSigneeList();

    void showLoading();

    /**
     * This is the only failure callback without arguments; the others take an int code and a
     * message string.
     */
    void onCreateSignatureFileFailed();

    void openPageDetails(Bundle args);

    void openSignatureFile(SignatureFile signatureFile);

    void showSignatureFile(SignatureFile signatureFile, boolean editable);

    void onFileExported(BinderFile pdf, String photoURL, String name);

    void shareFile(BinderFile file, String userId, String name, String message);

    void openFlow(BinderFlow flow, Bundle bundle, boolean isWhiteboard);

    void showPageNote(Attachment page, String note);

    void sharePage(Attachment page, String userId, String name, String signature);

    void openBinder(Binder3 binder);

    void openAnnotation(String annotationURL, String title);

    /**
     * Failure callbacks here take an int code and a message, the same shape as
     * ResultCallback.onError(int, String), so an error can be passed straight through.
     */
    void onCopyFailed(int resCode, String msg);

    void onSignatureFileUpdated(SignatureFile signatureFile);

    void onPageDeleted(Attachment page);

    void onPageRenamed(Attachment page, String name);

    void onBinderSelected(BaseEntity binder);

    void showChatUsers(List<ChatUser> chatUserList);

    void onMoveFailed(int resCode, String errorMsg);

    void onSignatureFileSubmitted(SignatureFile signatureFile);

    void onPageAdded(Attachment attachment);

    void showActors(List<Actor> actorMap);

    void onSigningFinished();

    void onSignatureFileSent(SignatureFile signatureFile);

    /**
     * This is the plain notification for a new signature file, while openSignatureFile opens it
     * instead.
     */
    void onSignatureFileCreated(SignatureFile signatureFile);

    void onFileDownloaded(BinderFile file);

    void onRenameFailed(int resCode, String errorMsg);

    void onFileRenamed(BinderFile file);

    void dismissDialog();

    void showBinder(Binder3 binder);

    void closeView();

    void showSignatureCompleted();

    void hideLoading();

    void showNoPermission();

    void onDeleteFailed(int resCode, String errorMsg);

    void showMessage(int resId);

    void onShareFailed(int what, String msg);

    void showBinders(List<BaseEntity> binders);

    void invalidatePages();

    void onSaveFailed(int resCode, String errorMsg);

    void setBookmarkActivated(boolean isBookmarkActivated);

    void setTutorialShown(boolean isTutorialShowed);

    void showPdfFiles(List<BinderFile> pdfs);

    /**
     * This is separate from showPdfFiles and showBinders, so an empty result is reported by its
     * own call rather than by an empty list.
     */
    void showEmptyView();
}
