package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.entity.UserBinder;

/**
 * How a call is started.
 */
public class CallConfig {

    /**
     * This is a plain holder; binder stays null until it is set.
     */
    public static class CallOptions {
        /** The binder the call is made from. */
        public UserBinder binder;
    }
}
