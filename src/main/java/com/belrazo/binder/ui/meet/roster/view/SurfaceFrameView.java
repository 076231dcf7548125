/*
 * Frames a SurfaceContainer with a 2 px border. The container sits inside a background layout
 * whose colour forms the border: grey by default, the theme colour when selected, or any colour
 * set through setSurfaceFrameColor. The listener passed to the constructor is handed on to the
 * container.
 */
package com.belrazo.binder.ui.meet.roster.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.belrazo.binder.framework.theme.ThemeManager;

public class SurfaceFrameView extends FrameLayout {
    private FrameLayout frameBackground;
    private SurfaceContainer surfaceContainer;
    /**
     * Assigned in the constructor before initLayout runs, because initLayout passes it to the
     * container.
     */
    SurfaceContainer.OnSurfaceContainerViewListener listener;

    public SurfaceFrameView(Context context, SurfaceContainer.OnSurfaceContainerViewListener vl) {
        super(context);
        this.listener = vl;
        initLayout();
    }

    protected void initLayout() {
        setBackgroundResource(android.R.color.background_dark);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        frameBackground = new FrameLayout(getContext());
        addView(frameBackground);
        frameBackground.setLayoutParams(params);

        surfaceContainer = new SurfaceContainer(getContext());
        surfaceContainer.setOnSurfaceContainerViewListener(listener);
        params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(2, 2, 2, 2);
        params.gravity = Gravity.CENTER;
        frameBackground.addView(surfaceContainer);
        frameBackground.setBackgroundColor(Color.GRAY);
        surfaceContainer.setLayoutParams(params);
    }

    public SurfaceContainer getSurfaceContainer() {
        return surfaceContainer;
    }

    /**
     * Lays out children manually. The background fills the view and the container is inset 2 px on
     * each side, so a 100x80 view gives a 96x76 container at (2,2).
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        frameBackground.layout(0, 0, w, h);
        surfaceContainer.layout(2, 2, w - 2, h - 2);
    }

    /**
     * Recolours the border: the theme colour when selected, grey otherwise.
     */
    @Override
    public void setSelected(boolean selected) {
        if (frameBackground != null) {
            if (selected) {
                frameBackground.setBackgroundColor(ThemeManager.getInstance().getThemeColor());
            } else {
                frameBackground.setBackgroundColor(Color.GRAY);
            }
        }
    }

    public void setSurfaceFrameColor(int color) {
        frameBackground.setBackgroundColor(color);
    }
}
