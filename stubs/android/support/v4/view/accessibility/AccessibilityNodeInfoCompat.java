// Stand-in for the support library's AccessibilityNodeInfoCompat (not served by any registry): the members the date
// and time picker library calls, passed on to the framework's node.
package android.support.v4.view.accessibility;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

public class AccessibilityNodeInfoCompat {
    private final AccessibilityNodeInfo info;

    public AccessibilityNodeInfoCompat(AccessibilityNodeInfo info) {
        this.info = info;
    }

    public void addAction(int action) {
        info.addAction(action);
    }

    public void setBoundsInParent(Rect bounds) {
        info.setBoundsInParent(bounds);
    }

    public void setContentDescription(CharSequence description) {
        info.setContentDescription(description);
    }

    public void setSelected(boolean selected) {
        info.setSelected(selected);
    }
}
