/*
 * Uploads a list of local files into a newly created binder and reports progress to an ImportView.
 * importToBinder loads the org's binders, creates the target binder under the first one and loads
 * it, and onBinderLoaded then sets up the importer and subscribes to the binder's existing files.
 * Each path becomes a file name, made unique against existing and already given names, and is
 * uploaded. The shared pendingCount drops once per finished file, and the view hears
 * onUploadsCompleted when it reaches zero. init must run before importToBinder, and cleanup
 * releases the interactors.
 */
package com.belrazo.mepsdk.fileimport;

import android.text.TextUtils;

import com.belrazo.binder.auth.BinderInteractor;
import com.belrazo.binder.auth.BinderInteractor.BinderLoadListener;
import com.belrazo.binder.auth.BinderInteractorImpl;
import com.belrazo.binder.auth.ChatContentCreator;
import com.belrazo.binder.core.interactor.OrgBindersInteractor;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.auth.SubFileSubscriber;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.core.interactor.SubFileSubscriberImpl;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.FileTypeUtil;
import com.belrazo.binder.ui.util.FileUtils;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.PlanLimits;
import com.belrazo.sdk.chat.controller.ChatContentFilter;
import com.belrazo.sdk.chat.controller.OnChatContentFilteredListener;
import com.belrazo.sdk.chat.model.ChatContent;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class manages to import files
 */
public class FileImportPresenter implements FileImportPresenterBase,
        BinderInteractor.BinderInteractorListener, OnChatContentFilteredListener {
    public static final String TAG = FileImportPresenter.class.getSimpleName();

    /**
     * Created in init and used by importToBinder to load the org's binders; cleanup releases it
     * but keeps the reference.
     */
    private OrgBindersInteractor fileManager;
    /**
     * Built anew on each startImport; uploadFile drops an upload while it is still null.
     */
    private ChatContentCreator fileImporter;
    /**
     * Loads the created binder with this presenter as listener, which is how onBinderLoaded starts
     * the import; cleanup releases it and sets it to null.
     */
    private BinderInteractor chatController;
    private ImportView view;
    /**
     * Set by importToBinder and read again only once the binder has loaded.
     */
    private List<String> filePaths;
    /**
     * Binder created by importToBinder; its id scopes both the importer and the file subscription
     * in startImport.
     */
    private UserBinder binder;
    /**
     * Lists the binder's existing files so new names can avoid them; while it is null,
     * fetchSubFileName yields no name.
     */
    private SubFileSubscriber subFileSource;
    // Number of files whose import has not finished yet
    private int pendingCount = 0;
    // The names given so far: the binder's file list holds a file only once its upload has ended
    private final List<String> givenNames = new ArrayList<>();

    /**
     * Either interactor may be absent if init never ran, hence the null checks.
     */
    @Override
    public void cleanup() {
        if (fileManager != null) {
            fileManager.cleanup();
        }
        if (chatController != null) {
            chatController.cleanup();
            chatController = null;
        }
    }

    /**
     * Stops before any upload when PlanLimits reports that the cloud limit applies to these names.
     * Otherwise pendingCount is set to the full count before the first import starts, so a missing
     * file handled at once cannot reach zero while later files are still queued; for example,
     * three paths give 3, and the view hears completion only after the third result.
     */
    private void importFiles(BinderEntity binderEntity, List<String> filePaths) {
        if (PlanLimits.enforceUserCloudLimitForNames(filePaths)) {
            return;
        }

        // A video in the batch only triggers a warning; the upload still goes ahead.
        if (FileTypeUtil.containsVideo(filePaths)) {
            if (view != null) {
                view.showLargeFileWarning();
            }
        }
        pendingCount = filePaths.size();

        for (int i = 0; i < filePaths.size(); i++) {
            String path = filePaths.get(i);
            importFile(binderEntity, path);
        }
    }

    /**
     * Uploads one path under a chosen name with no caller callback; it does not set pendingCount,
     * which the upload callbacks decrement.
     */
    public void importNamedFile(final BinderEntity binder, final String filePath,
            String fileName) {
        uploadFile(binder, filePath, fileName, null);
    }

    /**
     * A path with no file behind it counts as finished at once, so a batch of only missing paths
     * still ends with onUploadsCompleted. Otherwise the file's own name is passed on, for example
     * "b.jpg" for "/sdcard/a/b.jpg".
     */
    private void importFile(final BinderEntity binderEntity, final String filePath) {
        File pendingFile = new File(filePath);
        if (!pendingFile.exists()) {
            pendingCount--;
            if (pendingCount <= 0) {
                if (view != null) {
                    view.onUploadsCompleted();
                }
            }
            return;
        }

        importNamedFile(binderEntity, filePath, pendingFile.getName());
    }

    /**
     * Resolves a name, asks fetchSubFileName for a unique version of it, then creates the file.
     * Success and each error path decrement pendingCount once, and the caller's listener, if any,
     * is told last.
     */
    private void uploadFile(final BinderEntity binderEntity, final String filePath,
            final String fileName, final ResultCallback<BinderFile> uploadListener) {
        final String targetFileName = resolveFileName(filePath, fileName);

        fetchSubFileName(binderEntity, targetFileName, new ResultCallback<String>() {
            @Override
            public void onCompleted(final String targetFileName) {
                // No name came back, as when there is no file subscription, so the upload is
                // skipped.
                if (TextUtils.isEmpty(targetFileName)) {
                    return;
                }

                if (fileImporter == null) {
                    return;
                }

                fileImporter.createFile(binderEntity, filePath, targetFileName, false, null, new ResultCallback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile file) {
                        Log.d(TAG, "uploadResourceFile onCompleted");
                        pendingCount--;

                        // The result that brings the count, started at the batch size, to zero
                        // closes the progress display.
                        if (pendingCount <= 0 && view != null) {
                            view.onUploadsCompleted();
                            view.hideProgress();
                        }

                        if (uploadListener != null) {
                            uploadListener.onCompleted(file);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                        // A failed upload still counts as finished so that the batch can complete;
                        // the failure is shown after any completion notice.
                        pendingCount--;

                        if (pendingCount <= 0 && view != null) {
                            view.onUploadsCompleted();
                            view.hideProgress();
                        }

                        if (view != null) {
                            view.showFailure(errorCode, message);
                        }

                        if (uploadListener != null) {
                            uploadListener.onError(errorCode, message);
                        }
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                // Naming failed, so this file is never uploaded but is still counted as done.
                pendingCount--;

                if (pendingCount <= 0 && view != null) {
                    view.onUploadsCompleted();
                    view.hideProgress();
                }

                if (view != null) {
                    view.showFailure(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Collects the names already in the binder plus every name this presenter has handed out, asks
     * FileUtils for a variant of newName that is not among them, and reserves the result in
     * givenNames before replying. Two imports of "b.jpg" in one batch therefore get different
     * names even before the first upload appears in the binder.
     */
    private void fetchSubFileName(BinderEntity binderEntity, final String newName,
            final ResultCallback<String> callback) {
        if (subFileSource == null) {
            callback.onCompleted(null);
            return;
        }

        subFileSource.fetchSubFiles(binderEntity, new ResultCallback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> binderFiles) {
                // A copy, so the reserved list itself gains only the chosen name.
                List<String> names = new ArrayList<>(givenNames);
                for (BinderFile file : binderFiles) {
                    names.add(file.getName());
                }
                String targetFileName = FileUtils.makeUniqueName(newName, names);
                givenNames.add(targetFileName);
                callback.onCompleted(targetFileName);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
                callback.onError(errorCode, message);
            }
        });
    }

    /**
     * A non-empty msgText wins. Otherwise the text after the last separator is used, so
     * "/sdcard/a/b.jpg" gives "b.jpg" and "b.jpg" stays as it is; an empty path gives an empty
     * name.
     */
    private static String resolveFileName(String path, String msgText) {
        if (!TextUtils.isEmpty(msgText)) {
            return msgText;
        }

        if (!TextUtils.isEmpty(path)) {
            int index = path.lastIndexOf(File.separator);
            return (index >= 0) ? path.substring(index + 1) : path;
        }

        return "";
    }

    /**
     * Must run before importToBinder, which calls fileManager without a null check.
     */
    @Override
    public void init(Void initData) {
        fileManager = new OrgBindersInteractor();
        chatController = new BinderInteractorImpl();
    }

    @Override
    public void setView(ImportView view) {
        this.view = view;
    }

    /**
     * Checks validity first, then the supported type. The first failed check rejects the content
     * through the filter and tells the view which check failed; content that passes both is
     * accepted. A null filter only skips the reply.
     */
    @Override
    public void onChatContentFiltered(ChatContent chatContent, ChatContentFilter filter) {
        if (!ImageUtils.isValidContent(chatContent)) {
            if (filter != null) {
                filter.handle(false);
            }
            if (view != null) {
                view.showInvalidContent();
            }
            return;
        }

        if (!ImageUtils.isSupportedType(chatContent)) {
            if (filter != null) {
                filter.handle(false);
            }
            if (view != null) {
                view.showUnsupportedType();
            }
            return;
        }

        if (filter != null) {
            filter.handle(true);
        }
    }

    /**
     * Runs from onBinderLoaded once binder is set. The importer is tied to the binder id and
     * reports its content checks back here. The subscription to the binder's files is created
     * before importFiles so that the names can be made unique.
     */
    @Override
    public void startImport(boolean showGallery) {
        fileImporter = InteractorFactory.getInstance().makeFileImportInteractor();
        BinderObject binderParams = new BinderObject();
        binderParams.setBinderId(binder.getBinderId());
        fileImporter.init(binderParams);
        fileImporter.setChatContentFilteredListener(this);
        subFileSource = new SubFileSubscriberImpl();
        subFileSource.subscribe(binderParams, null, null);

        importFiles(null, filePaths);
    }

    /**
     * Shows progress, loads the org's binders and creates the target binder under the first one
     * listed. Every failure or empty result hides the progress, and only a failure to load the
     * binders also shows the error. With a created binder and at least one path, the binder is
     * loaded and onBinderLoaded continues the import.
     */
    @Override
    public void importToBinder(final String binderId, final String binderName,
            List<String> filePaths) {
        this.filePaths = filePaths;

        if (view != null) {
            view.showProgress();
        }
        fileManager.loadBinders(BinderClient.getSdk().getOrgId(), new ResultCallback<List<Binder>>() {
            @Override
            public void onCompleted(List<Binder> binders) {
                if (binders != null && binders.size() > 0) {
                    InteractorFactory.getInstance().makeUserBindersInteractor().createBinder(
                            binderId, binderName, binders.get(0).getId(), false, true,
                            new ResultCallback<UserBinder>() {
                                @Override
                                public void onCompleted(UserBinder binder) {
                                    if (binder != null && FileImportPresenter.this.filePaths != null
                                            && FileImportPresenter.this.filePaths.size() > 0) {
                                        FileImportPresenter.this.binder = binder;
                                        chatController.setListener(FileImportPresenter.this);
                                        chatController.loadBinder(binder, null);
                                    } else {
                                        if (view != null) {
                                            view.hideProgress();
                                        }
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    if (view != null) {
                                        view.hideProgress();
                                    }
                                }
                            });
                } else if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.hideProgress();
                    view.showFailure(errorCode, message);
                }
            }
        });
    }

    /**
     * Of the listener callbacks in this class, only onBinderLoaded does any work; the others are
     * left empty.
     */
    @Override
    public void onBinderLoadStateChanged(final BinderLoadListener loadListener) {

    }

    @Override
    public void onBinderMembersCreated(List<Actor> pendingFiles) {

    }

    @Override
    public void onBinderMembersUpdated(List<Actor> pendingFiles) {

    }

    @Override
    public void onBinderMembersDeleted(List<Actor> pendingFiles) {

    }

    @Override
    public void onMemberStatusChanged(Actor pendingFile, long progress) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    /**
     * Runs startImport whatever the value of isRefresh.
     */
    @Override
    public void onBinderLoaded(boolean isRefresh) {
        startImport(false);
    }

    @Override
    public void onBinderLoadError(int errorCode, String message) {

    }

    @Override
    public void onBinderLoadFailed(int errorCode, String message) {

    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String message) {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderInfoUpdated() {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderClosed() {

    }
}
