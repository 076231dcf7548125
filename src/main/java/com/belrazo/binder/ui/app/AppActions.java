package com.belrazo.binder.ui.app;

/**
 * Local broadcasts the screens send.
 */
public final class AppActions {
    /** Open the binder in the extra "UserBinderVO". */
    public static final String ACTION_JUMP_TO_BINDER = "com.belrazo.action.ACTION_JUMP_TO_BINDER";
    /** Show the profile of the binder member in the extra "BinderMemberVO". */
    public static final String ACTION_VIEW_MEMBER_PROFILE = "com.belrazo.action.ACTION_VIEW_MEMBER_PROFILE";

    /**
     * Holds constants only, so it is never instantiated.
     */
    private AppActions() {
    }
}
