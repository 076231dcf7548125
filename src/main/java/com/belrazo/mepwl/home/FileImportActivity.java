/*
 * A signed-out user is sent to SplashActivity before anything is read. The shared URIs are copied
 * one by one, unreadable ones dropped, and the import starts only if at least one copy exists. The
 * screen subscribes to BinderEventBus before the import so plan-limit events reach onEvent. The
 * presenter then drives the screen through ImportView: messages become toasts and hideProgress
 * closes it. onDestroy unsubscribes and cleans up the presenter.
 */
package com.belrazo.mepwl.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belrazo.binder.client.files.MediaCopier;
import com.belrazo.binder.common.event.BinderEvent;
import com.belrazo.binder.common.event.BinderEventBus;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.mepsdk.MepSdk;
import com.belrazo.mepsdk.fileimport.FileImportPresenter;
import com.belrazo.mepsdk.fileimport.ImportView;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.navigation.Navigator;
import com.belrazo.mepwl.splash.SplashActivity;

import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Files shared to the app (ACTION_SEND, ACTION_SEND_MULTIPLE) are copied to the app's cache and imported into a
 * new binder, named after the first file, through FileImportPresenter; the home then shows it. The screen is the
 * import's progress: it closes when that ends, or when a plan limit stops the import.
 */
public class FileImportActivity extends Activity implements ImportView {
    private final FileImportPresenter presenter = new FileImportPresenter();
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progress = new ProgressBar(this);
        setContentView(progress);
        // Returning here skips the bus registration and the presenter setup.
        if (!MepSdk.isLoggedIn()) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        // ACTION_SEND carries one URI, wrapped as a single-item list, which may hold null. Any
        // other action reads a list, which may itself be null.
        List<Uri> uris = Intent.ACTION_SEND.equals(getIntent().getAction())
                ? Collections.singletonList(getIntent().getParcelableExtra(Intent.EXTRA_STREAM))
                : getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<String> paths = new ArrayList<>();
        // The null check covers a missing list; null entries and failed copies are skipped. For
        // example, three shared files with the second unreadable give two paths, and the binder is
        // named after the first copy.
        for (int i = 0; uris != null && i < uris.size(); i++) {
            String path = uris.get(i) == null ? null : copy(uris.get(i));
            if (path != null) {
                paths.add(path);
            }
        }
        // With nothing readable the screen just closes, without a message.
        if (paths.isEmpty()) {
            finish();
            return;
        }
        // Registered before importToBinder so no event raised during the import is missed.
        BinderEventBus.getInstance().register(this);
        // init, then setView, then importToBinder: the view is attached before the import can
        // report to it.
        presenter.init(null);
        presenter.setView(this);
        presenter.importToBinder(null, new File(paths.get(0)).getName(), paths);
    }

    /** The shared content copied into a folder of its own under its name; null when it cannot be read. */
    private String copy(Uri uri) {
        File copy = MediaCopier.copyToLocal(this, uri, new File(getCacheDir(), "import").getPath());
        return copy == null ? null : copy.getPath();
    }

    @Override
    protected void onDestroy() {
        BinderEventBus.getInstance().unregister(this);
        presenter.cleanup();
        super.onDestroy();
    }

    /** The file or the files together are over the plan's limits (PlanLimits): nothing is uploaded. */
    @Subscribe
    public void onEvent(BinderEvent event) {
        // Either of these two event types stops the screen; other events are ignored.
        if (event.getType() == 190 || event.getType() == 191) {
            toast(getString(R.string.The_files_are_over_your_plan_s_limit));
            finish();
        }
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgress() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        // The end of progress is the end of this screen, whatever the outcome.
        finish();
    }

    @Override
    public void showError(String error) {
        toast(error);
    }

    @Override
    public void showInvalidContent() {
        toast(getString(R.string.This_file_is_empty_or_cannot_be_read));
    }

    @Override
    public void showLargeFileWarning() {
        toast(getString(R.string.Importing_is_in_progress_Large_files_or_slow_network_connection_may_cause_longer_time_to_complete_this_operation));
    }

    @Override
    public void showUnsupportedType() {
        toast(getString(R.string.file_not_support));
    }

    @Override
    public void showFailure(int errorCode, String errorMsg) {
        // The code and message are not shown; every failure gets the same text.
        toast(getString(R.string.Something_went_wrong));
    }

    @Override
    public void onUploadsCompleted() {
        // Opens the home with "import" as its last argument; this screen closes separately through
        // hideProgress.
        Navigator.openHome(this, null, "import");
    }

    /**
     * This screen shows only progress and toasts, so these list and state callbacks are left
     * empty.
     */
    @Override
    public void showErrorCode(int statusCode) {
    }

    @Override
    public void showSubFiles(List<BinderFile> subFiles) {
    }

    @Override
    public void showFileList(List<Feed> files) {
    }

    @Override
    public void showPendingFiles(List<Feed> pendingFiles) {
    }

    @Override
    public void showUploadedFiles(List<Feed> uploadedFiles) {
    }

    @Override
    public void showRejectedFiles(List<Feed> uploadedFiles) {
    }

    @Override
    public void showEmptyState() {
    }
}
