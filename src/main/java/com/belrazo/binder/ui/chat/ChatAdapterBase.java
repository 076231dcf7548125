package com.belrazo.binder.ui.chat;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrazo.binder.ui.flow.FlowItemViewHolder;
import com.belrazo.binder.ui.vo.FeedVO;

/**
 * A list of chat rows: the actions a row reports to its listener, and how rows show.
 */
public abstract class ChatAdapterBase extends BaseAdapter {

    /** Told what the user did on a row. */
    public interface ItemListener {
        void onItemAction(ActionType action, FeedVO feed, View view, Object extra);

        void openWebLink(String url);

        void openUri(String url, String binderId);

        void onTimestamp(long millis);
    }

    /** CHAT shows every row; NONE leaves out the messages and shows what was added (files, todos...). */
    public enum Mode {
        CHAT, NONE
    }

    public enum ActionType {
        AUDIO, AVATAR, AVATAR_LONG, VIDEO, PAGE, EDIT_PAGE, EMAIL_RESOURCE, EMAIL_RESOURCE_SHARE, TODO,
        TODO_ACTIVITIES, ALL_PINNED_ITEMS, NOTE, CONTAINER_LONG, BEGINNING_ADD_MEMBERS, BEGINNING_ADD_SERVICE,
        BEGINNING_EMAIL_TO_BINDER, BEGINNING_EDIT, PLAY_MEET_RECORDING, JOIN_MEET, CANCEL_UPLOADING, MXBUTTON, SIGN,
        FLOW, FLOW_SHOW_KEYBOARD, FLOW_ATTACHMENT, TODO_ATTACHMENT, FLOW_BASE_OBJECT_PAGE, SHOW_CONTACT_DETAILS,
        SAVE_CONTACT, INITIATE_AUDIO_CALL
    }

    /** A row's views (the row's tag). */
    public static class ViewHolder {
        public ImageView imageView;
        public ProgressBar progressBar;
        public FlowItemViewHolder flowItemHolder;
    }

    /**
     * This may be null; ChatBinding then drops every row action.
     */
    protected ItemListener callback;
    /**
     * Rows show in CHAT mode until setMode is called.
     */
    protected Mode mode = Mode.CHAT;

    public void setCallback(ItemListener callback) {
        this.callback = callback;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }
}
