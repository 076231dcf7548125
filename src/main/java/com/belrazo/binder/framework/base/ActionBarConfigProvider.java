package com.belrazo.binder.framework.base;

/**
 * A screen with a bar of its own (see ActionBarView.install).
 */
public interface ActionBarConfigProvider {
    /**
     * Returns the configurer for the bar in its expanded or collapsed state.
     */
    ActionBarConfigurer getActionBarConfigurer(boolean expanded);
}
