/*
 * Collapsed video thumbnail for one roster: a container holding a clickable video frame, minimize
 * and expand icons, and a name strip. The last width and height passed to onSizeChanged choose
 * portrait (width < height) or landscape sizes, and the layout is rebuilt only when that
 * orientation flips. setRoster ignores null or equivalent rosters and feeds a new roster's video
 * size into onSizeChanged. Clicks reach the listener only if it implements
 * CollapsedItemClickListener.
 */
package com.belrazo.binder.ui.meet.roster.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.meet.roster.Roster;

public class RosterCollapsedView extends VideoThumbView {
    /**
     * Width and height both start at 0, so the view counts as landscape until a size with width <
     * height arrives.
     */
    private int width = 0;

    private int height = 0;

    private boolean isPortrait() {
        return width < height;
    }

    public RosterCollapsedView(Context context) {
        super(context);
    }

    public interface CollapsedItemClickListener extends OnVideoThumbItemListener {
        void onItemClicked(VideoThumbView videoThumb);
    }

    /**
     * Orientation is computed before the fields are overwritten so old and new can be compared.
     * Example: going from 640x360 to 360x640 flips orientation and rebuilds the views, while
     * 640x360 to 1280x720 only updates status.
     */
    public void onSizeChanged(int w, int h) {
        boolean wasPortrait = (width < height);
        boolean bePortrait = (w < h);

        width = w;
        height = h;

        // Orientation changed: rebuild the layout with the matching sizes
        if (wasPortrait != bePortrait) {
            initViews();
        }

        updateStatus();
    }

    /**
     * Can run more than once. Each child is created only if null and added only if it is not
     * already a child. Layout params are reassigned every time, so a rebuild applies the current
     * orientation's sizes.
     */
    protected void initViews() {
        ViewGroup.LayoutParams myParams;

        setOrientation(VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);


        if (container == null) {
            container = new FrameLayout(getContext());
        }

        int ew = getExpectedWidth();
        int eh = getExpectedHeight();
        myParams = new LayoutParams(ew, eh);

        if (indexOfChild(container) == -1) {
            addView(container);
        }
        container.setLayoutParams(myParams);

        int fw = getExpectedVideoFrameWidth();
        int fh = getExpectedVideoFrameHeight();

        if (videoFrame == null) {
            videoFrame = new SurfaceFrameView(getContext(), this);
            videoFrame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.w("MXVideoCollapsedView", "onClick");
                    OnVideoThumbItemListener listener = RosterCollapsedView.this.listener;

                    if (listener instanceof CollapsedItemClickListener) {
                        ((CollapsedItemClickListener) listener).onItemClicked(RosterCollapsedView.this);
                    }
                }
            });
        }

        // Pins the video frame to the bottom centre of the container, so any extra container
        // height is left above the frame.
        ViewGroup.LayoutParams frParams = new FrameLayout.LayoutParams(fw, fh);
        ((FrameLayout.LayoutParams) frParams).gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        if (container.indexOfChild(videoFrame) == -1) {
            container.addView(videoFrame);
        }

        videoFrame.setLayoutParams(frParams);
    
        initMinimizeIcon();
        initExpandIcon();

        if (statusView == null) {
            statusView = new RosterNameView(getContext());
        }

        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (container.indexOfChild(statusView) == -1) {
            container.addView(statusView);
        }

        params2.gravity = Gravity.BOTTOM | Gravity.LEFT;
        // The name strip sits at the bottom left, inset by horizontalPadding plus nameMargin.
        params2.setMargins(horizontalPadding + VideoThumbView.nameMargin, 0, 0, VideoThumbView.nameMargin);
        statusView.setLayoutParams(params2);
    }

    public int getExpectedHeight() {
        return isPortrait() ? VideoThumbView.getItemViewHeight1On1() : VideoThumbView.getItemViewHeight();
    }
    public int getExpectedVideoFrameHeight() {
        return isPortrait() ? VideoThumbView.getVideoFrameHeight1On1() : VideoThumbView.getVideoFrameHeight();
    }
    public int getExpectedVideoFrameWidth() {
        return isPortrait() ? VideoThumbView.getVideoFrameWidth1On1() : VideoThumbView.getVideoFrameWidth();
    }
    public int getExpectedWidth() {
        return isPortrait() ? VideoThumbView.getItemViewWidth1On1() : VideoThumbView.getItemViewWidth();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateStatus();
    }

    @Override
    public void setRoster(Roster r) {
        if (r == null) {
            return;
        }
    
        // Skips redundant updates. While roster is still null, isEquivalentTo returns false, so
        // the first non-null roster is always applied.
        if (r.isEquivalentTo(roster))
            return;
    
        super.setRoster(r);

        // A roster without a video size leaves the current width, height and layout unchanged.
        if (r.getVideoSize() != null) {
            onSizeChanged(r.getVideoSize().width, r.getVideoSize().height);
        }
    }
}
