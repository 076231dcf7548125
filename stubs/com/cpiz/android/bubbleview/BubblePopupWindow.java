// Stand-in for the bubbleview library's BubblePopupWindow: a popup holding a bubble view, shown next to an anchor
// and dismissed by a touch.
package com.cpiz.android.bubbleview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BubblePopupWindow extends PopupWindow {

    public BubblePopupWindow(View contentView, View bubbleView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setCancelOnTouch(boolean cancel) {
        setTouchable(true);
        if (cancel) {
            getContentView().setOnClickListener(v -> dismiss());
        }
    }

    public void setCancelOnTouchOutside(boolean cancel) {
        setOutsideTouchable(cancel);
        setFocusable(cancel);
    }

    /** Below the anchor when pos.vertical is 2 ("after"), else above it, moved by the offsets. */
    public void showArrowTo(View anchor, RelativePos pos, int xOffset, int yOffset) {
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int y = pos.vertical == 2 ? yOffset : yOffset - anchor.getHeight() - getContentView().getMeasuredHeight();
        showAsDropDown(anchor, xOffset, y);
    }
}
