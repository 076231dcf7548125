package com.belrazo.binder.ui.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * The meet screen's name for {@link FragmentUtil}, with an add that takes no arguments.
 */
public final class FragmentUtils extends FragmentUtil {

    private FragmentUtils() {
    }

    public static void addFragment(FragmentManager manager, Fragment fragment, int containerId) {
        // Null args leave the fragment's arguments as they were.
        addFragment(manager, fragment, null, containerId);
    }
}
