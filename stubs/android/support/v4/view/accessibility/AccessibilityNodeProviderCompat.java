// Stand-in for the support library's android.support.v4.view.accessibility.AccessibilityNodeProviderCompat: the
// virtual views of a view, which perform the actions asked of them.
package android.support.v4.view.accessibility;

import android.os.Bundle;

public abstract class AccessibilityNodeProviderCompat {

    /**
     * Only actions are offered; the library's provider also builds and finds nodes.
     */
    public abstract boolean performAction(int virtualViewId, int action, Bundle arguments);
}
