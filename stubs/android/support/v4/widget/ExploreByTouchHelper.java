// Stand-in for the support library's android.support.v4.widget.ExploreByTouchHelper: makes a view's virtual items
// (e.g. the days of a month) accessible: each is described, focused and acted on by its id. Events are sent only
// while accessibility is on.
package android.support.v4.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityNodeProviderCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import java.util.List;

public abstract class ExploreByTouchHelper extends AccessibilityDelegateCompat {
    public static final int INVALID_ID = Integer.MIN_VALUE;
    private final View host;
    private final AccessibilityManager manager;
    private int focused = INVALID_ID;
    /**
     * Every action goes straight to the subclass and no node is ever built; the library's provider
     * handles focus actions itself and builds nodes through getVisibleVirtualViews and
     * onPopulateNodeForVirtualView.
     */
    private final AccessibilityNodeProviderCompat provider = new AccessibilityNodeProviderCompat() {
        @Override
        public boolean performAction(int virtualViewId, int action, Bundle arguments) {
            return onPerformActionForVirtualView(virtualViewId, action, arguments);
        }
    };

    public ExploreByTouchHelper(View host) {
        this.host = host;
        manager = (AccessibilityManager) host.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(View view) {
        return provider;
    }

    public int getFocusedVirtualView() {
        return focused;
    }

    /** A hover over an item sends its hover event; true when one was there. */
    public boolean dispatchHoverEvent(MotionEvent event) {
        // Each hover event, whatever its action, sends a hover-enter; the library sends enter and
        // exit only when the hovered item changes.
        int id = getVirtualViewAt(event.getX(), event.getY());
        if (id == INVALID_ID) {
            return false;
        }
        return sendEventForVirtualView(id, AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    }

    public void invalidateRoot() {
        host.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
    }

    public boolean sendEventForVirtualView(int virtualViewId, int eventType) {
        if (virtualViewId == INVALID_ID || !manager.isEnabled() || host.getParent() == null) {
            return false;
        }
        if (eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
            focused = virtualViewId;
        }
        AccessibilityEvent event = AccessibilityEvent.obtain(eventType);
        event.setSource(host, virtualViewId);
        onPopulateEventForVirtualView(virtualViewId, event);
        return host.getParent().requestSendAccessibilityEvent(host, event);
    }

    protected abstract int getVirtualViewAt(float x, float y);

    protected abstract void getVisibleVirtualViews(List<Integer> virtualViewIds);

    protected abstract void onPopulateEventForVirtualView(int virtualViewId, AccessibilityEvent event);

    protected abstract void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node);

    protected abstract boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments);
}
