// Stand-in for the support library's ContextCompat (not served by any registry): the member the date and time
// picker library calls.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
