package com.belrazo.mepwl.password;

/**
 * A step that may take the back press itself.
 */
public interface BackPressHandler {
    /** True when the press was handled. */
    boolean handleBackPress();
}
