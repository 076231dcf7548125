package com.belrazo.meetsdk.session;

/**
 * How a meet session is joined.
 */
public final class SessionConfig {

    /** Who joins, under which name. */
    public static class JoinOptions {
        /**
         * Both are null until set; nothing checks them.
         */
        public String meetId;
        public String name;
    }

    private SessionConfig() {
    }
}
