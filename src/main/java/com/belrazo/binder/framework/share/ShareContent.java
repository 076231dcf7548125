package com.belrazo.binder.framework.share;

/**
 * What can be shared in a meet: a page, or an item of a binder.
 */
public final class ShareContent {

    public static class Page {
        public String path;
    }

    public static class Item {
        public String id;
    }

    private ShareContent() {
    }
}
