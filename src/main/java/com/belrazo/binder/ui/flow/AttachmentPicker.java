/*
 * A menu of attachment sources for a fragment host. pick starts the matching picker with a request
 * code. onActivityResult sends file-picker results straight to the import listener and passes the
 * rest to ActivityResultHelper, which calls back handleMessage with the parsed pictures, video or
 * location. Picked content URIs are copied into the client's cache directory so the listener
 * receives local paths. release dismisses the menu and drops the host, after which activity
 * results are ignored.
 */
package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.belrazo.binder.client.files.MediaCopier;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.core.location.LocationPickerFragment;
import com.belrazo.binder.core.media.CreateFileInfo;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.ActivityResultHelper;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.FilePicker;
import com.belrazo.binder.ui.util.FileTypeUtil;
import com.belrazo.binder.ui.util.MediaPicker;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.common.framework.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sheet that adds attachments to a flow: photos, videos and files from the system's pickers, a location, a
 * whiteboard. What the user picks goes to the ImportListener.
 */
public class AttachmentPicker implements ActivityResultHelper.Listener {

    public interface Callback {
        void onUploadError(int errorCode, String message);

        void onOperationNotSupported();

        void showImportingDialog();

        void hideImportingDialog();
    }

    public interface ImportListener {
        void createImageFiles(List<CreateFileInfo.ImageCreateInfo> files);

        void createWhiteboardFile();

        void createVideoFile(CreateFileInfo.VideoCreateInfo video);

        void createGeoLocation(CreateFileInfo.ImageCreateInfo location, String fileName);

        void copyBinderFiles(String binderId, List<BinderFile> files);

        void createWebNote(String label, String address);

        void createUrlFile(String name, String url);

        void uploadFile(BinderEntity target, List<String> paths, boolean isWebNote);

        void uploadFile(BinderEntity target, List<String> paths);

        void createRemoteDesktopFile(Agent agent, Folder folder);
    }

    /**
     * Request codes tag each picker launch so its result can be told apart; onActivityResult
     * compares only FILES itself.
     */
    private static final int PHOTOS = 12, VIDEO = 5, LOCATION = 10, FILES = 132;
    /**
     * Not final: release sets it to null, and onActivityResult checks for that.
     */
    private Fragment host;
    private final ImportListener importListener;
    private AlertDialog dialog;

    public AttachmentPicker(Fragment host, PermissionHelper permissionHelper, Callback callback,
                            ImportListener importListener) {
        this.host = host;
        this.importListener = importListener;
    }

    public void setBinderId(String binderId) {
    }

    public void show(FragmentManager fragmentManager, String binderObjectId) {
        dialog = new AlertDialog.Builder(host.getActivity())
                .setItems(R.array.flow_attachment_actions, (d, which) -> pick(which))
                .show();
    }

    /**
     * The tapped index selects the source: 0 photos, 1 videos, 2 files, 3 location, and any other
     * index the whiteboard. So the order of flow_attachment_actions must match these cases.
     */
    private void pick(int which) {
        switch (which) {
            case 0:
                MediaPicker.pickImages(host, PHOTOS, true);
                break;
            case 1:
                MediaPicker.pickVideos(host, VIDEO, false);
                break;
            case 2:
                FilePicker.pickFiles(host, FILES, true);
                break;
            case 3:
                // The location picker opens as a fragment inside the chat container, and its
                // result returns under the LOCATION request code.
                ActivityNav.navigateFromFragment(host.getActivity(), host, LOCATION, ChatNavigator.getContainerClass(8),
                        LocationPickerFragment.class.getName(), null, null);
                break;
            default:
                importListener.createWhiteboardFile();
                break;
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    public void release() {
        dismiss();
        host = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = host == null ? null : host.getActivity();
        // A released host, a detached fragment or a cancelled pick ends here with nothing
        // imported.
        if (activity == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == FILES) {
            // The target is null, so the listener decides where the files go; only URIs that were
            // copied successfully are passed on.
            importListener.uploadFile(null, copies(activity, FileTypeUtil.getUrisFromIntent(data)));
        } else {
            ActivityResultHelper.handleResult(activity, this, requestCode, resultCode, data);
        }
    }

    /**
     * Copies each URI into the client's cache path and keeps the local path; a failed copy returns
     * null and is skipped. For example, three URIs with one failing give two paths.
     */
    private static List<String> copies(Activity activity, List<Uri> uris) {
        List<String> paths = new ArrayList<>();
        for (Uri uri : uris) {
            File copy = MediaCopier.copyToLocal(activity, uri, BinderClient.getInstance().getCachePath());
            if (copy != null) {
                paths.add(copy.getPath());
            }
        }
        return paths;
    }

    /** A result of the pickers: pictures (arg1 2), a video (4) or a location (8). */
    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        if (msg.arg1 == 2) {
            importListener.createImageFiles((List<CreateFileInfo.ImageCreateInfo>) msg.obj);
        } else if (msg.arg1 == 4) {
            CreateFileInfo.VideoCreateInfo video = (CreateFileInfo.VideoCreateInfo) msg.obj;
            // The video's content URI is copied locally first; if the copy fails, no video file is
            // created.
            List<String> paths = copies(host.getActivity(), Collections.singletonList(video.uri));
            if (!paths.isEmpty()) {
                video.path = paths.get(0);
                importListener.createVideoFile(video);
            }
        } else if (msg.arg1 == 8) {
            // The file name is the localized Location label, an underscore, then the current
            // timestamp.
            importListener.createGeoLocation((CreateFileInfo.ImageCreateInfo) msg.obj,
                    host.getString(R.string.Location) + "_" + DateTimeUtil.getTimestamp(host.getActivity()));
        }
    }
}
