/*
 * Opens the web editor in clip mode from whichever activity is current. It builds the editor's
 * usual arguments for the binder and folder, then sets "web_clip" so the editor asks for an
 * address. It opens in the same container class that WEditorFragment.showForResult uses.
 */
package com.belrazo.binder.ui.webclip;

import android.app.Activity;
import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.webnote.WEditorFragment;

/**
 * Clips a web page into a binder: the web editor asks for its address.
 */
public final class WebClipHelper {

    private WebClipHelper() {
    }

    public static void startWebClip(Binder3 binder, BinderEntity folder) {
        Activity activity = AppResources.getCurrentActivity();
        Bundle args = WEditorFragment.args(binder, folder);
        args.putBoolean("web_clip", true);
        ActivityNav.navigate(activity, ChatNavigator.getContainerClass(8), WEditorFragment.class.getName(), args);
    }
}
