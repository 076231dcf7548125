/*
 * Stacks a thumbnail list over the whole frame, with two small icons in the top corners: a
 * collapse icon at the top left and a minimize icon at the top right. The constructor builds the
 * list, registers itself as the list's listener and then adds both icons, so the icons are drawn
 * above the list. Clicks on either icon go to one OnVideoThumbItemListener set through
 * setOnItemListener. Item clicks, long clicks and change events are handed straight to the inner
 * list. When the list asks to collapse or expand, only the two icons are hidden or shown, and
 * onLayout places all three children by hand using the minimize bitmap's width.
 */
package com.belrazo.binder.ui.meet.roster.thumbs;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.meet.roster.view.VideoThumbView;
import com.belrazo.common.framework.R;

/**
 * the view to show all video items.
 */
public class ExpandedView extends FrameLayout implements ThumbsListView.VideoListViewListener {

    /**
     * Created in the constructor before any setter can run, so the setters below can reach it.
     */
    private ThumbsListView thumbsListView;
    private ImageView minimizeIcon;
    private ImageView collapseIcon;

    /**
     * Receives clicks from both corner icons; while it is null, those clicks do nothing.
     */
    private VideoThumbView.OnVideoThumbItemListener thumbsListener;

    /**
     * Pixel width of the minimize bitmap, shared by all instances and read once; 0 means it has
     * not been read yet.
     */
    private static int minimizeIconSize = 0;

    public ExpandedView(Context context) {
        super(context);
        setupThumbsList();
    }

    /**
     * The click calls the no-argument onItemClicked; VideoWindow answers it by switching to
     * collapsed mode.
     */
    private void addCollapseIcon() {
        FrameLayout.LayoutParams lparam = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // onLayout sets the final position itself, a square of the minimize icon's size at the
        // origin; the gravity only affects the framework's default placement.
        lparam.gravity = Gravity.LEFT | Gravity.TOP;
        collapseIcon = new ImageView(getContext());
        collapseIcon.setId(R.id.iv_video_collapse);

        collapseIcon.setImageResource(R.drawable.video_thumbs_collapse);
        addView(collapseIcon);
        collapseIcon.setLayoutParams(lparam);

        collapseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thumbsListener != null) {
                    thumbsListener.onItemClicked();
                }
            }
        });
    }

    private void addMinimizeIcon() {
        FrameLayout.LayoutParams lparam = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        minimizeIcon = new ImageView(getContext());
        minimizeIcon.setId(R.id.iv_video_minimize);

        minimizeIcon.setImageResource(R.drawable.video_thumbs_minimize);
        addView(minimizeIcon);
        // Gravity is set after addView but before setLayoutParams, so the parameters the icon
        // receives already carry it.
        lparam.gravity = Gravity.RIGHT | Gravity.TOP;
        minimizeIcon.setLayoutParams(lparam);

        minimizeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thumbsListener != null) {
                    thumbsListener.onMinimizeClicked();
                }
            }
        });
    }

    private void setupThumbsList() {
        thumbsListView = new ThumbsListView(getContext());

        FrameLayout.LayoutParams lparam = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        lparam.gravity = Gravity.CENTER;
        // onLayout below lays the list over the full bounds and does not read these margins.
        lparam.bottomMargin = 2;
        lparam.topMargin = 2;

        addView(thumbsListView);
        thumbsListView.setLayoutParams(lparam);
        // With this registered, the list's collapse and expand requests reach onCollapseRequested
        // and onExpandRequested, which toggle the two icons.
        thumbsListView.setOnVideoListViewListener(this);

        // These are called after the list is added, so both icons come later in child order and
        // are drawn on top of the thumbnails.
        addCollapseIcon();
        addMinimizeIcon();
    }

    /**
     * The cast needs the drawable to be a BitmapDrawable, otherwise a ClassCastException is
     * thrown. Only the width is read, and onLayout uses it for both sides of each icon.
     */
    private static int getMinimizeIconSize() {
        if (minimizeIconSize == 0) {
            BitmapDrawable bmp = (BitmapDrawable) AppResources
                    .getDrawable(R.drawable.video_thumbs_minimize);
            minimizeIconSize = bmp.getBitmap().getWidth();
        }
        return minimizeIconSize;
    }

    @Override
    public void onCollapseRequested() {
        collapse();
    }

    @Override
    public void onExpandRequested() {
        expand();
    }

    /**
     * Hides only the corner icons; the thumbnail list stays visible.
     */
    public void collapse() {
        collapseIcon.setVisibility(View.GONE);
        minimizeIcon.setVisibility(View.GONE);
    }

    public void expand() {
        collapseIcon.setVisibility(View.VISIBLE);
        minimizeIcon.setVisibility(View.VISIBLE);
    }

    public ThumbsListView getThumbsListView() {
        return thumbsListView;
    }

    /**
     * With a width of 600 and an icon size of 48, the list fills the frame, the collapse icon gets
     * (0,0,48,48) and the minimize icon gets (552,0,600,48).
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // thumbs list view
        thumbsListView.layout(0, 0, width, height);
        int minimizeIconSize = getMinimizeIconSize();
        // collapse icon
        collapseIcon.layout(0, 0, minimizeIconSize, minimizeIconSize);
        // minimize icon
        minimizeIcon.layout(width - minimizeIconSize, 0, width, minimizeIconSize);
    }

    public void setOnItemChangedListener(ThumbsListView.ThumbsChangeListener l) {
        if (thumbsListView == null) {
            return;
        }
        thumbsListView.setOnItemChangedListener(l);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        thumbsListView.setOnItemClickListener(l);
    }

    /**
     * Only stored here; the icon click handlers read it when they fire, so it can be set after
     * construction.
     */
    public void setOnItemListener(VideoThumbView.OnVideoThumbItemListener l) {
        thumbsListener = l;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener l) {
        thumbsListView.setOnItemLongClickListener(l);
    }
}
