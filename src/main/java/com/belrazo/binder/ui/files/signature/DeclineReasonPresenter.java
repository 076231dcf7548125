package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.base.mvp.BasePresenter2;
import com.belrazo.binder.auth.BinderInteractor;
import com.belrazo.binder.auth.BinderInteractorImpl;
import com.belrazo.binder.auth.SubFileSubscriber;
import com.belrazo.binder.core.interactor.SubFileSubscriberImpl;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.vo.BinderObjectVO;

import java.util.List;

/**
 * Backs the decline-reason screen, watching signature files only so it can warn when the file
 * being declined is deleted.
 */
public class DeclineReasonPresenter extends BasePresenter2<DeclineReasonView, BinderObjectVO>
        implements DeclineReasonContract, SubFileSubscriber.Listener,
        BinderInteractor.BinderInteractorListener {

    private Binder2 binder;
    private SubFileSubscriber binderLoader;
    private BinderInteractor fileLoader;

    private SignatureFile signatureFile;

    /**
     * Factory methods are package-private so tests can supply their own loaders.
     */
    SubFileSubscriber createBinderLoader() {
        return new SubFileSubscriberImpl();
    }

    BinderInteractor createFileLoader() {
        return new BinderInteractorImpl();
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
    public void setSignatureFile(SignatureFile signatureFile) {
        this.signatureFile = signatureFile;
    }

    /**
     * Relies on SignatureFile equality; a null signatureFile never matches, so no alert is shown
     * before setSignatureFile.
     */
    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> files) {
        // check if the selected signature file is deleted
        if (files.contains(signatureFile)) {
            view.showFileDeletedAlert();
        }
    }

    /**
     * Must run before attachView, which uses binderLoader without a null check.
     */
    @Override
    public void init(BinderObjectVO vo) {
        binder = vo.getBinder();

        binderLoader = createBinderLoader();
        binderLoader.init(binder, null, this);

        fileLoader = createFileLoader();
        fileLoader.setListener(this);
        fileLoader.initWithBinderId(binder.getObjectId(), null);
    }

    @Override
    public void attachView(DeclineReasonView view) {
        super.attachView(view);

        // Passing no callback means only the listener events, such as deletions, reach this
        // presenter.
        binderLoader.subscribeSignatureFiles(null);
    }

    @Override
    public void onLoadStateChanged(BinderInteractor.BinderLoadListener listener) {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onMembersUpdated(List<Actor> actors) {

    }

    @Override
    public void onMembersCreated(List<Actor> actors) {

    }

    @Override
    public void onMembersDeleted(List<Actor> actors) {

    }

    @Override
    public void onMemberEvent(Actor actor, long time) {

    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> files) {

    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> files) {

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
    public void onBinderUpToDate() {

    }
}
