/*
 * Keeps the opened file, its page list and the current page id, and redraws through the attached
 * PageGroupActions via invalidatePages. initialize must run first. It builds the binder
 * interactor, whose update callback reloads pages once a file is open, and starts loading the
 * binder. openFile resets the current page and loads. loadPages keeps the current id while it
 * still names a page; otherwise it falls back to the first page, or to null. createSignatureFile
 * picks a name no other signature file of the binder has and hands it to NewSignatureNameCallback.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;

import com.belrazo.binder.auth.BinderInteractor;
import com.belrazo.binder.auth.BinderInteractorImpl;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.FeedResource;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.model.entity.PositionComment;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.vo.SignatureVO;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.util.FileOpener;
import com.belrazo.binder.ui.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The file viewer's presenter (PageGroupView) over a binder: the pages of the file opened, the current page, the
 * file or page handed to an app that views it, signing by the current signee, and a signature file made of the
 * file, with or without a signee (NewSignatureNameCallback and the steps after it). The view follows the binder's
 * changes (invalidatePages).
 */
public class PageViewPresenter implements PageGroupView {
    static final String TAG = "PageViewPresenter";

    /**
     * Null after detachView or cleanup until attachView runs again; every call through it here is
     * null-checked.
     */
    PageGroupActions view;
    BinderInteractor binderInteractor;
    /**
     * Set only by initialize; createSignatureFile and isReadOnly dereference it, so they must
     * follow initialize.
     */
    Binder3 userBinder;
    /**
     * getSignatureFile returns this only when the open file is not itself a signature file.
     */
    SignatureFile signatureFile;
    private BinderFile file;
    /**
     * Starts empty, so getPageCount is 0 and getPageElement finds nothing before a file is opened.
     */
    private List<Attachment> pages = new ArrayList<>();
    /**
     * Null when no file is open or the file has no pages.
     */
    private String currentPageId;

    @Override
    public void initialize(Binder2 binder) {
        userBinder = binder.getUserBinder();
        binderInteractor = new BinderInteractorImpl();
        binderInteractor.setListener(new BinderInteractor.BinderInteractorListener() {
            @Override
            public void onBinderUpdated() {
                // Binder updates before a file is opened are ignored, because loadPages reads the
                // file's pages.
                if (file != null) {
                    loadPages(true);
                }
            }
        });
        binderInteractor.loadBinder(userBinder, null);
    }

    @Override
    public void attachView(PageGroupActions view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void cleanup() {
        view = null;
        // Unlike detachView, this also releases the interactor, so the presenter is not reusable
        // afterwards.
        binderInteractor.cleanup();
    }

    /** Shows the file's pages, from its first. */
    @Override
    public void openFile(BinderFile pdf) {
        file = pdf;
        // Cleared so that loadPages falls back to the file's first page.
        currentPageId = null;
        loadPages(true);
    }

    @Override
    public void loadPages(boolean isLatest) {
        pages = file.getPages();
        // Example: a binder update removes the current page, so getPageElement returns null and
        // the first page becomes current. With no pages left, the current id becomes null.
        if (getPageElement(currentPageId) == null) {
            currentPageId = pages.isEmpty() ? null : pages.get(0).getId();
        }
        if (view != null) {
            view.invalidatePages();
            // showEmptyView comes after invalidatePages, so its text replaces the page label.
            if (pages.isEmpty()) {
                view.showEmptyView();
            }
        }
    }

    @Override
    public void refresh() {
        loadPages(true);
    }

    @Override
    public int getPageCount() {
        return pages.size();
    }

    @Override
    public String getCurrentPageId() {
        return currentPageId;
    }

    @Override
    public void openPage(Attachment page, String pageId, boolean isOfficePage) {
        // Only the id is stored, and it is not checked against the pages; a later loadPages
        // replaces an id it cannot find.
        currentPageId = pageId;
        if (view != null) {
            view.invalidatePages();
        }
    }

    /** The page of the file with this id, or null. */
    @Override
    public PageElement getPageElement(String id) {
        // A linear search by equals on each page's id, so a null id matches nothing. Each match
        // builds a new PageElement carrying only the page's object id and the id.
        for (Attachment page : pages) {
            if (page.getId().equals(id)) {
                PageElement element = new PageElement();
                element.setObjectId(page.getObjectId());
                element.setId(id);
                return element;
            }
        }
        return null;
    }

    /** Hands the current page, or the file when it has none, to an app that views it. */
    @Override
    public void downloadFile(BinderFile file) {
        PageElement page = getPageElement(currentPageId);
        // Example: with a current page, that page is opened; with a pageless file the current id
        // is null, so the whole file is opened.
        FileOpener.open(AppResources.getCurrentActivity(), null, page != null ? page : file, false, null);
    }

    @Override
    public void submitSignature(SignatureFile signature, ResultCallback<Void> callback) {
        binderInteractor.submitSignature(signature, callback);
    }

    /**
     * A signature file of the file's pages, under a name no other signature file of the binder has; with a signer
     * (a member's id) it goes to them, without one it opens for its creator.
     */
    @Override
    public void createSignatureFile(BinderFile file, String signer) {
        // The signer is carried as an Actor holding just the binder id and the member id.
        Actor user = null;
        if (signer != null) {
            user = new Actor();
            user.setBinderId(userBinder.getBinderId());
            user.setId(signer);
        }
        if (view != null) {
            view.showProgress();
        }
        BinderObject binder = new BinderObject();
        binder.setBinderId(userBinder.getBinderId());
        List<BinderFile> existing = new ArrayList<>();
        // Each existing signature file id is wrapped in a SignatureFile with the binder id and its
        // item id. These form the list that getUniqueFileName checks the file's name against.
        for (String id : binder.getChildIds("signature_files")) {
            SignatureFile other = new SignatureFile();
            other.setObjectId(userBinder.getBinderId());
            other.setItemId(id);
            existing.add(other);
        }
        // The callback runs at once, on this thread, with the unique name. Its last argument is
        // true exactly when no signer was chosen.
        new NewSignatureNameCallback(this, file, user, user == null)
                .onCompleted(FileUtils.getUniqueFileName(file.getName(), existing));
    }

    @Override
    public boolean isSignatureFile() {
        return file != null && file.isSignatureFile();
    }

    @Override
    public SignatureFile getSignatureFile() {
        // An open signature file is returned as itself.
        return isSignatureFile() ? (SignatureFile) file : signatureFile;
    }

    @Override
    public PageElement findPageElement(String id) {
        return getPageElement(id);
    }

    @Override
    public Attachment findAttachment(PageElement page) {
        // The PageElement is returned unchanged, as its own attachment.
        return page;
    }

    @Override
    public boolean isReadOnly() {
        // Relies on userBinder, so initialize must have run.
        return userBinder.isReadOnly();
    }

    // Not offered by this viewer: editing pages and files, annotations, sharing, copying and moving.

    public void show() { }
    public void onDismiss() { }
    public SignatureVO getSignatureVo() { return null; }
    public String getSignatureName() { return null; }
    public void startSigning(SignatureFile signatureFile) { }
    public void renameSignatureFile(SignatureFile signatureFile, String name) { }
    public void sendSignatureFile(SignatureFile signFile, String[] emails, String[] messages) { }
    public void insertPage(Attachment page, int id, int order, String url, String pdf, long timestamp,
                           List<String> attachmentIds) { }
    public void addPositionComment(Attachment source, PositionComment comment, float x, float y) { }
    public void addComment(Attachment page, String text) { }
    public void openBinder(BaseEntity binder, Bundle args, boolean isWhiteboard) { }
    public void copyToBinder(BaseEntity binder, boolean isWhiteboard) { }
    public void openFeedResource(String annotationId, FeedResource resource) { }
    public void replaceFile(String oldFileId, List<String> ids, BinderFile file) { }
    public void replacePage(String oldAttachmentId, List<String> ids, Attachment attachment) { }
    public void showPages(String url, List<Attachment> pages, boolean isOfficePagePopup) { }
    public void sendInvitations(String[] emails, String[] messages) { }
    public boolean isSigner() { return false; }
    public boolean canMovePage(int position, String srcId) { return false; }
    public boolean canEditPage(Attachment item) { return false; }
    public boolean canCopyToBinder(BaseEntity binder) { return false; }
    public boolean exportPdf(String source, String title, String pdfName) { return false; }
    public void deleteFile(BinderFile file) { }
    public void renameFile(BinderFile file, String renameTo) { }
    public void deletePage(Attachment attachment) { }
    public void renamePage(Attachment page, String renameTo) { }
    public void moveToBinder(BaseEntity binder) { }
    public void shareToBinder(BaseEntity binder, boolean isWhiteboard) { }
    public void duplicatePage(Attachment item) { }
    public void saveToBinder(BaseEntity binder) { }
    public void rotatePage(Attachment attachment) { }
    public void removeFromBinder(BaseEntity binder) { }
    public boolean isOwner() { return false; }
    public boolean isCurrentUser(String userId) { return false; }
    public boolean canAnnotate() { return false; }
    public boolean isSameBinder(BaseEntity binder) { return false; }
    public void shareFile(BinderFile file) { }
    public void sharePage(Attachment page) { }
    public void cancel() { }
    public void release() { }
    public boolean isEditable() { return false; }
}
