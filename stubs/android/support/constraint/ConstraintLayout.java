// Stand-in for the constraint library's android.support.constraint.ConstraintLayout: the screens here only use it
// as a container, so it lays its children out as a FrameLayout does.
package android.support.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
