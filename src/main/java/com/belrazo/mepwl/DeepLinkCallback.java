/*
 * Opens a deep link inside this app once the SDK login call succeeds. After 500 ms on the
 * application's main-looper handler, the current activity sends an ACTION_VIEW intent limited to
 * this package. The link is dropped if there is no current activity, if nothing resolves the
 * intent, or if login fails.
 */
package com.belrazo.mepwl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.sdk.common.ApiCallback;

class DeepLinkCallback implements ApiCallback<Void> {
    final WlApplication app;
    final Uri uri;

    DeepLinkCallback(WlApplication app, Uri uri) {
        this.app = app;
        this.uri = uri;
    }

    @Override
    public void onCompleted(Void result) {
        app.handler.postDelayed(() -> {
            Activity current = AppResources.getCurrentActivity();
            if (current == null) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(app.getPackageName());
            if (ActivityNav.canResolve(app, intent)) {
                current.startActivity(intent);
            }
        }, 500);
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        // noop
    }
}
