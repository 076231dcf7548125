/*
 * Builds one thumbnail tile for a meeting participant: a fixed-size frame holding a
 * SurfaceFrameView at the bottom centre, expand and minimize icons in the top corners, and a name
 * tag along the bottom left. Tile and frame sizes are static pixel values derived from the system
 * display density, so callers can size layouts before any tile exists. setRoster keeps the
 * previous and current roster so hasRosterChanged can compare them, then refreshes the name tag,
 * avatar, selected state and progress bar through the frame's SurfaceContainer. Icon clicks are
 * forwarded to an OnVideoThumbItemListener, and 1-on-1 mode suppresses both icons.
 */
package com.belrazo.binder.ui.meet.roster.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.meet.roster.Roster;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.Document;

public class VideoThumbView extends LinearLayout implements SurfaceContainer.OnSurfaceContainerViewListener {

    private static final String TAG = VideoThumbView.class.getSimpleName();

    /**
     * Read from the system resources, so it follows the device display and not any per-context
     * override. Every pixel constant below is computed once from it when the class loads: density
     * 2.0 gives a 320 by 180 frame, or 192 by 300 in 1-on-1.
     */
    public static final float density = Resources.getSystem().getDisplayMetrics().density;
    // video frame size:160*90
    static final int videoFrameWidth = Math.round(160 * density);
    static final int videoFrameHeight = Math.round(90 * density);
    // 1 On 1 video frame size
    static final int videoFrameWidth1On1 = Math.round(96 * density);
    static final int videoFrameHeight1On1 = Math.round(150 * density);
    // padding around the video frame
    static final int verticalPadding = Math.round(1 * density);
    static final int horizontalPadding = Math.round(5 * density);
    static final int nameMargin = AppResources.getDimensionPixelSize(R.dimen.video_text_name_margin);
    /**
     * Zero means the width has not been read yet; getCollapseIconSize fills it on first use.
     */
    private static int cachedCollapseIconSize = 0;
    protected ImageView minimizeIcon;
    protected ImageView expandIcon;
    protected Roster roster;
    /**
     * Holds the roster replaced by the latest setRoster. It is null before the second call or
     * after clearLastRoster, and in that case hasRosterChanged reports false.
     */
    protected Roster lastRoster;
    protected OnVideoThumbItemListener listener;
    protected SurfaceFrameView videoFrame;
    protected FrameLayout container;
    protected RosterNameView statusView;
    /**
     * While true, showExpandIcon and showMinimizeIcon are ignored and both icons stay hidden.
     */
    protected boolean is1On1 = false;

    public VideoThumbView(Context context) {
        super(context);
        initViews();
    }

    private static int getCollapseIconSize() {
        if (cachedCollapseIconSize == 0) {
            // The collapse drawable must be a BitmapDrawable, or the cast throws; its bitmap width
            // serves as the icon size in both height formulas.
            cachedCollapseIconSize = ((BitmapDrawable) AppResources.getDrawable(R.drawable.video_thumbs_collapse)).getBitmap().getWidth();
        }
        return cachedCollapseIconSize;
    }

    /**
     * get the height of item view
     *
     * @return the height of item view
     */
    public static int getItemViewHeight() {
        int iconSize = getCollapseIconSize();
        // Frame height plus padding above and below plus half the icon: with density 2 and a
        // 48-pixel icon this is 180 + 2 * 2 + 24 = 208.
        return getVideoFrameHeight() + verticalPadding * 2 + iconSize / 2;
    }

    public static int getItemViewHeight1On1() {
        int iconSize = getCollapseIconSize();
        return getVideoFrameHeight1On1() + verticalPadding * 2 + iconSize / 2;
    }

    /**
     * get the width of item view
     *
     * @return the width of item view
     */
    public static int getItemViewWidth() {
        // Adds 5 dp of padding on each side, so density 2 gives 320 + 2 * 10 = 340.
        return getVideoFrameWidth() + horizontalPadding * 2;
    }

    public static int getItemViewWidth1On1() {
        return getVideoFrameWidth1On1() + horizontalPadding * 2;
    }

    /**
     * @return the height of video frame
     */
    public static int getVideoFrameHeight() {
        return videoFrameHeight;
    }

    public static int getVideoFrameHeight1On1() {
        return videoFrameHeight1On1;
    }

    /**
     * @return the width of video frame
     */
    public static int getVideoFrameWidth() {
        return videoFrameWidth;
    }

    public static int getVideoFrameWidth1On1() {
        return videoFrameWidth1On1;
    }

    /**
     * Checks whether the input roster is the current roster.
     *
     * @param otherRoster the roster to compare with
     * @return true if both roster have same participantId
     */
    public boolean isSameRoster(Roster otherRoster) {
        // Outcomes by case: with no current roster the result is true. With a current roster that
        // has an empty participant id and a null argument, it is also true. With a non-empty id
        // and a null argument, it is false. Otherwise the two participant ids are compared with
        // equals.
        if (roster != null && (otherRoster != null || (!roster.getParticipantId().isEmpty()))) {
            return otherRoster != null && otherRoster.getParticipantId().equals(roster.getParticipantId());
        } else {
            return true;
        }
    }

    public void hideExpandIcon() {
        if (expandIcon != null) {
            expandIcon.setVisibility(INVISIBLE);
        }
    }

    protected void initExpandIcon() {
        // Repeated calls return early once the icon exists; container must already be created,
        // which is why initViews calls this only after building it.
        if (expandIcon != null) {
            return;
        }

        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (expandIcon == null) {
            expandIcon = new ImageView(getContext());
            expandIcon.setId(R.id.iv_video_expand);
        }
        expandIcon.setImageResource(R.drawable.video_thumbs_expand);
        if (container.indexOfChild(expandIcon) == -1) {
            container.addView(expandIcon);
        }
        leftParams.gravity = Gravity.LEFT | Gravity.TOP;
        expandIcon.setLayoutParams(leftParams);
        expandIcon.setVisibility(INVISIBLE);
        // Clicks are dropped while no item listener is set.
        expandIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExpandClicked();
                }
            }
        });
    }

    protected void initMinimizeIcon() {
        // Follows the same pattern as initExpandIcon, but anchored top-right and reporting
        // onMinimizeClicked.
        if (minimizeIcon != null) {
            return;
        }

        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        leftParams.gravity = Gravity.RIGHT | Gravity.TOP;
        if (minimizeIcon == null) {
            minimizeIcon = new ImageView(getContext());
            minimizeIcon.setId(R.id.iv_video_minimize);
        }
        minimizeIcon.setImageResource(R.drawable.video_thumbs_minimize);
        if (container.indexOfChild(minimizeIcon) == -1) {
            container.addView(minimizeIcon);
        }
        minimizeIcon.setLayoutParams(leftParams);
        minimizeIcon.setVisibility(INVISIBLE);
        minimizeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMinimizeClicked();
                }
            }
        });
    }

    protected void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);
        container = new FrameLayout(getContext());
        // The container is sized to a whole tile and the frame is anchored to its bottom. This
        // leaves a strip of twice verticalPadding plus half the icon width above the frame for the
        // corner icons.
        LayoutParams params = new LayoutParams(VideoThumbView.getItemViewWidth(), VideoThumbView.getItemViewHeight());
        addView(container);
        container.setLayoutParams(params);

        // init video frame
        videoFrame = new SurfaceFrameView(getContext(), this);

        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(VideoThumbView.getVideoFrameWidth(),
                VideoThumbView.getVideoFrameHeight());
        rightParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        container.addView(videoFrame);
        videoFrame.setLayoutParams(rightParams);

        initMinimizeIcon();
        initExpandIcon();

        // name tag
        statusView = new RosterNameView(getContext());
        // Added last, so it draws above the frame and icons; it stays hidden until updateStatus
        // finds the video started.
        statusView.setVisibility(INVISIBLE);
        FrameLayout.LayoutParams statusParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        container.addView(statusView);
        statusParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        // The left margin includes horizontalPadding because the horizontally centred frame begins
        // that far in from the container edge, so the name lines up with the frame.
        statusParams.setMargins(horizontalPadding + nameMargin, 0, 0, nameMargin);
        statusView.setLayoutParams(statusParams);
    }

    /**
     * Checks whether the roster differs from the previous one.
     *
     * @return true if roster changed. Otherwise, return false.
     */
    public boolean hasRosterChanged() {
        // False when either side is missing, so the first setRoster never counts as a change.
        if (lastRoster == null || roster == null) {
            return false;
        }

        // If the endsWithParticipantId check fails, the rosters count as different and the result
        // is true; otherwise video start, blocked state and video size are compared, in that
        // order.
        if (lastRoster.endsWithParticipantId(roster)) {
            // check video status
            if (lastRoster.isVideoStarted() != roster.isVideoStarted()) {
                return true;
            }

            if (lastRoster.isBlocked() != roster.isBlocked()) {
                return true;
            }
            // check surface size
            final Document.DocumentOption lastSize = lastRoster.getVideoSize();
            final Document.DocumentOption currentSize = roster.getVideoSize();
            if (lastSize == null && currentSize == null) {
                return false;
            }
            // Exactly one size missing counts as a change; with both present, any difference in
            // width or height does.
            if ((lastSize == null) != (currentSize == null)) {
                return true;
            } else if (lastSize.height != currentSize.height ||
                    lastSize.width != currentSize.width) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    public void clearLastRoster() {
        lastRoster = null;
    }

    public Roster getLastRoster() {
        return lastRoster;
    }

    public Roster getRoster() {
        return roster;
    }

    public SurfaceContainer getSurfaceContainer() {
        if (videoFrame != null) {
            return videoFrame.getSurfaceContainer();
        }
        return null;
    }

    public void showExpandIcon() {
        Log.d(TAG, "showLeftIconAsExpand mIvLeft=" + expandIcon);
        // Has no effect in 1-on-1 mode or before the icon exists; the image is reset to the expand
        // drawable each time.
        if (expandIcon != null && !is1On1) {
            expandIcon.setImageResource(R.drawable.video_thumbs_expand);
            expandIcon.setVisibility(VISIBLE);
        }
    }

    protected void updateStatus() {
        if (roster == null)
            return;
        // With video running, the name tag shows the name and presenter flag; without it, the
        // SurfaceContainer shows the avatar and the tag is cleared and hidden.
        if (roster.isVideoStarted()) {
            statusView.setNameAndPresenter(roster.getName(), roster.isPresenter());
            statusView.setVisibility(VISIBLE);
        } else {
            videoFrame.getSurfaceContainer().setRoster(roster, false);
            // clear name and icon
            statusView.setNameAndPresenter("", false);
            statusView.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(getItemViewWidth(), heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes the event only when it falls inside a visible icon's bounds and returns false
        // otherwise. Both icons must already exist, which initViews ensures.
        final Rect rect = new Rect();
        boolean handled = false;
        if (minimizeIcon.getVisibility() == VISIBLE) {
            rect.set(minimizeIcon.getLeft(), minimizeIcon.getTop(), minimizeIcon.getRight(), minimizeIcon.getBottom());
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                handled = true;
            }
        }
        if (expandIcon.getVisibility() == VISIBLE) {
            rect.set(expandIcon.getLeft(), expandIcon.getTop(), expandIcon.getRight(), expandIcon.getBottom());
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                handled = true;
            }
        }
        return handled;
    }

    @Override
    public void onRenderViewAdded(ViewGroup renderView) {
    }

    @Override
    public void onRenderViewRemoved() {
    }

    public void set1On1Status(boolean is1On1) {
        // Returns early when the mode is unchanged so icon visibility set elsewhere is not reset;
        // entering 1-on-1 hides both icons and leaving it shows both.
        if (is1On1 == this.is1On1) {
            return;
        }
        this.is1On1 = is1On1;
        int visible = is1On1 ? INVISIBLE : VISIBLE;
        if (expandIcon != null) {
            expandIcon.setVisibility(visible);
        }

        if (minimizeIcon != null) {
            minimizeIcon.setVisibility(visible);
        }
    }

    public void setOnVideoThumbItemListener(OnVideoThumbItemListener l) {
        this.listener = l;
    }

    public void setRoster(Roster roster) {
        // A null roster is ignored, leaving both the current and the last roster untouched.
        if (roster == null) {
            return;
        }
        // The current roster moves into lastRoster first, forming the pair hasRosterChanged
        // compares.
        lastRoster = this.roster;
        this.roster = roster;
        updateStatus();

        // Keep the item selected while both expandIcon and minimizeIcon are visible
        if (expandIcon == null || expandIcon.getVisibility() != VISIBLE || minimizeIcon == null || minimizeIcon.getVisibility() != VISIBLE) {
            // Selection otherwise mirrors roster.isAudioMuted(), so a muted participant's tile
            // appears selected.
            setSelected(roster.isAudioMuted());
        } else {
            setSelected(true);
        }
        // A blocked roster shows the spinner over the frame.
        showProgressBar(roster.isBlocked());
    }

    public void showMinimizeIcon(boolean bShow) {
        Log.d(TAG, "showLeftIcon bShow=" + bShow);
        // Ignored in 1-on-1 mode so the icon stays hidden there.
        if (minimizeIcon != null && !is1On1) {
            if (bShow) {
                minimizeIcon.setVisibility(VISIBLE);
            } else {
                minimizeIcon.setVisibility(INVISIBLE);
            }
        }
    }

    public void showProgressBar(boolean bShow) {
        Log.d(TAG, "showProgressingBar bShow=" + bShow);
        // Forwards to the frame's SurfaceContainer and does nothing if either is missing.
        if (videoFrame != null && videoFrame.getSurfaceContainer() != null) {
            videoFrame.getSurfaceContainer().showProgressBar(bShow);
        }
    }

    /**
     * Only onExpandClicked and onMinimizeClicked are triggered by this class; onItemClicked is not
     * called here.
     */
    public interface OnVideoThumbItemListener {
        void onExpandClicked();

        void onItemClicked();

        void onMinimizeClicked();
    }
}
