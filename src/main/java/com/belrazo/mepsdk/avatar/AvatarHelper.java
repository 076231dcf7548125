package com.belrazo.mepsdk.avatar;

import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.mepsdk.widget.MXCoverView;

import java.util.Locale;

/**
 * Shows users on avatar views: their initials.
 */
public final class AvatarHelper {

    private AvatarHelper() {
    }

    /** The initials of the user's first and last words of the name; showBadge is not used here. */
    public static void bindAvatar(MXCoverView view, OrgMember user, boolean showBadge) {
        String name = DisplayNameUtils.getDisplayName(user);
        // Trimming, then splitting on runs of whitespace, turns "  ada  lovelace " into two words.
        // A blank name gives [""], which the check below skips.
        String[] words = name == null ? new String[0] : name.trim().split("\\s+");
        StringBuilder initials = new StringBuilder();
        if (words.length > 0 && !words[0].isEmpty()) {
            initials.append(words[0].charAt(0));
            // Only the first and last words count: "Mary Ann Lee" gives "ML", and a one-word name
            // gives one letter.
            if (words.length > 1) {
                initials.append(words[words.length - 1].charAt(0));
            }
        }
        // Locale.ROOT keeps the upper-casing the same whatever the device language.
        view.setText(initials.toString().toUpperCase(Locale.ROOT));
    }
}
