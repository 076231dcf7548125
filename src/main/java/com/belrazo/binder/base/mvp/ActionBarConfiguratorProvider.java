package com.belrazo.binder.base.mvp;

import com.belrazo.binder.framework.base.ActionBarConfigProvider;
import com.belrazo.binder.framework.base.ActionBarConfigurer;

/**
 * A screen with a bar of its own, under the name the signature screens use (see ActionBarView.install).
 */
public interface ActionBarConfiguratorProvider extends ActionBarConfigProvider {
    ActionBarConfigurator createActionBarConfigurator(boolean isLandscape);

    /**
     * Bridges to the framework's name: expanded is passed on as isLandscape, unchanged.
     */
    @Override
    default ActionBarConfigurer getActionBarConfigurer(boolean expanded) {
        return createActionBarConfigurator(expanded);
    }
}
