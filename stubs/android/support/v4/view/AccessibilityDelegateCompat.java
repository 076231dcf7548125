// Stand-in for the support library's android.support.v4.view.AccessibilityDelegateCompat: a view's accessibility
// delegate, handed to the framework through its bridge.
package android.support.v4.view;

import android.view.View;

public class AccessibilityDelegateCompat {
    /**
     * A plain framework delegate; unlike the library's bridge, it never calls back into this
     * class.
     */
    final View.AccessibilityDelegate bridge = new View.AccessibilityDelegate();
}
