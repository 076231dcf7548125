package com.belrazo.binder.framework.base;

import com.belrazo.binder.core.mvp.ActionBarConfig;

/**
 * Sets up a screen's bar, under its framework name.
 */
public interface ActionBarConfigurer extends ActionBarConfig {
}
