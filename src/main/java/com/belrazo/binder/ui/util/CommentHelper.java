package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Post;

/**
 * The text of a comment as the user writes it.
 */
public final class CommentHelper {

    private CommentHelper() {
    }

    public static String toEditText(Post post) {
        return post == null || post.getText() == null ? "" : post.getText();
    }
}
