package com.belrazo.binder.ui.app;

import com.belrazo.binder.core.action.ActionHandler;

/**
 * A state of the app that handles actions of its own.
 */
public interface AppState {
    /**
     * The handler for the actions that belong to this state.
     */
    ActionHandler getActionHandler();
}
