package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.flow.FlowDetailsFragment;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetFragment;
import com.belrazo.binder.ui.flow.transaction.TransactionDetailsFragment;
import com.belrazo.mepsdk.calendar.meet.MeetFragment;
import com.belrazo.binder.model.entity.Post;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.FileOpener;
import com.belrazo.binder.ui.pageview.PageViewFragment;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.meet.model.Meet;

import org.parceler.Parcels;


/**
 * Opens what a binder screen shows: its files and pages, flows, meets.
 */
public final class ChatNavigator {

    private ChatNavigator() {
    }

    /** Opens the fragment in a screen of its own; args become its arguments. */
    public static void startFragment(Activity activity, Class<? extends Fragment> fragment, Bundle args) {
        // Opened in the stack host with no tag.
        activity.startActivity(MXStackActivity.createIntent(activity, MXStackActivity.class, fragment.getName(), args,
                null));
    }

    /** The host activity for a kind of screen; every kind opens in the stack host here. */
    public static Class<?> getContainerClass(int kind) {
        // kind does not change the host here.
        return MXStackActivity.class;
    }

    /**
     * Opens a file of the binder, or a page of one, in the binder's file viewer (PageViewFragment); another entity
     * (a resource) is downloaded and shown by an app that views it.
     */
    public static void openInBinder(final Activity activity, Binder2 binder, BaseEntity fileOrPage) {
        // A file opens at its first page.
        if (fileOrPage instanceof BinderFile) {
            openViewer(activity, (BinderFile) fileOrPage, null);
            return;
        }
        // An attachment is looked up as a page of this binder by its id. It opens in the viewer at
        // that page only when the page has a file.
        if (fileOrPage instanceof Attachment) {
            BinderPage page = new BinderPage();
            page.setBinderId(binder.getBinderId());
            page.setId(fileOrPage.getId());
            if (page.getBinderFile() != null) {
                openViewer(activity, page.getBinderFile(), page.getId());
                return;
            }
        }
        // Every other entity, and an attachment whose page has no file, goes to FileOpener.
        FileOpener.open(activity, null, fileOrPage, false, null);
    }

    /** The file viewer on the file, at the page given (null: its first). */
    private static void openViewer(Context context, BinderFile file, String pageId) {
        context.startActivity(MXStackActivity.createIntent(context, getContainerClass(8),
                PageViewFragment.class.getName(), viewerArgs(file, pageId), null));
    }

    /** The file viewer's (PageViewFragment's) arguments: the file, at the page given (null: its first). */
    public static Bundle viewerArgs(BinderFile file, String pageId) {
        BinderFileVO vo = new BinderFileVO();
        vo.setBinderFile(file);
        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(vo));
        // A null page id is stored as null, which the viewer takes as the file's first page.
        args.putString("page_id", pageId);
        return args;
    }

    /** A signature file in the file viewer. */
    public static void openFile(Context context, Binder2 binder, SignatureFile file, boolean forOthers) {
        openViewer(context, file, null);
    }

    /** A signature file's details: its pages in the file viewer. */
    public static void openFileDetails(Context context, Binder2 binder, SignatureFile file, boolean forOthers) {
        openViewer(context, file, null);
    }

    /** The host of picker screens (e.g. kind 8, the assignee picker). */
    public static Class<?> getPickerActivity(int kind) {
        return MXStackActivity.class;
    }

    /** Opens an attachment of a flow or of its object: the file or page itself, in an app that views it. */
    public static void openAttachment(Context context, Binder2 binder, BaseEntity flowOrObject, BaseEntity attachment) {
        // context must be an Activity; any other context fails the cast with ClassCastException.
        FileOpener.open((Activity) context, null, attachment, false, null);
    }

    /** Opens a new whiteboard: its file as the binder shows it. */
    public static void openWhiteboard(Activity activity, Binder2 binder, BinderFile whiteboard) {
        openInBinder(activity, binder, whiteboard);
    }

    public static void openFlow(Context context, BinderFlow flow, boolean fromChat) {
        openFlow(context, flow, fromChat, false);
    }

    /** Opens the flow's details: a transaction's screen for a transaction's flow, a meet's for a meet's. */
    public static void openFlow(Context context, BinderFlow flow, boolean fromChat, boolean allowFileOpen) {
        BinderFlowVO vo = new BinderFlowVO();
        vo.setFlow(flow);
        Bundle args = new Bundle();
        args.putParcelable("BinderFlowVO", Parcels.wrap(vo));
        // The details screen opens with the keyboard shown only when opened from the chat.
        args.putBoolean("arg_flow_detail_show_keyboard", fromChat);
        // A transaction is tested before Binder3, and any other flow object gets the generic
        // details screen.
        Class<?> screen = flow.getFlowObject() instanceof BinderTransaction ? TransactionDetailsFragment.class
                : flow.getFlowObject() instanceof Binder3 ? MeetFragment.class : FlowDetailsFragment.class;
        context.startActivity(MXStackActivity.createIntent(context, getContainerClass(8), screen.getName(), args, null));
    }

    /** Opens the running meet's screen (MeetManager's meet); "call_peer_user" in args: a call with that member. */
    public static void openMeet(Context context, Meet meet, Bundle args) {
        ActivityNav.startFragment(context, LiveMeetActivity.class, LiveMeetFragment.class.getName(), args);
    }

    /** Opens the edit screen of a scheduled meet (read-only for its members, editable for its host). */
    public static void editMeet(Activity activity, Binder3 meet) {
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(ChatItemVo.fromBinder(meet)));
        startFragment(activity, com.belrazo.mepsdk.meet.ScheduleMeetFragment.class, args);
    }

    /** Opens the screen the bundle names (as MXStackActivity.createIntent does); nothing for a bundle naming none. */
    public static void openBundle(Context context, Bundle bundle) {
        // A bundle from createIntent holds "fragment", "args" and "tag". All of them are copied as
        // extras, so the host finds them as it does for createIntent.
        if (bundle.getString("fragment") != null) {
            context.startActivity(new Intent(context, MXStackActivity.class).putExtras(bundle));
        }
    }

    /** Records a clip with the front camera; the camera app keeps it, to be picked into the binder from there. */
    public static void openBinderClip(Context context, Binder3 binder, BinderEntity folder) {
        // No result is asked for, so nothing comes back to this screen. With no app for the
        // action, startActivity throws ActivityNotFoundException.
        context.startActivity(new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra("android.intent.extras.CAMERA_FACING", 1));
    }

    /** The request code a screen of this kind answers an activity result under. */
    public static int buildRequestCode(int kind) {
        // For example, kind 8 gives 0x108 (264). Kinds 0 to 0xFF give distinct codes, but kind 5
        // and kind 0x105 both give 0x105.
        return 0x100 | kind;
    }

    /** The page viewer's modes: each opens the file or page in the binder. */
    public static void openPage(Activity activity, Binder2 binder, BaseEntity fileOrPage) {
        openInBinder(activity, binder, fileOrPage);
    }

    public static void openComment(Activity activity, Binder2 binder, Post comment, BaseEntity fileOrPage) {
        openInBinder(activity, binder, fileOrPage);
    }

    public static void openAnnotate(Activity activity, Binder2 binder, BaseEntity fileOrPage, boolean edit) {
        openInBinder(activity, binder, fileOrPage);
    }

    public static void openEdit(Activity activity, Binder2 binder, BaseEntity fileOrPage, boolean annotate) {
        openInBinder(activity, binder, fileOrPage);
    }

    public static void openRecording(Activity activity, Binder2 binder, BaseEntity fileOrPage) {
        openInBinder(activity, binder, fileOrPage);
    }

    /** Opens a file to sign, in the file viewer. */
    public static void openSignature(Context context, Binder2 binder, SignatureFile file, boolean forOthers) {
        openViewer(context, file, null);
    }
}
