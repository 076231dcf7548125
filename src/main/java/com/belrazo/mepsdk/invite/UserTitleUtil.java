package com.belrazo.mepsdk.invite;

import com.belrazo.binder.model.entity.BaseUser;

/**
 * The job title a user is shown with.
 */
public final class UserTitleUtil {

    private UserTitleUtil() {
    }

    /** The title, or "" when the user hides it. */
    public static String getTitle(BaseUser user) {
        // A hidden title wins over a set one, and a missing title also gives "", so this never
        // returns null.
        return user.isTitleHidden() || user.getTitle() == null ? "" : user.getTitle();
    }
}
