package com.belrazo.binder.core.mvp;

/**
 * The fragment base of the screens with a bar of their own (see ActionBarView.install).
 */
public class BaseFragment<P> extends com.belrazo.binder.core.base.BaseFragment<P> {

    /** The screen's bar; null for none. */
    public ActionBarConfig getActionBarConfig(boolean expanded) {
        // A subclass returns a config to get a bar; this base gives none.
        return null;
    }
}
