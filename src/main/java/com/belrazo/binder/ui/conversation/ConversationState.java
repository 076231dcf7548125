package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.support.BinderContext;

/**
 * The state one conversation leaves behind for the host (see BinderContext).
 */
public final class ConversationState {

    private ConversationState() {
    }

    public static void clear() {
        // Passes null for both values that BinderContext holds as current.
        BinderContext.setCurrent(null, null);
    }
}
