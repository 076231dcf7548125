package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.flow.FlowDetailsFragment;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.flow.transaction.TransactionDetailsFragment;
import com.belrazo.mepsdk.calendar.meet.MeetFragment;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.FileOpener;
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
        activity.startActivity(MXStackActivity.createIntent(activity, MXStackActivity.class, fragment.getName(), args,
                null));
    }

    /** The host activity for a kind of screen; every kind opens in the stack host here. */
    public static Class<?> getContainerClass(int kind) {
        return MXStackActivity.class;
    }

    /** Opens a file or a page of the binder: its content is downloaded and shown by an app that views it. */
    public static void openInBinder(final Activity activity, Binder2 binder, BaseEntity fileOrPage) {
        FileOpener.open(activity, null, fileOrPage, false, null);
    }

    /** The host of picker screens (e.g. kind 8, the assignee picker). */
    public static Class<?> getPickerActivity(int kind) {
        return MXStackActivity.class;
    }

    /** Opens an attachment of a flow or of its object: the file or page itself. */
    public static void openAttachment(Context context, Binder2 binder, BaseEntity flowOrObject, BaseEntity attachment) {
        openInBinder((Activity) context, binder, attachment);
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
        args.putBoolean("arg_flow_detail_show_keyboard", fromChat);
        Class<?> screen = flow.getFlowObject() instanceof BinderTransaction ? TransactionDetailsFragment.class
                : flow.getFlowObject() instanceof Binder3 ? MeetFragment.class : FlowDetailsFragment.class;
        context.startActivity(MXStackActivity.createIntent(context, getContainerClass(8), screen.getName(), args, null));
    }

    /** Opens the running meet's screen (MeetManager's meet); "call_peer_user" in args: a call with that member. */
    public static void openMeet(Context context, Meet meet, Bundle args) {
        context.startActivity(LiveMeetActivity.createIntent(context, args));
    }

    /** Opens the edit screen of a scheduled meet (read-only for its members, editable for its host). */
    public static void editMeet(Activity activity, Binder3 meet) {
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(ChatItemVo.fromBinder(meet)));
        startFragment(activity, com.belrazo.mepsdk.meet.ScheduleMeetFragment.class, args);
    }

    /** Opens the screen the bundle names (as MXStackActivity.createIntent does); nothing for a bundle naming none. */
    public static void openBundle(Context context, Bundle bundle) {
        if (bundle.getString("fragment") != null) {
            context.startActivity(new Intent(context, MXStackActivity.class).putExtras(bundle));
        }
    }

    /** Records a clip with the front camera; the camera app keeps it, to be picked into the binder from there. */
    public static void openBinderClip(Context context, Binder3 binder, BinderEntity folder) {
        context.startActivity(new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                .putExtra("android.intent.extras.CAMERA_FACING", 1));
    }
}
