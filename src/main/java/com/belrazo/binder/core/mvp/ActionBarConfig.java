package com.belrazo.binder.core.mvp;

import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Sets up a screen's action bar: title, buttons and its own right-hand views.
 */
public interface ActionBarConfig {

    void configure(ActionBarView actionBarView);
}
