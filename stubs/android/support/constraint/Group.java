// Stand-in for the constraint library's android.support.constraint.Group: a view that takes no space and
// passes its visibility on to the views it references. Layouts name those views in android:tag as a
// comma-separated list of id names (the app:constraint_referenced_ids attribute is not available here):
//     <android.support.constraint.Group android:id="@+id/group_error_msg"
//         android:tag="iv_error_icon,tv_error_msg" android:visibility="gone" ... />
// The views are looked up in the Group's parent, and its visibility is applied to them when it is
// attached and on every setVisibility.
package android.support.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Group extends View {
    public Group(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        applyToReferenced();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        applyToReferenced();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /**
     * Applied only on attach and setVisibility; the library's Group reapplies it on every layout
     * pass.
     */
    private void applyToReferenced() {
        if (!(getTag() instanceof String) || !(getParent() instanceof View)) {
            return;
        }
        View parent = (View) getParent();
        for (String name : ((String) getTag()).split(",")) {
            name = name.substring(name.indexOf('/') + 1).trim();
            int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
            View view = id != 0 ? parent.findViewById(id) : null;
            if (view != null && view != this) {
                view.setVisibility(getVisibility());
            }
        }
    }
}
