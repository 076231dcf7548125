package com.belrazo.binder.ui.vo;

/**
 * What a chat row is doing: nothing special, or selected by the user.
 */
public enum ItemAction {
    /**
     * NORMAL is a row as usual; SELECTED marks a row the user picked.
     */
    NORMAL, SELECTED
}
