/*
 * Opens the system's file picker for the meet and turns the picked content into a shared file for
 * the listener. The host fragment starts the picker with REQ_PICK_FILE, and it must pass its own
 * onActivityResult calls here so the result can be read. A readable pick reaches onShareFile with
 * the file's path and name, and an unreadable one reaches showPreviewUnavailable. After cleanup,
 * later results are ignored because the listener is null.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.common.file.LocalFileInfo;
import com.belrazo.binder.framework.share.ShareContent;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.ShareItem;
import com.belrazo.binder.model.entity.ShareTarget;
import com.belrazo.binder.ui.util.UriUtil;
import com.belrazo.binder.ui.util.permission.PermissionHelper;

import java.util.List;

/**
 * Picks what the user shares in the meet (a file from the system's picker, read as the chat's pickers read it) and
 * hands it to the listener.
 */
public class ShareHelper {
    /**
     * Request code that ties the picker's result back to this helper in onActivityResult.
     */
    private static final int REQ_PICK_FILE = 301;
    private Fragment host;
    private Listener listener;

    public interface Listener {
        void onShareFile(String path, String name);

        void onShareUrl(String url);

        void onShareWebFile(String url, String name);

        void onSharePage(ShareContent.Page page);

        void onShareItem(ShareContent.Item item, String name);

        void onShareBinderFiles(String binderId, List<BinderFile> files);

        void onShareBinderItem(ShareItem item, ShareTarget target);

        void onRequestFailed(int errorCode, String message);

        void onTransferProgress(long total, long transferred, long percentage);

        void onContentShared(String shareId);

        void onShareError(int errorCode, String message);

        void showSavingToast();

        void showSavedToast();

        void showPreviewUnavailable();
    }

    public ShareHelper(Fragment host, PermissionHelper permissionHelper, Listener listener) {
        this.host = host;
        this.listener = listener;
    }

    /**
     * Accepts any MIME type, so the picker lists files of every kind.
     */
    public void showFilePicker(FragmentManager manager) {
        host.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQ_PICK_FILE);
    }

    /** The host shares something from the start: the picker opens. */
    public void shareHostLocation() {
        showFilePicker(null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from other requests, a cancelled pick or a call after cleanup end here with
        // nothing reported.
        if (requestCode != REQ_PICK_FILE || resultCode != Activity.RESULT_OK || listener == null) {
            return;
        }
        // A null result means the picked URI could not be read as a local file, which the listener
        // hears as an unavailable preview.
        LocalFileInfo file = UriUtil.toLocalFileInfo(host.getActivity(), data.getData());
        if (file == null) {
            listener.showPreviewUnavailable();
        } else {
            listener.onShareFile(file.getPath(), file.getName());
        }
    }

    /**
     * Drops the fragment and listener references so a result arriving later returns early.
     */
    public void cleanup() {
        host = null;
        listener = null;
    }
}
