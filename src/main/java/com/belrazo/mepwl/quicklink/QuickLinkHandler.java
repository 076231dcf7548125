/*
 * Turns a clicked quick link into a view intent for its URL and starts whichever activity resolves
 * it. A link with no URL, or a URL nothing can open, is dropped without any message. The
 * application context kept here is the fallback when the caller passes no context.
 */
package com.belrazo.mepwl.quicklink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.mepsdk.CallbackRegistry;
import com.belrazo.mepsdk.dashboard.QuickLinkData;

/**
 * Opens quick links in the app that handles their URL, e.g. the browser.
 */
public class QuickLinkHandler implements CallbackRegistry.QuickLinkListener {
    private final Context appContext;

    public QuickLinkHandler(Context context) {
        // Keeps the application context so the handler does not hold on to the activity it was
        // built with.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void onQuickLinkClicked(Context context, String source, QuickLinkData link, Bundle extras) {
        if (link == null || TextUtils.isEmpty(link.getUrl())) {
            return;
        }
        Context ctx = context != null ? context : appContext;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link.getUrl()));
        // Needed because ctx may be the application context, which can start an activity only in a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (ActivityNav.canResolve(ctx, intent)) {
            ctx.startActivity(intent);
        }
    }
}
