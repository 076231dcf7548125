package com.belrazo.binder.ui.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Child fragments added, found and removed by their container, found and hidden by tag.
 */
public class FragmentUtil {

    /**
     * Protected so FragmentUtils can extend it.
     */
    protected FragmentUtil() {
    }

    /** Adds the fragment (with the arguments, when given) into the container view. */
    public static void addFragment(FragmentManager fm, Fragment fragment, Bundle args, int containerId) {
        if (args != null) {
            fragment.setArguments(args);
        }
        // commit is asynchronous, so findFragment right after it may not see the fragment yet.
        fm.beginTransaction().add(containerId, fragment).commit();
    }

    public static Fragment findFragment(FragmentManager fm, int containerId) {
        return fm.findFragmentById(containerId);
    }

    public static void removeFragment(FragmentManager fm, int containerId) {
        Fragment fragment = fm.findFragmentById(containerId);
        // An empty container is left as it is.
        if (fragment != null) {
            fm.beginTransaction().remove(fragment).commit();
        }
    }

    public static Fragment findFragment(FragmentManager fm, String tag) {
        return fm.findFragmentByTag(tag);
    }

    /** Hides the fragment; the fragment system here does not animate, so animRes is not played. */
    public static void hideFragment(FragmentManager fm, Fragment fragment, int animRes) {
        // fragment must already be added to fm.
        fm.beginTransaction().hide(fragment).commit();
    }
}
