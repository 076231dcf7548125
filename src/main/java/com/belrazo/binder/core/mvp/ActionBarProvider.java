package com.belrazo.binder.core.mvp;

/**
 * A screen that sets up its own action bar (MvpFragment puts one above its content).
 */
public interface ActionBarProvider {

    /**
     * MvpFragment calls this with false and uses the result at once, so it must not return null.
     */
    ActionBarConfig getActionBarConfig(boolean fullWindow);
}
