package com.belrazo.binder.ui.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Child fragments placed in container views.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    public static Fragment findFragment(FragmentManager manager, int containerId) {
        return manager.findFragmentById(containerId);
    }

    public static void removeFragment(FragmentManager manager, int containerId) {
        Fragment fragment = manager.findFragmentById(containerId);
        if (fragment != null) {
            manager.beginTransaction().remove(fragment).commit();
        }
    }

    public static void addFragment(FragmentManager manager, Fragment fragment, int containerId) {
        addFragment(manager, fragment, null, containerId);
    }

    public static void addFragment(FragmentManager manager, Fragment fragment, String tag, int containerId) {
        manager.beginTransaction().add(containerId, fragment, tag).commit();
    }
}
