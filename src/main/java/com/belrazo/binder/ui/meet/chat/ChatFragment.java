/*
 * Shows the meet's chat as a list of "name: text" lines with a text box and send button below it.
 * Sending passes the trimmed text to MeetManager and clears the box. Empty text instead goes to
 * the listener as error 400. refreshMessages rebuilds the list from MeetManager's message ids,
 * reading each message's actor, text and the actor's name from the SDK's object store under the
 * meet's id. It does nothing until onCreateView has created the adapter.
 */
package com.belrazo.binder.ui.meet.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.ObjectStore;

/**
 * The meet's chat: its messages ("name: text") and a box to send one.
 */
public class ChatFragment extends Fragment {
    /**
     * Null until onCreateView runs, which is how refreshMessages tells whether the view exists.
     */
    private ArrayAdapter<String> messages;
    private Listener listener;

    public interface Listener {
        void onMessageError(int errorCode, String message);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // A clickable root consumes touches so they do not fall through to views beneath the chat.
        root.setClickable(true);
        ListView list = new ListView(getActivity());
        list.setId(android.R.id.list);
        list.setAdapter(messages = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1));
        // Zero height with weight 1 lets the list fill whatever space the input and button leave.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        final EditText input = new EditText(getActivity());
        input.setId(android.R.id.edit);
        root.addView(input);
        Button send = new Button(getActivity());
        send.setText(R.string.Send);
        send.setOnClickListener(v -> {
            // Trimming first makes whitespace-only input count as empty, so "  " is rejected like
            // "".
            String text = input.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                if (listener != null) {
                    listener.onMessageError(400, getString(R.string.Message_is_empty));
                }
                return;
            }
            MeetManager.getInstance().sendChatMessage(text);
            // The box is cleared only after a send is handed to MeetManager; rejected input stays
            // for editing.
            input.setText("");
        });
        root.addView(send);
        refreshMessages();
        return root;
    }

    public void refreshMessages() {
        if (messages == null) {
            return;
        }
        ObjectStore store = BinderClient.getSdk().getStore();
        String meetId = MeetManager.getInstance().getMeetId();
        // Clearing first makes each refresh a full rebuild, so repeated calls never duplicate
        // lines.
        messages.clear();
        for (String id : MeetManager.getInstance().getChatMessages()) {
            // The message stores only its actor's id, so a second lookup fetches the actor's name
            // under the same meet.
            String actor = store.getStringProperty(meetId, id, "actor");
            messages.add(store.getStringProperty(meetId, actor, "name") + ": "
                    + store.getStringProperty(meetId, id, "text"));
        }
    }
}
