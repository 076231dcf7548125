package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.mepsdk.ChatLauncher;

/**
 * Goes to what a feed is about.
 */
public final class NavigationHelper {

    private NavigationHelper() {
    }

    /** A binder opens in its chat. */
    public static void openTarget(BaseEntity target) {
        // A target that is not a BinderObject does nothing.
        if (target instanceof BinderObject) {
            ChatLauncher.openChat(((BinderObject) target).getBinderId(), 0, null);
        }
    }
}
