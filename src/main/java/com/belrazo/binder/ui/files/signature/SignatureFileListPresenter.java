package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.base.mvp.BasePresenter2;
import com.belrazo.binder.auth.BinderInteractor;
import com.belrazo.binder.auth.BinderInteractorImpl;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.auth.SubFileSubscriber;
import com.belrazo.binder.core.interactor.SubFileSubscriberImpl;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every signature file from the subscription and shows only those waiting on the current
 * user.
 */
public class SignatureFileListPresenter extends BasePresenter2<SignatureFileListScreen, ChatItemVo>
        implements SignatureFileListView, SubFileSubscriber.Listener,
        BinderInteractor.BinderInteractorListener {

    private static final String TAG = SignatureFileListPresenter.class.getSimpleName();

    private Binder2 binder;
    private SubFileSubscriber binderLoader;
    private BinderInteractor fileLoader;

    /**
     * signatureFiles is null until the first subscription result, so create, update or delete
     * events arriving earlier would throw.
     */
    private List<SignatureFile> signatureFiles;
    private List<SignatureFile> mySignatureFiles;

    /**
     * Reuses one list instance, which the view's adapter copies on each call.
     */
    private void updateSignatureList() {
        if (mySignatureFiles == null) {
            mySignatureFiles = new ArrayList<>();

        } else {
            mySignatureFiles.clear();
        }

        // keep only status 20 files whose current signee is the current user
        for (SignatureFile file : signatureFiles) {
            if (file.isWaitingForMe()) {
                mySignatureFiles.add(file);
            }
        }

        if (view != null) {
            view.setListItems(mySignatureFiles);
        }
    }

    @Override
    public Binder2 getBinder() {
        return binder;
    }

    SubFileSubscriber createBinderLoader() {
        return new SubFileSubscriberImpl();
    }

    BinderInteractor createFileLoader() {
        return new BinderInteractorImpl();
    }

    @Override
    public void init(ChatItemVo vo) {
        Binder3 b = vo.getUserBinder();
        binder = new Binder2();
        binder.setObjectId(b.getObjectId());

        binderLoader = createBinderLoader();
        binderLoader.init(binder, null, this);

        fileLoader = createFileLoader();
        fileLoader.setListener(this);
        fileLoader.initWithUserBinder(b, null);
        // The binder is subscribed at init so member and file events begin before the view
        // attaches.
        fileLoader.subscribe(null);
    }

    @Override
    public void attachView(SignatureFileListScreen screen) {
        super.attachView(screen);

        if (view != null) {
            view.showProgress();
        }

        binderLoader.subscribeSignatureFiles(new ResultCallback<List<SignatureFile>>() {
            @Override
            public void onCompleted(List<SignatureFile> files) {
                Log.i(TAG, "subscribeSignatureFiles() - onCompleted() called with: size = {}",
                        (files == null) ? 0 : files.size());

                signatureFiles = files;
                // The file list is stored even with no view, but filtering waits until a view is
                // present.
                if (view != null) {
                    updateSignatureList();
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errCode, errMsg);
                if (view != null) {
                    view.hideProgress();
                    view.showError(errMsg);
                }
            }
        });
    }

    @Override
    public void onMembersUpdated(List<Actor> actors) {
        // refresh the list when the current user is among the changed members
        for (Actor actor : actors) {
            if (actor.isMyself()) {
                updateSignatureList();
                break;
            }
        }
    }

    // signature file events

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> files) {
        Log.i(TAG, "onSignatureFilesCreated() called with: files = {}", files);
        signatureFiles.addAll(files);
        updateSignatureList();
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> files) {
        Log.i(TAG, "onSignatureFilesUpdated() called with: files = {}", files);
        // Remove then add replaces stale copies, relying on SignatureFile equality; updated files
        // go to the end, which the view's time sort reorders.
        signatureFiles.removeAll(files);
        signatureFiles.addAll(files);
        updateSignatureList();
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> files) {
        Log.i(TAG, "onSignatureFilesDeleted() called with: files = {}", files);
        signatureFiles.removeAll(files);
        updateSignatureList();
    }

    @Override
    public void cleanup() {
        super.cleanup();

        if (binderLoader != null) {
            binderLoader.cleanup();
            binderLoader = null;
        }

        if (fileLoader != null) {
            fileLoader.cleanup();
            fileLoader = null;
        }
    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void discardFile(SignatureFile file) {
        Log.i(TAG, "discardFile() called with: signatureFile = {}", file);
        showProgress();
        // On success the list is not touched here; the subscription's delete event refreshes it.
        fileLoader.deleteSignatureFile(file, new ResultCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "deleteSignatureFile - onCompleted() called with: response = {}",
                        aVoid);
                hideProgress();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG,
                        "deleteSignatureFile - onError() called with: errorCode = {}, message = {}",
                        errCode,
                        errMsg);
                hideProgress();
                handleError(errMsg);
            }
        });
    }

    @Override
    public void viewFile(SignatureFile file) {
        if (view != null) {
            view.openFileViewer(binder, file);
        }
    }

    @Override
    public void signFile(SignatureFile file) {
        // open MXSignActivity
        if (view != null) {
            view.openSignActivity(binder, file);
        }
    }

    @Override
    public void declineFile(SignatureFile file, String reason) {
        Log.i(TAG, "declineSign() called with: signatureFile = {}, reason = {}", file, reason);
        showProgress();
        fileLoader.declineSignatureFile(file, reason, new ResultCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "declineSignatureFile - onCompleted() called with: response = {}",
                        aVoid);
                hideProgress();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG,
                        "declineSignatureFile - onError() called with: errorCode = {}, message = {}",
                        errCode,
                        errMsg);
                hideProgress();
                if (view != null) {
                    // This exact error pair is read as the file having been deleted; any other
                    // error suggests a retry.
                    if (errCode == 400 && "item object not found".equals(errMsg)) {
                        view.showFileDeletedAlert();
                    } else {
                        view.showRetryMessage();
                    }
                }
            }
        });
    }

    @Override
    public void onMembersDeleted(List<Actor> actors) {

    }

    @Override
    public void onMemberEvent(Actor actor, long time) {

    }

    @Override
    public void onLoadStateChanged(BinderInteractor.BinderLoadListener listener) {

    }

    @Override
    public void onBinderLoaded() {

    }

    @Override
    public void onBinderSubscribeFailed(int errCode, String errMsg) {

    }

    @Override
    public void onBinderUpdateFailed(int errCode, String errMsg) {

    }

    @Override
    public void onBinderLoadFailed(int errCode, String errMsg) {

    }

    @Override
    public void onBinderSubscribed() {

    }

    @Override
    public void onBinderUpdating(boolean error) {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onMembersCreated(List<Actor> actors) {

    }

    @Override
    public void onBinderUpToDate() {

    }
}
