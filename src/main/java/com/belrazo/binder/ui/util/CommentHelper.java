package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Post;

/**
 * The text of a comment, as it is copied and edited.
 */
public final class CommentHelper {

    private CommentHelper() {
    }

    /** The plain text (the markup when there is none); "" for no comment. */
    public static String getEditableText(Post post) {
        if (post == null) {
            return "";
        }
        String text = post.getText();
        // Plain text wins even when it is empty: text "" with rich text present still gives "".
        return text != null ? text : post.getRichText() != null ? post.getRichText() : "";
    }

    public static String getCopyText(Post post) {
        return getEditableText(post);
    }

    /**
     * Whitespace only counts as no text, e.g. "  \n" gives true.
     */
    public static boolean hasNoText(Post post) {
        return TextUtils.isEmpty(getEditableText(post).trim());
    }

    public static String toEditText(Post post) {
        return getEditableText(post);
    }
}
