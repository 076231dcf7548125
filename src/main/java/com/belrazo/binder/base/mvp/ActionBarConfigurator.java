package com.belrazo.binder.base.mvp;

import com.belrazo.binder.framework.base.ActionBarConfigurer;

/**
 * Sets up a screen's bar, under the name the signature screens use.
 */
public interface ActionBarConfigurator extends ActionBarConfigurer {
}
