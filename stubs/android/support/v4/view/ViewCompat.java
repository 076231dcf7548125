// Stand-in for the support library's ViewCompat (not served by any registry): the members the date and time picker
// library calls, passed on to the framework's View.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static void setAccessibilityDelegate(View view, AccessibilityDelegateCompat delegate) {
        view.setAccessibilityDelegate(delegate == null ? null : delegate.framework);
    }

    public static void setImportantForAccessibility(View view, int mode) {
        view.setImportantForAccessibility(mode);
    }
}
