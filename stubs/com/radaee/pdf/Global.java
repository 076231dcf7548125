/*
 * Stand-in for the licensed PDF library's entry point. No licence is present here, so Init always
 * answers false and the app falls back to the system PDF API.
 */
package com.radaee.pdf;

import android.content.Context;

public final class Global {

    private Global() {
    }

    public static boolean Init(Context context) {
        return false;
    }
}
