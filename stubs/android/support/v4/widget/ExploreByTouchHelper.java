// Stand-in for the support library's ExploreByTouchHelper (not served by any registry): keeps the focused virtual
// view of a host view and hands actions and events to the subclass, as the date picker's month view uses it.
package android.support.v4.widget;

import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityNodeProviderCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

public abstract class ExploreByTouchHelper extends AccessibilityDelegateCompat {
    public static final int INVALID_ID = Integer.MIN_VALUE;
    private final View host;
    private int focused = INVALID_ID;

    public ExploreByTouchHelper(View host) {
        this.host = host;
    }

    public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(View view) {
        return new AccessibilityNodeProviderCompat() {
            @Override
            public boolean performAction(int virtualViewId, int action, Bundle arguments) {
                if (action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) {
                    focused = virtualViewId;
                    return true;
                }
                if (action == AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS) {
                    focused = INVALID_ID;
                    return true;
                }
                return onPerformActionForVirtualView(virtualViewId, action, arguments);
            }
        };
    }

    public int getFocusedVirtualView() {
        return focused;
    }

    public boolean dispatchHoverEvent(MotionEvent event) {
        return false;
    }

    public void invalidateRoot() {
        host.invalidate();
    }

    public boolean sendEventForVirtualView(int virtualViewId, int eventType) {
        AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
        onPopulateEventForVirtualView(virtualViewId, event);
        return true;
    }

    protected abstract int getVirtualViewAt(float x, float y);

    protected abstract void getVisibleVirtualViews(List<Integer> virtualViewIds);

    protected abstract void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event);

    protected abstract void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node);

    protected abstract boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments);
}
