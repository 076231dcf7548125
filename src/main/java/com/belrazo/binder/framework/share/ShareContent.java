package com.belrazo.binder.framework.share;

/**
 * What can be shared in a meet: a page, or an item of a binder.
 */
public final class ShareContent {

    /**
     * Both are empty marker types with no data.
     */
    public static class Page {
    }

    public static class Item {
    }

    private ShareContent() {
    }
}
