package com.belrazo.binder.core.action;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Handles an add-menu action by its code.
 */
public interface ActionHandler {
    /**
     * Takes the code of the action picked and the arguments sent along with it.
     */
    void handle(FragmentActivity activity, int actionCode, Bundle args);
}
