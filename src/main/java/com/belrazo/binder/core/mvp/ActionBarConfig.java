package com.belrazo.binder.core.mvp;

import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Sets up a screen's bar.
 */
public interface ActionBarConfig {
    /**
     * Called once MvpFragment has placed the bar above the content.
     */
    void configure(ActionBarView actionBarView);
}
