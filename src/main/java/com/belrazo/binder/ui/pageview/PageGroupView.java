/*
 * Presenter contract for the page-group screen, binding PageGroupActions as its view type and
 * Binder2 as its model through MvpPresenter. It covers page and file operations (insert, move,
 * rotate, rename, delete, duplicate, share, export), binder operations (open, copy, move, save,
 * remove), and the signature-file lifecycle from creation and signing through submit, rename and
 * send. It also offers flag queries a screen can check before offering an action.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.core.mvp.MvpPresenter;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.FeedResource;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.vo.SignatureVO;

import java.util.List;

public interface PageGroupView extends MvpPresenter<PageGroupActions, Binder2> {
    void show();

    void onDismiss();

    int getPageCount();

    SignatureVO getSignatureVo();

    void refresh();

    String getSignatureName();

    Attachment findAttachment(PageElement page);

    /**
     * Starting the signing process is separate from submitSignature, which hands in the finished
     * signature.
     */
    void startSigning(SignatureFile signatureFile);

    /**
     * This is the only action that takes a ResultCallback, so its outcome arrives through
     * onCompleted or onError(int, String) instead of a return value.
     */
    void submitSignature(SignatureFile signature, ResultCallback<Void> callback);

    void renameSignatureFile(SignatureFile signatureFile, String name);

    void sendSignatureFile(SignatureFile signFile, String[] emails, String[] messages);

    void openFile(BinderFile pdf);

    /**
     * The signer is a String here, while the creation callbacks in this package carry either a
     * BaseUser or an annotation id.
     */
    void createSignatureFile(BinderFile file, String signer);

    void insertPage(Attachment page, int id, int order, String url, String pdf, long timestamp, List<String> attachmentIds);

    void addPositionComment(Attachment source, PositionComment comment, float x, float y);

    void addComment(Attachment page, String text);

    void openPage(Attachment page, String pageId, boolean isOfficePage);

    void openBinder(BaseEntity binder, Bundle args, boolean isWhiteboard);

    void copyToBinder(BaseEntity binder, boolean isWhiteboard);

    void openFeedResource(String annotationId, FeedResource resource);

    void replaceFile(String oldFileId, List<String> ids, BinderFile file);

    void replacePage(String oldAttachmentId, List<String> ids, Attachment attachment);

    void showPages(String url, List<Attachment> pages, boolean isOfficePagePopup);

    void sendInvitations(String[] emails, String[] messages);

    /**
     * The boolean queries from here to isSameBinder only return a flag and take no callback.
     */
    boolean isSigner();

    boolean canMovePage(int position, String srcId);

    boolean canEditPage(Attachment item);

    boolean canCopyToBinder(BaseEntity binder);

    /**
     * Unlike the other file actions, exporting returns a boolean instead of void.
     */
    boolean exportPdf(String source, String title, String pdfName);

    void deleteFile(BinderFile file);

    void renameFile(BinderFile file, String renameTo);

    void deletePage(Attachment attachment);

    void renamePage(Attachment page, String renameTo);

    void moveToBinder(BaseEntity binder);

    void shareToBinder(BaseEntity binder, boolean isWhiteboard);

    void duplicatePage(Attachment item);

    void saveToBinder(BaseEntity binder);

    void rotatePage(Attachment attachment);

    void removeFromBinder(BaseEntity binder);

    boolean isOwner();

    boolean isCurrentUser(String userId);

    void downloadFile(BinderFile file);

    boolean canAnnotate();

    boolean isSameBinder(BaseEntity binder);

    void shareFile(BinderFile file);

    void sharePage(Attachment page);

    String getCurrentPageId();

    boolean isReadOnly();

    void cancel();

    PageElement getPageElement(String id);

    PageElement findPageElement(String id);

    void loadPages(boolean isLatest);

    boolean isSignatureFile();

    /**
     * This is separate from cancel and onDismiss, which appear as their own calls in this
     * contract.
     */
    void release();

    SignatureFile getSignatureFile();

    boolean isEditable();
}
