package com.belrazo.binder.ui.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Child fragments found and hidden by tag.
 */
public final class FragmentUtil {

    private FragmentUtil() {
    }

    public static Fragment findFragment(FragmentManager fm, String tag) {
        return fm.findFragmentByTag(tag);
    }

    /** Hides the fragment; the fragment system here does not animate, so animRes is not played. */
    public static void hideFragment(FragmentManager fm, Fragment fragment, int animRes) {
        fm.beginTransaction().hide(fragment).commit();
    }
}
