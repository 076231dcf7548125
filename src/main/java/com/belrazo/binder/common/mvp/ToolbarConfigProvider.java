package com.belrazo.binder.common.mvp;

import com.belrazo.binder.framework.base.ActionBarConfigProvider;
import com.belrazo.binder.framework.base.ActionBarConfigurer;

/**
 * A screen with a bar of its own, under the name the page screens use (see ActionBarView.install).
 */
public interface ToolbarConfigProvider extends ActionBarConfigProvider {
    ToolbarConfig createToolbarConfig(boolean divider);

    /**
     * Bridges to the framework's name: expanded is passed on as divider, unchanged.
     */
    @Override
    default ActionBarConfigurer getActionBarConfigurer(boolean expanded) {
        return createToolbarConfig(expanded);
    }
}
