// Stand-in for the tooltip library's window (the code names it by its shrunk name): a popup holding a view,
// shown next to an anchor rectangle on a background of one colour.
package com.coderhour.tooltip;

import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class a_2 extends PopupWindow {
    private RectF anchor = new RectF();
    private int position;

    public a_2(View content, int width, int height) {
        super(content, width, height);
    }

    /** Where the tooltip goes relative to the anchor (4: above it). */
    public void c(int position) {
        this.position = position;
    }

    /** The anchor, in window coordinates. */
    public void a(RectF anchor) {
        this.anchor = anchor;
    }

    /** The background colour. */
    public void a(int color) {
        setBackgroundDrawable(new ColorDrawable(color));
    }

    /** Shows the tooltip over the parent view (the window's decor). */
    public void b(View parent) {
        showAtLocation(parent, Gravity.NO_GRAVITY, (int) anchor.left,
                (int) (position == 4 ? anchor.top : anchor.bottom));
    }
}
