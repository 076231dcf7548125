// Stand-in for the support library's android.support.v4.content.ContextCompat: the framework's own calls.
package android.support.v4.content;

import android.content.Context;

public final class ContextCompat {

    private ContextCompat() {
    }

    /**
     * Calls Context.getColor directly, which exists only from API 23; the support library falls
     * back to Resources on older systems.
     */
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
