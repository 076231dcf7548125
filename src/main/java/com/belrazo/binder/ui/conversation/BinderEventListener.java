/*
 * Declares the binder screen's presenter contract, bound to a ConversationView and a UserBinder.
 * The on…Event and on…Changed methods each receive a BinderEvent delivered by the bus. The rest
 * are requests from the screen: invite members, upload or create files in a given folder, join or
 * start a meet, and fetch an entity by type and sequence.
 */
package com.belrazo.binder.ui.conversation;

import android.content.Context;
import android.net.Uri;

import com.belrazo.binder.common.event.BinderEvent;
import com.belrazo.binder.common.mvp.BasePresenter;
import com.belrazo.binder.core.media.CreateFileInfo;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;

/**
 * The binder screen's presenter: what the screen asks of it, and the bus events it handles (see BinderEventBus).
 */
public interface BinderEventListener extends BasePresenter<ConversationView, UserBinder> {

    void detachView();

    /**
     * The handlers from here through onImportDesktopFilesEvent are the bus entry points; each gets
     * the event object as delivered.
     */
    void onRefreshContentEvent(BinderEvent event);

    void onResetContentEvent(BinderEvent event);

    void onOpenChatSessionEvent(BinderEvent event);

    void onBinderTitleChanged(BinderEvent event);

    void onBinderSubtitleChanged(BinderEvent event);

    void onMessagingStateChanged(BinderEvent event);

    void onUploadFilesEvent(BinderEvent event);

    void onStartCallEvent(BinderEvent event);

    void onImportDesktopFilesEvent(BinderEvent event);

    void inviteMembers(InviteesVO invitees);

    /**
     * uploadFile and uploadPdfFile take a local path plus a display title for a single file.
     */
    void uploadFile(BinderEntity folder, String path, String title);

    /**
     * Unlike the path-based uploads, this takes content URIs, possibly several, all going to the
     * same folder.
     */
    void uploadFiles(List<Uri> uris, BinderEntity folder);

    void uploadPdfFile(BinderEntity folder, String path, String title);

    void createImageFile(CreateFileInfo.ImageCreateInfo info, BinderEntity folder);

    /**
     * The plural form of createImageFile: several pictures into one folder in a single call.
     */
    void createImageFiles(List<CreateFileInfo.ImageCreateInfo> infos, BinderEntity folder);

    void createVideoFile(CreateFileInfo.VideoCreateInfo info, BinderEntity folder);

    /**
     * displayName is the name given to the location file; the image info carries its picture.
     */
    void createLocationFile(CreateFileInfo.ImageCreateInfo info, BinderEntity folder, String displayName);

    void createWhiteboardFile(BinderEntity folder, int width, int height, String title);

    /** True when the host app took the "more files" action. */
    boolean handleMoreFilesAction(Context context, BinderEntity folder);

    void joinMeet(UserBinder binder);

    void startScheduledMeet(UserBinder binder);

    /** type: "feed", "flow", "todo" or "page". */
    void fetchEntityBySequence(String type, long sequence);
}
