package com.belrazo.binder.common.mvp;

import com.belrazo.binder.framework.base.ActionBarConfigurer;

/**
 * Sets up a screen's bar, under the name the page screens use.
 */
public interface ToolbarConfig extends ActionBarConfigurer {
}
