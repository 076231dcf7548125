package com.belrazo.binder.core.store;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's out-of-office state.
 */
public class OutOfOffice {

    /** The note shown while the user is away: JSON {"message": text}, or plain text. */
    public static class Message {
        public final String text;

        private Message(String text) {
            this.text = text;
        }

        /** Null when there is no message. */
        public static Message parse(String json) {
            // Null and "" both mean no message.
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            try {
                // JSON without "message" gives empty text.
                return new Message(new JSONObject(json).optString("message"));
            } catch (JSONException e) {
                // Text that is not a JSON object is the message itself, whole.
                return new Message(json);
            }
        }
    }
}
