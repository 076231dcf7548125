/*
 * A null list counts the same as an empty one, so callers need no separate null check.
 */
package com.belrazo.binder.base.utils;

import java.util.List;

/**
 * Checks on lists.
 */
public final class ListHelper {

    private ListHelper() {
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
