/*
 * Stacks up to three layers in one frame: a default avatar image, an optional video render group
 * handed in from outside, and a centred progress spinner. In onLayout, the render view fills the
 * box when present, and the avatar fills it otherwise. addRenderView hides the avatar and
 * removeRenderView shows it again, and each notifies the registered listener afterwards. The
 * progress bar is placed by hand in onLayout and is moved to the top of the child order whenever
 * it is shown.
 */
package com.belrazo.binder.ui.meet.roster.view;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.roster.Roster;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.RenderViewGroup;

/**
 * Used to hold surface view
 */
public class SurfaceContainer extends FrameLayout {

    private static final String TAG = SurfaceContainer.class.getSimpleName();
    private boolean horizontalFlip;
    private RenderViewGroup renderView;
    private ProgressBar progressBar;
    private RosterNameImageView avatar;
    /**
     * Notified after a render view is added or removed; when it is null, notifications are
     * skipped.
     */
    private OnSurfaceContainerViewListener listener;

    public SurfaceContainer(Context context) {
        super(context);
        initViews();
    }

    /**
     * The avatar is added before the progress bar so the bar draws above it; both start GONE, so
     * nothing is visible until setRoster or removeRenderView shows the avatar.
     */
    private void initViews() {
        avatar = new RosterNameImageView(getContext());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        addView(avatar);
        avatar.setLayoutParams(params);
        avatar.setScaleType(ImageView.ScaleType.FIT_CENTER);
        avatar.setImageResource(R.drawable.video_default_avatar);
        avatar.setAdjustViewBounds(true);
        avatar.setVisibility(View.GONE);

        progressBar = new ProgressBar(getContext());
        progressBar.setMinimumHeight(30);
        addView(progressBar);
        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params);
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.GONE);
    }

    public void showProgressBar(boolean bShow) {
        Log.d(TAG, "showProgressingBar bShow=" + bShow);
        if (progressBar != null) {
            if (bShow) {
                // Removing and re-adding moves the bar to the last child slot; FrameLayout draws
                // later children on top, so this keeps it above a render view added after it.
                removeView(this.progressBar);
                addView(progressBar);
                progressBar.setVisibility(VISIBLE);
            } else {
                progressBar.setVisibility(GONE);
            }
        }
    }

    public void removeRenderView() {
        // Returns early when nothing is attached, so the listener is only told about real
        // removals.
        if (renderView == null) {
            return;
        }
        Log.d(TAG, "removeRenderView childs=" + renderView.getChildCount());
        removeView(renderView);
        renderView = null;
        avatar.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onRenderViewRemoved();
        }
    }

    public RenderViewGroup getRenderView() {
        return renderView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are positioned directly here instead of through their layout params, each
        // filling the whole box from the top-left corner.
        final int myWidth = r - l;
        final int myHeight = b - t;
        Log.d(TAG, "onLayout myWidth=" + myWidth);
        if (renderView != null) {
            renderView.layout(0, 0, myWidth, myHeight);
        } else {
            avatar.layout(0, 0, myWidth, myHeight);
        }
        // progress bar: a quarter of the height, at most 120, centered
        int pbWidth = myHeight / 4;
        // For example, a 360-pixel-tall container gives 90, placed at ((width - 90) / 2, 135); at
        // 600 pixels the quarter is 150 and is capped to 120.
        if (pbWidth > 120) {
            pbWidth = 120;
        }
        l = (myWidth - pbWidth) / 2;
        t = (myHeight - pbWidth) / 2;
        progressBar.layout(l, t, l + pbWidth, t + pbWidth);
    }

    public void setHorizontalFlip(boolean isBack) {
        this.horizontalFlip = isBack;
        if (isBack) {
            Log.d(TAG, "enable horizontal flip");
        }
    }

    public void setOnSurfaceContainerViewListener(OnSurfaceContainerViewListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the Z order of the render view's SurfaceView children.
     *
     * @param bTop z order on the top.
     */
    public void setZOrderOnTop(boolean bTop) {
        Log.d(TAG, "bTop=" + bTop + " childs=" + getChildCount());
        if (renderView == null) {
            return;
        }
        // Only direct SurfaceView children are changed, and both the on-top and media-overlay
        // flags get the same value, so passing false clears both.
        if (renderView.getChildCount() > 0) {
            for (int i = 0; i < renderView.getChildCount(); i++) {
                View v = renderView.getChildAt(i);
                if (v instanceof SurfaceView) {
                    final SurfaceView sv = (SurfaceView) v;
                    sv.setZOrderOnTop(bTop);
                    sv.setZOrderMediaOverlay(bTop);
                }
            }
        }
    }

    public void addRenderView(RenderViewGroup view) {
        // Replaces any previous render view instead of stacking, so the container holds at most
        // one; the listener sees the new group only after the avatar is hidden.
        if (renderView != null) {
            removeView(renderView);
        }
        addView(view);
        renderView = view;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        renderView.setLayoutParams(params);
        avatar.setVisibility(View.GONE);
        if (listener != null) {
            listener.onRenderViewAdded(view);
        }
        Log.d(TAG, "addRenderView childCnt=" + renderView.getChildCount());
    }

    /**
     * Lays the render view out at the current size without waiting for a layout pass; before the
     * first layout, getWidth and getHeight are 0.
     */
    public void layoutRenderView() {
        if (renderView != null) {
            renderView.layout(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * The avatar always receives the roster. For the local participant shown with video, its
     * visibility is left as it was while local video is started or starting; in every other case
     * it is made visible. roster must be non-null when showWithVideo is true.
     */
    public void setRoster(Roster roster, boolean showWithVideo) {
        avatar.setRoster(roster);
        if (showWithVideo && roster.isMyself()) {
            if (MeetManager.getInstance().isLocalVideoStarted() || MeetManager.getInstance().isLocalVideoStarting()) {
                return;
            }
        }

        avatar.setVisibility(View.VISIBLE);
    }

    public interface OnSurfaceContainerViewListener {
        void onRenderViewRemoved();

        void onRenderViewAdded(ViewGroup renderView);
    }
}
