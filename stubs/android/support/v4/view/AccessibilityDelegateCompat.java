// Stand-in for the support library's AccessibilityDelegateCompat (not served by any registry): wraps the framework's
// delegate, which ViewCompat installs.
package android.support.v4.view;

import android.view.View;

public class AccessibilityDelegateCompat {
    final View.AccessibilityDelegate framework = new View.AccessibilityDelegate();
}
