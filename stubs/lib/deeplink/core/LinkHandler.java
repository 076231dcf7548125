/*
 * Stand-in for the deep-link library's handler base: one handler per incoming link, built with the link and asked
 * whether it is valid before it handles it.
 */
package lib.deeplink.core;

import android.net.Uri;

public abstract class LinkHandler {
    protected final Uri uri;

    protected LinkHandler(Uri uri) {
        this.uri = uri;
    }

    public abstract boolean isValid();

    public abstract void handle();

    /** The screen a handler reports to while it resolves a link. */
    public interface LinkView {
        void showProgress();

        void hideProgress();

        void onSyncTimeout();

        void onLinkFailed();

        void onLinkNotSupported();
    }
}
