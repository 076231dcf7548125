// Stand-in for the support library's AccessibilityNodeProviderCompat (not served by any registry): performs an
// action on a virtual view of its ExploreByTouchHelper.
package android.support.v4.view.accessibility;

import android.os.Bundle;

public abstract class AccessibilityNodeProviderCompat {

    public abstract boolean performAction(int virtualViewId, int action, Bundle arguments);
}
