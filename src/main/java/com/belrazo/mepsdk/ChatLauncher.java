package com.belrazo.mepsdk;

import android.net.Uri;
import android.os.Bundle;

/**
 * Opens a chat as a link in the app's own scheme, which the app routes to the chat's screen.
 */
public final class ChatLauncher {

    private ChatLauncher() {
    }

    /** feedSequence 0 opens the chat at its latest message; extras are not carried by the link. */
    public static void openChat(String binderId, long feedSequence, Bundle extras) {
        // Goes through MepEvents.openSchemeLink, so nothing opens when the app set no scheme
        // handler; e.g. ?action=chat&binder_id=B&feed_sequence=0.
        MepEvents.openSchemeLink(Uri.parse("moxo://").buildUpon()
                .appendQueryParameter("action", "chat")
                .appendQueryParameter("binder_id", binderId)
                .appendQueryParameter("feed_sequence", String.valueOf(feedSequence)).build());
    }
}
