// Stand-in for the support library's android.support.v4.view.accessibility.AccessibilityNodeInfoCompat: wraps the
// framework's node.
package android.support.v4.view.accessibility;

import android.graphics.Rect;
import android.view.accessibility.AccessibilityNodeInfo;

public class AccessibilityNodeInfoCompat {
    final AccessibilityNodeInfo info;

    AccessibilityNodeInfoCompat(AccessibilityNodeInfo info) {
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
