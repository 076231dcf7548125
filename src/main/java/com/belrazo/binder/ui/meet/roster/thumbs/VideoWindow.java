/*
 * Shows a meeting's roster videos in one of three modes: expanded (an ExpandedView with every
 * thumbnail), collapsed (one RosterCollapsedView) or minimized (a single restore icon). Each
 * switchTo method removes the other modes' children, builds a new child for the target mode and
 * requests layout. onLayout rebuilds the child for the current viewMode when that child is
 * missing, so setViewMode followed by a layout pass changes the mode. addRoster, updateRoster and
 * removeRoster keep the roster list, presenterRoster and the visible children in step.
 * videoWindowMode, normal or presenting, decides when the collapsed view and the restore icon
 * appear. Child events are passed on to one RosterChangeListener, and a popup menu lets a host or
 * a presenting self lock or spotlight a roster.
 */
package com.belrazo.binder.ui.meet.roster.thumbs;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.roster.Roster;
import com.belrazo.binder.ui.meet.roster.VideoWindowMode;
import com.belrazo.binder.ui.meet.roster.view.RosterCollapsedView;
import com.belrazo.binder.ui.meet.roster.view.RosterVideoView;
import com.belrazo.binder.ui.meet.roster.view.VideoThumbView;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * the video window of rosters, shown in expanded, collapsed or minimized mode.
 */
public class VideoWindow extends FrameLayout implements ThumbsListView.ThumbsChangeListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        RosterCollapsedView.CollapsedItemClickListener {

    private static final String logTag = VideoWindow.class.getSimpleName();

    public static enum ViewMode {
        EXPAND_MODE(0), COLLAPSED_MODE(1), MINIMIZED_MODE(2);

        ViewMode(int value) {
        }
    }

    /**
     * Starts in collapsed mode; the constructor builds the collapsed view at once and hides it.
     */
    private ViewMode viewMode = ViewMode.COLLAPSED_MODE;
    /**
     * Stays null until setVideoWindowMode is called; while it is null, it matches neither the
     * normal nor the presenting checks below.
     */
    private VideoWindowMode videoWindowMode;
    private RosterCollapsedView collapsedView;
    private ExpandedView expandedView;
    private ImageView restoreIcon;
    private RosterChangeListener itemChangedListener;
    /**
     * Entries are matched to incoming rosters by endsWithParticipantId rather than by reference.
     */
    private List<Roster> rosters = new ArrayList<>();
    /**
     * Set by addRoster and updateRoster when a roster carries the presenter flag; cleared when the
     * presenter is removed or its video stops.
     */
    private Roster presenterRoster;
    private Roster spotlightRoster;

    /**
     * Supplied by setActiveView. In presenting mode its active roster becomes the collapsed
     * roster, and showRosterMenu reads whether its video is shown.
     */
    private RosterVideoView activeView;

    /* restore icon size */
    private static int restoreIconSize = 0;

    /**
     * Extends the thumbnail change callbacks with roster selection and spotlight changes, which
     * the popup menu and item clicks produce.
     */
    public interface RosterChangeListener extends ThumbsListView.ThumbsChangeListener {

        /**
         * on roster selected.
         */
        void onRosterSelected(Roster rosterStatus);

        void onSpotlightChanged(Roster roster, boolean b);
    }

    /**
     * With no rosters, hasSingleRoster is false, so the collapsed view is built around a null
     * roster. It then stays hidden until updateCollapsedView finds enough rosters.
     */
    public VideoWindow(Context context) {
        super(context);
        setBackgroundColor(0);
        switchToCollapsedMode();
        collapsedView.setVisibility(View.GONE);
    }

    /**
     * The checks run in order: no rosters gives null; presenting with an active view gives that
     * view's roster; more than a one-on-one gives the local user; otherwise the first roster that
     * is not the active one. For example, in a one-on-one with the local user and B active, the
     * local user is returned.
     */
    private Roster getCollapsedRoster() {
        if (getRosterCount() < 1) {
            return null;
        }

        if (activeView != null
                && videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting) {
            return activeView.getActiveRoster();
        }

        if (!isOneOnOne()) {
            for (Roster r : rosters) {
                if (r.isMyself()) {
                    return r;
                }
            }
        }

        for (Roster r : rosters) {
            if (!r.endsWithParticipantId(activeView.getActiveRoster()))
                return r;
        }
        return null;
    }

    /**
     * Loads the restore bitmap's width once and caches it in the static field; the cast needs a
     * BitmapDrawable.
     */
    private static int getRestoreIconSize() {
        if (restoreIconSize == 0) {
            BitmapDrawable d = (BitmapDrawable) AppResources
                    .getDrawable(R.drawable.video_thumbs_restore);
            restoreIconSize = d.getBitmap().getWidth();
        }
        return restoreIconSize;
    }

    /**
     * The listener is told the collapsed video is minimized before the reference is dropped, so
     * the video goes with the view.
     */
    private void removeCollapsedView() {
        if (collapsedView == null) {
            return;
        }
        removeView(collapsedView);
        if (itemChangedListener != null) {
            itemChangedListener.onVideoMinimized(collapsedView);
        }
        collapsedView.setVisibility(View.GONE);
        collapsedView = null;
    }

    /**
     * The reference is cleared only when the view is still a child; the list's rosters are emptied
     * first.
     */
    private void removeExpandedView() {
        if (expandedView == null) {
            return;
        }
        if (indexOfChild(expandedView) != -1) {
            expandedView.getThumbsListView().setRosters(null);
            removeView(expandedView);
            expandedView = null;
        }
    }

    private void removeRestoreIcon() {
        if (restoreIcon != null) {
            removeView(restoreIcon);
            restoreIcon.setImageBitmap(null);
            restoreIcon = null;
        }
    }

    /**
     * In presenting mode the expand icon shows only with more than two rosters; in every other
     * mode it always shows. The view is laid out before addView, so it has bounds at once.
     */
    private void showCollapsedView() {
        viewMode = ViewMode.COLLAPSED_MODE;
        collapsedView = new RosterCollapsedView(getContext());
        collapsedView.set1On1Status(isOneOnOne());
        collapsedView.setOnVideoThumbItemListener(this);

        if (videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting) {
            if (rosters.size() > 2) {
                collapsedView.showExpandIcon();
            } else {
                collapsedView.hideExpandIcon();
            }
        } else {
            collapsedView.showExpandIcon();
        }
        collapsedView.showMinimizeIcon(true);

        /* set current roster to display if exist */
        collapsedView.setRoster(getCollapsedRoster());
        /* first we set layout */
        collapsedView.layout(0, 0, getWidth(), getHeight());
        addView(collapsedView);
        if (itemChangedListener != null) {
            itemChangedListener.onVideoSelected(collapsedView);
        }
    }

    /**
     * This window is registered for all four kinds of event. The rosters are handed over last,
     * after the view has been laid out.
     */
    private void showExpandedView() {
        viewMode = ViewMode.EXPAND_MODE;
        expandedView = new ExpandedView(getContext());
        expandedView.setOnItemListener(this);
        expandedView.setOnItemClickListener(this);
        expandedView.setOnItemLongClickListener(this);
        expandedView.setOnItemChangedListener(this);
        addView(expandedView);
        expandedView.layout(0, 0, getWidth(), getHeight());
        expandedView.getThumbsListView().setRosters(rosters);
    }

    /**
     * The restore icon's click leads back to collapsed mode, not to expanded mode.
     */
    private void showMinimizedView() {
        viewMode = ViewMode.MINIMIZED_MODE;
        restoreIcon = new ImageView(getContext());
        restoreIcon.setId(R.id.iv_video_restore);
        restoreIcon.setImageResource(R.drawable.video_thumbs_restore);
        FrameLayout.LayoutParams lparam = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lparam.gravity = Gravity.RIGHT | Gravity.CENTER;

        addView(restoreIcon);
        restoreIcon.setLayoutParams(lparam);

        restoreIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToCollapsedMode();
            }
        });
    }

    private boolean isPresenting() {
        return this.videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting;
    }

    /**
     * With exactly one roster outside presenting mode this returns early and leaves the current
     * children in place. An existing collapsed view is not removed, so callers that need a fresh
     * one call removeCollapsedView first.
     */
    private void switchToCollapsedMode() {
        Log.w(logTag, "switchToCollapseMode");
        ViewMode oldMode = viewMode;

        if (hasSingleRoster() && (videoWindowMode != VideoWindowMode.kAVVideoWindowModePresenting)) {
            return;
        }

        removeExpandedView();
        removeRestoreIcon();
        showCollapsedView();
        requestLayout();
    }

    private void switchToExpandMode() {
        removeCollapsedView();
        removeRestoreIcon();
        showExpandedView();
        requestLayout();
    }

    private void switchToMinimizedMode() {
        removeCollapsedView();
        removeExpandedView();
        showMinimizedView();
        // Runs after the icon is built; otherwise the visibility check would return early on a
        // null icon.
        updateRestoreIconVisibility();
        requestLayout();
    }

    /**
     * Normal mode hides the icon when only one roster is left. Presenting mode shows it whenever
     * any roster exists. With no mode set, visibility stays as it is.
     */
    private void updateRestoreIconVisibility() {
        if (restoreIcon == null) {
            return;
        }

        if (videoWindowMode == VideoWindowMode.kAVVideoWindowModeNormal) {
            if (hasSingleRoster()) {
                restoreIcon.setVisibility(View.GONE);
            } else {
                restoreIcon.setVisibility(View.VISIBLE);
            }
        } else if (videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting) {
            if (getRosterCount() > 0) {
                restoreIcon.setVisibility(View.VISIBLE);
            } else {
                restoreIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only the first roster with a matching participant id is removed. If none matches, null is
     * passed to the list.
     */
    public void removeRoster(Roster needRemove) {
        if (needRemove == null) {
            return;
        }

        // The presenter is cleared because of the argument's flag, even when no stored roster
        // matches.
        if (needRemove.isPresenter()) {
            presenterRoster = null;
        }

        Roster removeRoster = null;
        for (int i = 0; i < rosters.size(); i++) {
            if (rosters.get(i).endsWithParticipantId(needRemove)) {
                removeRoster = rosters.get(i);
                rosters.remove(removeRoster);
                break;
            }
        }

        if (expandedView != null) {
            expandedView.getThumbsListView().removeRoster(removeRoster);
        }
        updateCollapsedView();
        updateRestoreIconVisibility();
    }

    /**
     * Fields are copied into the stored instance, but presenterRoster is set to the argument
     * itself. A presenter whose video has stopped clears presenterRoster, and a non-presenter
     * update leaves it unchanged.
     */
    public void updateRoster(Roster updateRoster) {
        if (updateRoster == null) {
            return;
        }
        List<Roster> rosters = this.rosters;
        Roster realRoster = null;
        for (int i = 0; i < rosters.size(); i++) {
            if (rosters.get(i).endsWithParticipantId(updateRoster)) {
                realRoster = rosters.get(i);
                realRoster.copyFrom(updateRoster);
                break;
            }
        }

        if (realRoster != null) {
            if (updateRoster.isPresenter()) {
                if (updateRoster.isVideoStarted()) {
                    presenterRoster = updateRoster;
                } else {
                    presenterRoster = null;
                }
            }
        }

        updateRestoreIconVisibility();
        updateCollapsedView();

        if (expandedView != null) {
            expandedView.getThumbsListView().updateRoster(updateRoster);
        }
    }

    /**
     * True only when there are exactly two rosters and at least one of them is the local user.
     */
    public boolean isOneOnOne() {
        boolean exist_myself = false;
        for (Roster r : rosters) {
            if (r.isMyself()) {
                exist_myself = true;
                break;
            }
        }

        if (!exist_myself) {
            return false;
        }

        if (rosters.size() == 2) {
            return true;
        }
        return false;
    }

    /**
     * @return true if there is only one roster.
     */
    public boolean hasSingleRoster() {
        return rosters.size() == 1;
    }

    /**
     * @return the number of rosters.
     */
    public int getRosterCount() {
        return rosters.size();
    }

    /**
     * Prefers the first remote roster. A single roster is returned as it is, and a list with only
     * local rosters falls back to the first.
     */
    public Roster getActiveRoster() {
        if (rosters.size() == 0) {
            // no activeView roster.
            return null;
        }

        if (rosters.size() == 1) {
            return rosters.get(0);
        }

        for (Roster r : rosters) {
            if (!r.isMyself())
                return r;
        }
        return rosters.get(0);
    }

    /**
     * The restore icon or the collapsed view gets 90 added for padding, so an icon of 48 gives
     * 138. The expanded case returns a single item's height without padding.
     */
    public int getExpectedHeight() {
        int h = 0;
        if (indexOfChild(restoreIcon) != -1) {
            h = getRestoreIconSize();
        } else if (indexOfChild(collapsedView) != -1) {
            h = collapsedView.getExpectedHeight();
        } else {
            return VideoThumbView.getItemViewHeight();
        }

        return h + 90;
    }

    /**
     * The presenter is always used with three or more rosters; with one or two, only if it is
     * remote. Otherwise the first remote roster is used, then the first roster. For example, if
     * the local user presents to one peer B, B is returned.
     */
    public Roster getPresenterModeItem() {
        if (rosters.size() == 0) {
            // no roster in the list
            return null;
        }

        if (presenterRoster != null) {
            if (rosters.size() >= 3) {
                return presenterRoster;
            } else {
                if (!presenterRoster.isMyself()) {
                    return presenterRoster;
                }
            }
        }

        for (int i = 0; i < rosters.size(); i++) {
            if (!rosters.get(i).isMyself()) {
                return rosters.get(i);
            }
        }
        return rosters.get(0);
    }

    public Roster getSpotlight() {
        return spotlightRoster;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    /**
     * The view is hidden in normal mode with at most one roster, or in presenting mode with none.
     * When it is visible with a roster, the listener is told that video is selected if it has
     * started, and minimized if not; a hidden view sends no event.
     */
    public void updateCollapsedView() {

        if (collapsedView != null) {

            if ((getRosterCount() <= 1 && (videoWindowMode == VideoWindowMode.kAVVideoWindowModeNormal))
                    || (getRosterCount() == 0 && (videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting))) {
                collapsedView.setVisibility(View.GONE);
            } else {
                collapsedView.setVisibility(View.VISIBLE);
                collapsedView.setRoster(getCollapsedRoster());
            }
            if (collapsedView.getRoster() != null && collapsedView.getVisibility() == View.VISIBLE) {
                if (collapsedView.getRoster().isVideoStarted()) {
                    itemChangedListener.onVideoSelected(collapsedView);
                } else {
                    itemChangedListener.onVideoMinimized(collapsedView);
                }
            }

        }
    }

    /**
     * Nothing happens without a listener. A meeting host gets the roster menu; everyone else
     * selects the tapped roster directly.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(logTag, "position=" + position + " view=" + view);

        if (itemChangedListener == null) {
            return;
        }

        VideoThumbView item = (VideoThumbView) view;
        if (item != null) {
            if (MeetManager.getInstance().getMeetSession() != null
                    && MeetManager.getInstance().getMeetSession().isHost()) {
                showRosterMenu(view);
            } else {
                itemChangedListener.onRosterSelected(item.getRoster());
            }
        }
    }

    /**
     * Always returns true, so the long press is consumed even when no menu opens. The menu needs
     * the local user to be the presenter.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (presenterRoster != null && presenterRoster.isMyself()) {
            showRosterMenu(view);
        }
        return true;
    }

    /**
     * A missing child for the current mode is rebuilt here, which is how setViewMode takes effect.
     * The collapsed view uses the right and bottom values passed in, minus 60 at the bottom. The
     * restore icon is inset by 60, so a 200x100 frame gives (0,0,140,40).
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        if (indexOfChild(expandedView) == -1) {
            if (viewMode == ViewMode.EXPAND_MODE) {
                switchToExpandMode();
            }
        } else {
            expandedView.layout(0, 0, width, height);
        }

        if (indexOfChild(collapsedView) == -1) {
            if (viewMode == ViewMode.COLLAPSED_MODE) {
                switchToCollapsedMode();
            }
        } else {
            collapsedView.layout(0, 0, r, b - 60);
        }

        if (indexOfChild(restoreIcon) == -1) {
            if (viewMode == ViewMode.MINIMIZED_MODE) {
                switchToMinimizedMode();
            }
        } else {
            restoreIcon.layout(0, 0, width - 60, height - 60);
        }
    }

    /**
     * Minimized mode measures as the icon plus 30 wide by the icon tall. Collapsed mode uses the
     * view's expected size and ignores the specs. Expanded mode falls back to the FrameLayout
     * measurement.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (indexOfChild(restoreIcon) != -1) {
            int size = getRestoreIconSize();
            setMeasuredDimension(size + 30, size);
        } else if (indexOfChild(collapsedView) != -1) {
            setMeasuredDimension(collapsedView.getExpectedWidth(),
                    collapsedView.getExpectedHeight());
            collapsedView.measure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setActiveView(RosterVideoView activeView) {
        this.activeView = activeView;
    }

    public void setOnItemChangedListener(RosterChangeListener listener) {
        this.itemChangedListener = listener;
    }

    public void setSpotlight(Roster spotlightRoster) {
        this.spotlightRoster = spotlightRoster;
    }

    /**
     * Setting the same mode again does nothing. Entering presenting mode always rebuilds the
     * collapsed view, even from expanded or minimized mode; other modes only refresh an existing
     * collapsed view.
     */
    public void setVideoWindowMode(VideoWindowMode videoWindowMode) {
        Log.w(logTag, "setVideoWindowMode mode=" + videoWindowMode);
        if (this.videoWindowMode == videoWindowMode) {
            return;
        }

        this.videoWindowMode = videoWindowMode;

        if (isPresenting()) {
            if (collapsedView != null) {
                removeCollapsedView();
            }
            switchToCollapsedMode();
        } else {
            if (ViewMode.COLLAPSED_MODE == viewMode) {
                updateCollapsedView();
            }
        }
    }

    /**
     * Only stores the mode; it takes effect when onLayout or setVisibility rebuilds the children.
     */
    public void setViewMode(ViewMode viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Becoming visible rebuilds the child for the stored mode from scratch. Any other value
     * removes every child, and removing the collapsed view sends onVideoMinimized. The framework's
     * visibility is set last.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            ViewMode oldMode = viewMode;
            if (oldMode == ViewMode.COLLAPSED_MODE) {
                if (collapsedView != null) {
                    removeCollapsedView();
                }
                switchToCollapsedMode();
            } else if (oldMode == ViewMode.EXPAND_MODE) {
                if (expandedView != null) {
                    removeExpandedView();
                }
                switchToExpandMode();
            } else {
                if (restoreIcon != null) {
                    removeRestoreIcon();
                }
                switchToMinimizedMode();
            }
        } else {
            removeCollapsedView();
            removeExpandedView();
            removeRestoreIcon();
        }
        super.setVisibility(visibility);
    }

    /**
     * Passed on only when the collapsed view shows this roster; expanded thumbnails are not
     * resized here.
     */
    public void updateRosterSize(Roster roster, int width, int height) {
        if (collapsedView != null && collapsedView.isSameRoster(roster)) {
            collapsedView.onSizeChanged(width, height);
        }
    }

    /**
     * Rosters are added without a duplicate check. A presenter flag makes the new roster
     * presenterRoster.
     */
    public void addRoster(Roster r) {
        if (r == null) {
            return;
        }

        if (r.isPresenter()) {
            presenterRoster = r;
        }
        rosters.add(r);
        updateRestoreIconVisibility();
        updateCollapsedView();
        if (expandedView != null) {
            expandedView.getThumbsListView().addRoster(r);
        }
    }

    /**
     * When expanded, the width fits every thumbnail or is capped: with a maxWidth of 500 and
     * 120-wide items, 3 rosters give 360 (500/120=4) and 5 rosters give 500. Collapsed adds 30 to
     * the expected width; minimized is the icon plus 60.
     */
    public int computeWidth(int maxWidth) {
        if (maxWidth == 0) {
            return 0;
        }

        if (expandedView != null) {
            int viewW = VideoThumbView.getItemViewWidth();

            if (maxWidth / viewW >= rosters.size()) {
                return viewW * rosters.size();
            } else {
                return maxWidth;
            }

        } else if (collapsedView != null) {
            return collapsedView.getExpectedWidth() + 30;
        } else {
            return getRestoreIconSize() + 60;
        }
    }

    /**
     * Comes from the expanded view's collapse icon.
     */
    @Override
    public void onItemClicked() {
        switchToCollapsedMode();
    }

    /**
     * Acts only in a one-on-one. After selecting, the collapsed view is rebuilt so that
     * getCollapsedRoster picks its roster again against the new active view.
     */
    @Override
    public void onItemClicked(VideoThumbView videoItem) {
        Log.d(logTag, "onVideoClicked videoItem=" + videoItem.getRoster() + " is1On1=" + isOneOnOne());
        if (!isOneOnOne()) {
            return;
        }

        if (videoItem != null && itemChangedListener != null) {
            itemChangedListener.onRosterSelected(videoItem.getRoster());
            removeCollapsedView();
            switchToCollapsedMode();
        }
    }

    @Override
    public void onVideoMinimized(VideoThumbView videoItem) {
        if (itemChangedListener != null) {
            itemChangedListener.onVideoMinimized(videoItem);
        }
    }

    @Override
    public void onVideoSelected(VideoThumbView videoItem) {
        if (itemChangedListener != null) {
            itemChangedListener.onVideoSelected(videoItem);
        }
    }

    /**
     * Comes from the minimize icon of either the expanded view or the collapsed view.
     */
    @Override
    public void onMinimizeClicked() {
        switchToMinimizedMode();
    }

    /**
     * In collapsed mode with a view, only the one-on-one flag is refreshed. In any other state,
     * becoming one-on-one forces collapsed mode.
     */
    public void updateOneOnOneStatus() {
        if (viewMode == ViewMode.COLLAPSED_MODE && collapsedView != null) {
            collapsedView.set1On1Status(isOneOnOne());
        } else {
            if (isOneOnOne()) {
                switchToCollapsedMode();
            }
        }
    }

    @Override
    public void onExpandClicked() {
        switchToExpandMode();
    }

    /**
     * In a one-on-one the roster is selected before the menu is built. The menu opens for a roster
     * whose video has started, or for the current spotlight while the active video is shown.
     */
    private void showRosterMenu(final View view) {
        if (view == null) {
            return;
        }

        VideoThumbView tmpVideo = (VideoThumbView) view;
        if (isOneOnOne()) {
            itemChangedListener.onRosterSelected(tmpVideo.getRoster());
        }

        if (tmpVideo.getRoster().isVideoStarted() || (activeView.isActiveVideoShown() &&
                spotlightRoster != null && TextUtils.equals(spotlightRoster.getParticipantId(),
                        tmpVideo.getRoster().getParticipantId()))) {
            PopupMenu popupMenu = new PopupMenu(getContext(), view);
            // While the active video is not shown, both Lock (id 1) and Lock for all (id 2) are
            // offered. Otherwise the spotlit roster gets Unlock (id 3) and any other roster gets
            // Lock for all.
            if (!activeView.isActiveVideoShown()) {
                popupMenu.getMenu().add(0, 1, 0, R.string.Lock);
                popupMenu.getMenu().add(0, 2, 0, R.string.Lock_for_all);
            } else {
                if (spotlightRoster != null && TextUtils.equals(spotlightRoster.getParticipantId(),
                        tmpVideo.getRoster().getParticipantId())) {
                    popupMenu.getMenu().add(0, 3, 0, R.string.Unlock);
                } else {
                    popupMenu.getMenu().add(0, 2, 0, R.string.Lock_for_all);
                }
            }
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Id 1 selects the roster, id 2 makes it the spotlight for everyone, and id 3
                    // clears the spotlight by passing null and false.
                    if (item.getItemId() == 1) {
                        if (itemChangedListener != null) {
                            final VideoThumbView tmpVideo = (VideoThumbView) view;
                            if (tmpVideo != null) {
                                itemChangedListener.onRosterSelected(tmpVideo.getRoster());
                            }
                        }
                    } else if (item.getItemId() == 2) {
                        if (itemChangedListener != null) {
                            final VideoThumbView tmpVideo = (VideoThumbView) view;
                            if (tmpVideo != null) {
                                itemChangedListener.onSpotlightChanged(tmpVideo.getRoster(), true);
                            }
                        }
                    } else if (item.getItemId() == 3) {
                        if (itemChangedListener != null) {
                            itemChangedListener.onSpotlightChanged(null, false);
                        }
                    }
                    // Returning false reports the menu click as not consumed.
                    return false;
                }
            });
            popupMenu.show();
        }
    }
}
