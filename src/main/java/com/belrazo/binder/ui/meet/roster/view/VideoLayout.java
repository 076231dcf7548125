/*
 * Runs a meeting's video area: one full-size active video view with a strip of thumbnails drawn
 * over its lower edge. Meeting room callbacks about video tracks fill videoRosters, and
 * participant join and leave calls fill participantRosters; both paths end by updating the
 * thumbnail strip and the active view. Which roster the active view shows is decided by a
 * three-state spotlight machine: active speaker switching, a video the user tapped and locked, or
 * a spotlight set through the video track manager. Video is pulled by handing a track a new
 * RenderViewGroup inside a SurfaceContainer, in HD for the active view and Low for thumbnails, and
 * is released with stopRender before the next request. Visibility depends on the window mode:
 * while presenting, the active view is hidden and the strip shows from one roster; otherwise the
 * strip needs two.
 */
package com.belrazo.binder.ui.meet.roster.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.ParticipantEntity;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.roster.Roster;
import com.belrazo.binder.ui.meet.roster.VideoWindowMode;
import com.belrazo.binder.ui.meet.roster.thumbs.VideoWindow;
import com.belrazo.meetsdk.Document;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetingRoom;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.meetsdk.ResultCallback;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.HashMap;

/**
 * Listens to its own thumbnail strip and active view, which it registers itself in setupViews and
 * initActiveView, and to meeting room events; room ready and room error are forwarded to
 * MeetManager.
 */
public class VideoLayout extends FrameLayout
        implements VideoWindow.RosterChangeListener, RosterVideoView.SwitchBackListener, MeetingRoom.MeetingRoomListener {
    private final static String TAG = VideoLayout.class.getSimpleName();

    // Spotlight states: the user picked a video, normal active speaker switching, spotlight set
    private static final int VIEW_SPOTLIGHT_STATE_MANUAL_SWITCH = 0;
    private static final int VIEW_SPOTLIGHT_STATE_NORMAL = 1;
    /**
     * Entered only from onSpotlightRosterSet with a non-null roster; left when the spotlight is
     * cleared, or in removeVideoRoster when the spotlighted participant has left.
     */
    private static final int VIEW_SPOTLIGHT_STATE_SWITCH = 2;

    /**
     * Pixels between the strip's bottom and this layout's bottom edge; read on every onLayout,
     * except that a centred strip in presenting mode uses no margin.
     */
    private int                     thumbsBottomMargin = 20;

    // Views
    private ViewGroup               ownerView;
    /**
     * Full-size view for one roster, requested in HD; created before the strip so it sits under it
     * in the child order.
     */
    private RosterVideoView         activeView;
    private VideoWindow             thumbsView;

    // Video Mode
    private VideoWindowMode         videoWindowMode    = VideoWindowMode.kAVVideoWindowModeNormal;
    /**
     * Starts NORMAL, so active speaker events switch the active view until a tap or a spotlight
     * changes the state.
     */
    private int                     spotlightState     = VIEW_SPOTLIGHT_STATE_NORMAL;

    //Roster info
    private Roster                  pendingSpeakerRoster = null;
    /**
     * Participants whose video track has started, keyed by participant id; an entry is added in
     * onDocumentSelected and removed in onVideoTrackRemoved.
     */
    private HashMap<String, Roster> videoRosters = new HashMap<String, Roster>();
    /**
     * Joined participants keyed by id; its size gates strip visibility and the rule that moves the
     * local user out of the active view, and removeVideoRoster uses it to tell a stopped video
     * from a participant who left.
     */
    private HashMap<String, Roster> participantRosters = new HashMap<String, Roster>();

    /**
     * Views are built before the replay below, because onParticipantJoined writes to both the
     * strip and the active view.
     */
    public VideoLayout(Context context) {
        super(context);

        setupViews();

        // add exist participants to video layout
        for (Participant participant : MeetManager.getInstance().getParticipants()) {
            // Replays participants who are already joined, so a layout created mid-meeting starts
            // with the current roster; the cast assumes each participant from MeetManager is a
            // ParticipantEntity and throws ClassCastException otherwise.
            ParticipantEntity p = (ParticipantEntity) participant;
            if (p.getStatus() == ParticipantEntity.Status.JOINED) {
                onParticipantJoined(p);
            }
        }
    }

    /**
     * Returns early when the flag is unchanged; otherwise updates the roster, then the active view
     * only if it holds this roster, then its thumbnail.
     */
    private void setRosterBlocked(Roster r, boolean isBlocked) {
        Log.d(TAG, "setRosterVideo roster=" + r.toString() + " isBlocked=" + isBlocked);
        if (r.isBlocked() == isBlocked) {
            Log.w(TAG, "setRosterVideo nothging changed!");
            return;
        }
        r.setBlocked(isBlocked);

        if (activeView != null && activeView.isSameRoster(r)) {
            //found in active video view
            activeView.setSurfaceEnabled(isBlocked);
        }
        thumbsView.updateRoster(r);
    }

    /**
     * Brings the active view back in line with current state. With no active roster, the strip's
     * active roster takes over. With the local user active, more than one participant joined and
     * no lock or spotlight, the strip's choice replaces it: for example, two joined participants
     * in NORMAL state move the view off the user. Otherwise the render is checked against the
     * roster's video flag.
     */
    private void refreshActiveRoster() {
        Roster activeRoster = activeView.getActiveRoster();
        if (activeRoster == null) {
            activeRoster = thumbsView.getActiveRoster();
            replaceActiveRoster(activeRoster);
            return;
        }

        if (activeRoster.isMyself() && (this.participantRosters.size() > 1)
                && (this.spotlightState == VIEW_SPOTLIGHT_STATE_NORMAL)) {
            activeRoster = thumbsView.getActiveRoster();
            replaceActiveRoster(activeRoster);
            return;
        }

        // A render without started video, or started video without a render, is fixed by replacing
        // the roster with itself: replaceActiveRoster stops the old render and requests one only
        // if the video has started.
        boolean hasVideo = activeView.getSurfaceContainer().getRenderView() != null;
        if (hasVideo != activeRoster.isVideoStarted()) {
            // render state no longer matches the video state
            Roster r = activeView.getActiveRoster();
            replaceActiveRoster(r);
        }
    }

    /**
     * Called once a roster is in videoRosters. Shows the active view unless presenting, and in
     * presenting mode shows the strip at once. The roster is then placed in the active view or the
     * strip, and outside presenting mode the strip appears once it holds two rosters.
     */
    private void addVideoRoster(Roster r) {
        Log.d(TAG, "addVideoRoster roster=" + r);

        // The active view is only shown when not presenting
        if ((activeView.getVisibility() == View.GONE)
            && (this.videoWindowMode != VideoWindowMode.kAVVideoWindowModePresenting)) {
            activeView.setVisibility(View.VISIBLE);
        }

        if (this.videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting) {
            if (thumbsView.getVisibility() != View.VISIBLE) {
                thumbsView.setVisibility(View.VISIBLE);
            }
        }

        // When the active view already holds this roster, replacing it runs a new request now that
        // the roster is marked as started.
        if (activeView.isSameRoster(r)) {
            // The active is changed.
            replaceActiveRoster(r);
        }

        refreshActiveRoster();

        // A joined participant already has a thumbnail from onParticipantJoined, so it is updated
        // in place; any other roster gets a new thumbnail.
        if (participantRosters.containsKey(r.getParticipantId())) {
            thumbsView.updateRoster(r);
        } else {
            Log.d(TAG, "addVideoRoster: how did a non-participant start video?");
            thumbsView.addRoster(r);
        }

        // Show thumb view only if there are more than 1 active videos
        if (this.videoWindowMode != VideoWindowMode.kAVVideoWindowModePresenting) {
            if (thumbsView.getRosterCount() > 1 && thumbsView.getVisibility() != View.VISIBLE) {
                thumbsView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The active view is added first, so the strip stacks above it in this FrameLayout. The strip
     * starts GONE at the bottom-right with the bottom margin, and setActiveView links it to the
     * active view.
     */
    private void setupViews() {
        setBackgroundColor(Color.BLACK);
        initActiveView();

        LayoutParams thumbLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        thumbLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        thumbLayoutParams.setMargins(0, 0, 0, thumbsBottomMargin);
        thumbsView = new VideoWindow(getContext());
        thumbsView.setVideoWindowMode(videoWindowMode);

        thumbsView.setOnItemChangedListener(this);
        addView(thumbsView);
        thumbsView.setVisibility(View.GONE);
        thumbsView.setLayoutParams(thumbLayoutParams);
        thumbsView.setActiveView(activeView);
    }

    /**
     * The null check is needed because initActiveView runs before thumbsView exists, so the active
     * view starts with one-on-one mode off.
     */
    private boolean isOneOnOne() {
        if (thumbsView == null)
            return false;
        return thumbsView.isOneOnOne();
    }

    /**
     * A null roster is ignored, and a roster the active view already holds is skipped, so a
     * repeated speaker event does not release and re-request the HD render.
     */
    private void switchActiveVideo(Roster r) {
        if (r == null) {
            return;
        }

        Log.d(TAG, "switchActiveVideo tap roster=" + r.toString()
            + " mVideoWindowMode=" + videoWindowMode);
        if (!activeView.isSameRoster(r)) {
            replaceActiveRoster(r);
        } else {
            Log.d(TAG, "switchActiveVideo Same roster, skip");
        }
    }

    /**
     * The old render is stopped before setActivRoster, since unrequestActiveVideo finds the track
     * through the active view's current roster; after the switch it would look up the new one.
     * Both thumbnails are refreshed so the strip shows the change. The surface is turned off and
     * turned on again in requestActiveVideo only if the new roster's video has started.
     */
    private void replaceActiveRoster(Roster newActiveRoster) {
        unrequestActiveVideo();
        Roster oldActiveRoster = activeView.getActiveRoster();

        activeView.setActivRoster(newActiveRoster);
        if (oldActiveRoster != null) {
            oldActiveRoster.setAudioMuted(false);
        }

        thumbsView.updateRoster(oldActiveRoster);
        thumbsView.updateRoster(newActiveRoster);

        activeView.setSurfaceEnabled(false);
        requestActiveVideo();
    }

    /**
     * Swaps in the updated roster object if the active view holds it, then lets
     * refreshActiveRoster fix the render before the thumbnail is refreshed.
     */
    private void updateVideoRoster(Roster roster) {
        Log.d(TAG, "updateVideoRoster roster=" + roster);
        if (activeView.isSameRoster(roster)) {
            activeView.setActivRoster(roster);
        }

        refreshActiveRoster();

        // just refresh video
        thumbsView.updateRoster(roster);
    }

    /**
     * The strip owns the view mode; this returns null only if the strip has not been created yet.
     */
    public VideoWindow.ViewMode getViewMode() {
        return thumbsView != null ? thumbsView.getViewMode() : null;
    }

    /**
     * The active view fills the whole area. The strip is centred when it is expanded with a
     * non-zero width, or when presenting; otherwise it is right-aligned. Example: a 1080x1920
     * area, strip 600 wide and 200 high, margin 20, centred gives left 240, top 1700, right 840,
     * bottom 1900; while presenting the margin is 0, giving top 1720 and bottom 1920.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(TAG, "onLayout changed=" + changed +
                " left=" + left +
                " top=" + top +
                " right=" + right +
                " bottom=" + bottom);

        final int viewWidth = right - left;
        final int viewHeight = bottom - top;

        int thumbsWidth = thumbsView.computeWidth(viewWidth);
        final int thumbsBottom  = thumbsView.getExpectedHeight();

        if (activeView != null) {
            activeView.layout(0, 0, viewWidth, viewHeight);
        }

        if (((thumbsWidth != 0) && (thumbsView.getViewMode() == VideoWindow.ViewMode.EXPAND_MODE))
            || (videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting)) {
            // center
            int viewleft = (viewWidth - thumbsWidth) / 2;
            int marginBottom = thumbsBottomMargin;

            if (videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting) {
                marginBottom = 0; // no margin while presenting
            }

            thumbsView.layout(viewleft,
                    viewHeight - thumbsBottom - marginBottom,
                    viewleft + thumbsWidth,
                    viewHeight - marginBottom);
        } else {
            // right-aligned.
            thumbsView.layout(viewWidth - thumbsWidth,
                    viewHeight - thumbsBottom - thumbsBottomMargin,
                    viewWidth,
                    viewHeight - thumbsBottomMargin);
        }
    }

    /**
     * Outside normal mode the layout measures itself to the strip's size alone. For example, a
     * width spec of 1080 gives computeWidth(1080) by the strip's expected height, so only the
     * strip gets measured.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWindowMode == VideoWindowMode.kAVVideoWindowModeNormal) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int inSizeX   = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(thumbsView.computeWidth(inSizeX), thumbsView.getExpectedHeight());
            thumbsView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Moves this layout to a new parent. It must leave the old owner first, because a view can
     * have only one parent and addView would throw IllegalStateException otherwise. Passing the
     * same owner removes and re-adds it. A non-null target must be a ViewGroup or the cast throws.
     * Passing null detaches the layout, releases the HD render and hides both views.
     */
    public void setOwnerView(Object target) {
        Log.d(TAG, "setOwnerView ownerView=" + target +
                " mywidth=" + this.getWidth() +
                " mOwnerView=" + ownerView);
        if (ownerView != null) {
            if (ownerView.indexOfChild(this) != -1) {
                ownerView.removeView(this);
                Log.d(TAG, "setOwnerView, remove from OwnerView, mOwnerView childCnt=" +
                        ownerView.getChildCount());
            }
            ownerView = null;
        }
        ownerView = (ViewGroup) target;
        if (ownerView != null) {
            ownerView.addView(this);
            Log.d(TAG, "setOwnerView, is attached to ownerView this. thisVisibity=" + getVisibility()
                    + " thumbsViewVisibility=" + thumbsView.getVisibility());

            // Requested again on attach, since detaching released the active render;
            // requestActiveVideo does nothing if a render is already present.
            if (activeView != null) {
                requestActiveVideo();
            }

            if (videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting) {
                if (thumbsView.getRosterCount() > 0 && thumbsView.getVisibility() != View.VISIBLE) {
                    thumbsView.setVisibility(View.VISIBLE);
                }
            } else if (videoWindowMode == VideoWindowMode.kAVVideoWindowModeNormal) {
                if (thumbsView.getRosterCount() > 1 && thumbsView.getVisibility() != View.VISIBLE) {
                    thumbsView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            Log.w(TAG, "setOwnerView ownerView is null now!");
            if (activeView != null) {
                unrequestActiveVideo();
                activeView.setVisibility(View.GONE);
            }

            if (thumbsView != null) {
                thumbsView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the mode to the strip, then sets visibility. In normal mode the active view shows
     * when any thumbnail exists, the strip only with two or more thumbnails, HD video is requested
     * and the background is black. In presenting mode the active view is hidden, its render
     * released, the background made transparent, and the strip shown from one thumbnail up.
     */
    public void setVideoWindowMode(VideoWindowMode videoWindowMode) {
        this.videoWindowMode = videoWindowMode;
        if (thumbsView != null) {
            thumbsView.setVideoWindowMode(videoWindowMode);
        }

        switch (this.videoWindowMode) {
        case kAVVideoWindowModeNormal:
            if (thumbsView.getRosterCount() > 0) {
                activeView.setVisibility(View.VISIBLE);
            }

            if (thumbsView.getRosterCount() > 1 && thumbsView.getVisibility() != View.VISIBLE) {
                thumbsView.setVisibility(View.VISIBLE);
            }

            if (thumbsView.getRosterCount() < 2 && thumbsView.getVisibility() == View.VISIBLE) {
                thumbsView.setVisibility(View.GONE);
            }

            requestActiveVideo();
            setBackgroundColor(Color.BLACK);
            break;
        case kAVVideoWindowModePresenting:
            activeView.setVisibility(View.GONE);
            setBackgroundColor(Color.TRANSPARENT);

            unrequestActiveVideo();

            if (thumbsView.getRosterCount() > 0 && thumbsView.getVisibility() != View.VISIBLE) {
                thumbsView.setVisibility(View.VISIBLE);
            }

            if (thumbsView.getRosterCount() == 0 && thumbsView.getVisibility() == View.VISIBLE) {
                thumbsView.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Forwards to the strip; onLayout reads the strip's mode when placing it.
     */
    public void setViewMode(VideoWindow.ViewMode viewMode) {
        if (thumbsView != null) {
            thumbsView.setViewMode(viewMode);
        }
    }

    /**
     * Runs both when a video stops while the participant stays joined and, through
     * onParticipantUnjoined, after the participant has left participantRosters. The pending
     * speaker is dropped only when that participant left. If the active view showed this
     * participant, or nothing, a manual lock is released. A spotlight stays while its participant
     * is still joined; in every other case the view moves to the pending speaker and the state
     * returns to NORMAL.
     */
    private void removeVideoRoster(Roster r) {
        Log.d(TAG, "removeVideoRoster roster=" + r.toString());
        Roster pendingRoster = this.pendingSpeakerRoster;
        if (pendingRoster != null && pendingRoster.endsWithParticipantId(r) && !participantRosters.containsKey(r.getParticipantId())) {
            this.pendingSpeakerRoster = null;
        }
        thumbsView.updateRoster(r);

        Roster activeRoster = activeView.getActiveRoster();
        if (activeRoster == null || activeRoster.endsWithParticipantId(r)) {
            if (spotlightState == VIEW_SPOTLIGHT_STATE_MANUAL_SWITCH) {
                activeView.unlockActiveVideo();
            }

            if (spotlightState == VIEW_SPOTLIGHT_STATE_SWITCH) {
                // the spotlight stays unless its participant has left
                if (!participantRosters.containsKey(r.getParticipantId())) {
                    activeView.hideActiveVideo();
                    switchToPendingRoster();
                    spotlightState = VIEW_SPOTLIGHT_STATE_NORMAL;
                }
            } else {
                switchToPendingRoster();
                spotlightState = VIEW_SPOTLIGHT_STATE_NORMAL;
            }
        }

        // Example: two thumbnails in normal mode, one removed, leaves a count of 1, so the strip
        // hides; in presenting mode only a count of 0 hides it.
        if (thumbsView.getRosterCount() <= 1
                && videoWindowMode != VideoWindowMode.kAVVideoWindowModePresenting) {
            thumbsView.setVisibility(View.GONE);
        }

        if (thumbsView.getRosterCount() < 1
                && videoWindowMode == VideoWindowMode.kAVVideoWindowModePresenting) {
            thumbsView.setVisibility(View.GONE);
        }

        refreshActiveRoster();
    }

    /**
     * Handles a tap on a thumbnail. A roster without video is ignored unless the call is
     * one-on-one, every tap is ignored during a spotlight, and in presenting mode nothing changes.
     * Otherwise the video is switched and locked and the state becomes MANUAL_SWITCH, so later
     * speaker events only record pendingSpeakerRoster.
     */
    @Override
    public void onRosterSelected(Roster roster) {
        if (!roster.isVideoStarted() && !isOneOnOne()) {
            return;
        }

        if (spotlightState == VIEW_SPOTLIGHT_STATE_SWITCH) {
            //ignored while a spotlight is set
            return;
        }

        if (this.videoWindowMode != VideoWindowMode.kAVVideoWindowModePresenting)  {
            switchActiveVideo(roster);
            if (activeView != null) {
                activeView.lockActiveVideo();
            }
            spotlightState = VIEW_SPOTLIGHT_STATE_MANUAL_SWITCH;
        }
    }

    /**
     * Called when a thumbnail comes into view. For a started video, a render still held for the
     * item's last roster is stopped and that roster cleared; a Low quality render is then
     * requested if none is left, with the surface ordered on top so it draws over the active
     * view's surface. The progress bar follows the blocked flag. For a stopped video, any render
     * is released.
     */
    @Override
    public void onItemDisplay(VideoThumbView itemView) {
        if (itemView == null) {
            return;
        }

        RenderViewGroup renderView = itemView.getSurfaceContainer().getRenderView();
        Roster roster = itemView.getRoster();
        Roster lastRoster = itemView.getLastRoster();

        Log.d(TAG, "onItemDisplay renderView=" + renderView);
        if (roster != null) {
            if (roster.isVideoStarted()) {
                if ((renderView != null) && (lastRoster != null)) {
                    Log.d(TAG, "onItemDisplay, need unrequest video,roster=" + lastRoster);
                    unrequestSourceVideo(lastRoster, itemView.getSurfaceContainer() );
                    itemView.clearLastRoster();
                }

                // Read again rather than reusing renderView, because unrequestSourceVideo above
                // removes the container's render view.
                if (itemView.getSurfaceContainer().getRenderView() == null) {
                    Log.d(TAG, "onItemDisplay, need request video,rosterId=" + roster.getParticipantId());
                    requestSourceVideo(roster, Document.VideoQuality.Low, itemView.getSurfaceContainer() );
                    itemView.getSurfaceContainer().setZOrderOnTop(true);
                }

                itemView.showProgressBar(roster.isBlocked());
            } else {
                if (renderView != null) {
                    Log.d(TAG, "onItemDisplay, need unrequest video,roster=" + lastRoster);
                    unrequestSourceVideo(roster, itemView.getSurfaceContainer() );
                }

                itemView.showProgressBar(false);
            }
        }
    }

    /**
     * Releases a thumbnail's render when it leaves view, so Low quality streams are held only by
     * displayed items; an item with no render or no participant id is left alone.
     */
    @Override
    public void onItemHidden(VideoThumbView itemView) {
        Log.d(TAG, "onItemHidden item=" + itemView);
        if (itemView == null) {
            return;
        }

        RenderViewGroup renderView = itemView.getSurfaceContainer().getRenderView();
        if (renderView == null) {
            Log.w(TAG, "onItemHidden No render");
            return;
        }

        Roster roster = itemView.getRoster();
        Log.d(TAG, "onItemHidden renderHandle=" + renderView + " roster=" + roster);
        if (roster != null && roster.getParticipantId() != null) {
            Log.d(TAG, "onItemHidden unrequest sourceVideo");
            unrequestSourceVideo(roster, itemView.getSurfaceContainer());
        }
        Log.d(TAG, "onItemHidden end");
    }

    /**
     * The active view asks to leave a manual lock; the view goes to the latest non-local speaker,
     * or the strip's choice. Other states ignore this.
     */
    @Override
    public void onUnlockedSwitchBack() {
        if (spotlightState == VIEW_SPOTLIGHT_STATE_MANUAL_SWITCH) {
            switchToPendingRoster();
            spotlightState = VIEW_SPOTLIGHT_STATE_NORMAL;
        }
    }

    /**
     * The strip's one-on-one status is updated before the active view reads it through isOneOnOne.
     * A non-joined participant adds nothing, and the strip is shown once two participants are
     * joined.
     */
    public void onParticipantJoined(ParticipantEntity participant) {
        if (participant.getStatus() == ParticipantEntity.Status.JOINED) {
            Roster rt = new Roster(participant);
            participantRosters.put(participant.getParticipantId(), rt);
            thumbsView.addRoster(rt);
            thumbsView.updateOneOnOneStatus();
            activeView.set1On1Mode(isOneOnOne());
            refreshActiveRoster();
        }

        if (participantRosters.size() > 1 && thumbsView.getVisibility() != View.VISIBLE) {
            thumbsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes a known participant. When joined, the roster map entry is replaced, but the
     * thumbnail is updated only if no video roster exists, so this new roster, whose video flag
     * and size are never set here, does not overwrite a video roster's thumbnail. When not joined,
     * the participant is removed if present.
     */
    public void addParticipant(ParticipantEntity participant) {
        Roster rt = new Roster(participant);
        if (participant.getStatus() == ParticipantEntity.Status.JOINED) {
            participantRosters.put(participant.getParticipantId(), rt);

            if (!videoRosters.containsKey(participant.getParticipantId())) {
                thumbsView.updateRoster(rt);
            }

            // The local user's own update makes the active view re-check its lock state.
            if (rt.isMyself()) {
                activeView.refreshLockState();
            }
        } else {
            //not joined
            if (participantRosters.remove(participant.getParticipantId()) != null) {
                thumbsView.removeRoster(rt);
            }
        }
    }

    /**
     * The active view asks to leave a spotlight; this happens only while a spotlight is set and
     * the session allows spotlight changes, and it ends through the manager's callback.
     */
    @Override
    public void onRequestSwitchBack() {
        if (spotlightState == VIEW_SPOTLIGHT_STATE_SWITCH &&
                MeetManager.getInstance().getSessionState().canSpotlight()) {
            onSpotlightChanged(null, false);
        }
    }

    /**
     * Goes to the latest non-local speaker, or, if none is recorded, to the strip's active roster.
     */
    private void switchToPendingRoster() {
        if (this.pendingSpeakerRoster != null) {
            switchActiveVideo(this.pendingSpeakerRoster);
        } else {
            switchActiveVideo(thumbsView.getActiveRoster());
        }
    }

    /**
     * Does nothing without an active roster or a render; otherwise stops the track's render and
     * empties the container.
     */
    private void unrequestActiveVideo() {
        Roster activeRoster = activeView.getActiveRoster();
        if (activeRoster == null) {
            return;
        }

        SurfaceContainer surfaceContainer = activeView.getSurfaceContainer();
        if (surfaceContainer.getRenderView() != null) {
            Log.d(TAG, "unrequestActiveVideo already have render, unrquest it");
            unrequestSourceVideo(activeRoster, surfaceContainer);
        }
    }

    /**
     * A request is made only when the container is empty, so a second render is never stacked in
     * it; the surface is turned on before the request is sent.
     */
    private void requestActiveVideo() {
        SurfaceContainer surfaceContainer = activeView.getSurfaceContainer();
        Roster roster = activeView.getActiveRoster();
        if (roster != null && surfaceContainer.getRenderView() == null) {
            if (roster.isVideoStarted()) {
                activeView.setSurfaceEnabled(true);
                Log.d(TAG, "requestActiveVideo, request new active view");
                requestSourceVideo(roster, Document.VideoQuality.HD, surfaceContainer);
                Log.d(TAG, "Request HD video");
            } else {
                Log.d(TAG, "requestActiveVideo, video isn't start for new active");
            }
        }
    }

    /**
     * Scans the manager's tracks for one whose participant id equals the roster's. It returns null
     * when the manager is absent, the collection is null or no id matches.
     */
    private Document findVideoTrack(Roster roster) {
        Document videoTrack = null;

        if (MeetManager.getInstance().getVideoTrackManager() == null) {
            Log.e(TAG, "Video not joined, get video track failed!");
            return null;
        }

        if (MeetManager.getInstance().getVideoTrackManager() != null) {
            Collection<Document> tracks = MeetManager.getInstance()
                    .getVideoTrackManager().getVideoTracks();
            if (tracks == null) {
                return null;
            }

            for (Document track : tracks) {
                String trackId = track.getParticipant().getParticipantId();
                String rosterId = roster.getParticipantId();
                if (trackId.equals(rosterId)) {
                    videoTrack = track;
                    break;
                }
            }
        }

        if (videoTrack == null) {
            Log.w(TAG, "getVideoTrack, can not get the video track!");
        }

        return videoTrack;
    }

    /**
     * A new RenderViewGroup is made per request and added to the container before render starts,
     * then laid out. With no track, nothing is added, so the empty container lets a later call try
     * again.
     */
    private void requestSourceVideo(Roster roster, Document.VideoQuality quality,
                                    SurfaceContainer container) {
        Document videoTrack = findVideoTrack(roster);
        if (videoTrack != null) {
            RenderViewGroup renderView = new RenderViewGroup(AppResources.getContext());
            container.addRenderView(renderView);
            videoTrack.render(renderView, quality);
            container.layoutRenderView();

            Log.d(TAG, "requestSourceVideo, rosterID=" + roster.getParticipantId() + " name=" + roster.getName());
        }
    }

    /**
     * removeRenderView runs even when the track is already gone, so the container is emptied and
     * the next request creates a new render.
     */
    private void unrequestSourceVideo(Roster roster,SurfaceContainer container) {
        Document videoTrack = findVideoTrack(roster);
        if (videoTrack != null) {
            videoTrack.stopRender(container.getRenderView());
            Log.d(TAG, "unRequestSourceVideo, rosterID=" + roster.getParticipantId() + " name=" + roster.getName());
        }

        container.removeRenderView();
    }

    /**
     * Removing from participantRosters first makes removeVideoRoster treat the participant as
     * gone, which drops them as pending speaker and ends a spotlight on them. A new Roster built
     * from the participant identifies which entry to remove.
     */
    public void onParticipantUnjoined(ParticipantEntity participant) {
        participantRosters.remove(participant.getParticipantId());

        Roster r = new Roster(participant);
        thumbsView.removeRoster(r);
        removeVideoRoster(r);

        thumbsView.updateOneOnOneStatus();

        activeView.set1On1Mode(isOneOnOne());
    }

    /**
     * Handles a track arriving: a roster marked started with the track's video size is stored and
     * placed; a second event for the same id is ignored.
     */
    @Override
    public void onDocumentSelected(MeetingRoom meetingRoom, Document document) {
        ParticipantEntity participant = (ParticipantEntity) document.getParticipant();
        String rosterId = participant.getParticipantId();

        Log.d(TAG, "onVideoTrackAdded, rosterID=" + rosterId + " name=" + participant.getName());

        if (videoRosters.containsKey(rosterId)) {
            Log.w(TAG, "onVideoTrackAdded, already has this video roster");
            return;
        }

        Roster r = new Roster(participant);
        r.setVideoSize(document.getVideoSize());
        r.setVideoStarted(true);

        videoRosters.put(rosterId, r);
        addVideoRoster(r);
    }

    /**
     * Treated as a spotlight change: a null document clears the spotlight, and a participant with
     * no video roster is ignored, so only a started video can be spotlighted.
     */
    @Override
    public void onDocumentAdded(MeetingRoom meetingRoom, Document document) {
        ParticipantEntity participant = null;
        if (document != null) {
            participant = (ParticipantEntity) document.getParticipant();
        }

        String rosterId = participant == null ? "null" : participant.getParticipantId();
        Log.d(TAG, "onSpotlightTrackChanged, rosterID=" + rosterId + " name="
                + (participant == null ? "null" : participant.getName()));

        Roster r = null;
        if (participant != null) {
            if (!videoRosters.containsKey(participant.getParticipantId())) {
                Log.w(TAG, "onSpotlightTrackChanged, does not contain this video roster");
                return;
            } else {
                r = videoRosters.get(participant.getParticipantId());
            }
        }
        onSpotlightRosterSet(r);
    }

    /**
     * The video flag is cleared before removeVideoRoster, so the thumbnail and refreshActiveRoster
     * see a stopped video and release renders; the map entry is removed last.
     */
    @Override
    public void onVideoTrackRemoved(MeetingRoom meetingRoom, Document document) {
        ParticipantEntity participant = (ParticipantEntity) document.getParticipant();
        String rosterId = participant.getParticipantId();

        Log.d(TAG, "onVideoTrackRemoved, rosterID=" + rosterId + " name=" + participant.getName());

        if (!videoRosters.containsKey(participant.getParticipantId())) {
            Log.w(TAG, "onVideoTrackRemoved, does not contain this video roster");
            return;
        }

        Roster r = videoRosters.get(rosterId);
        if (r != null) {
            r.setVideoStarted(false);
            removeVideoRoster(r);
            videoRosters.remove(rosterId);
        }
    }

    /**
     * Only rosters with started video track the blocked flag; other ids are logged and dropped.
     */
    @Override
    public void onVideoBlockStatusChanged(MeetingRoom meetingRoom, Document document, boolean isBlocked) {
        ParticipantEntity participant = (ParticipantEntity) document.getParticipant();
        Log.d(TAG, "onVideoBlockStatusChanged, rosterID=" + participant.getParticipantId() + " isBlocked=" + isBlocked
                + " name=" + participant.getName());

        if (!videoRosters.containsKey(participant.getParticipantId())) {
            Log.w(TAG, "onVideoBlockStatusChanged, does not contain this video roster");
            return;
        }

        Roster r = videoRosters.get(participant.getParticipantId());
        if (r != null) {
            setRosterBlocked(r, isBlocked);
        }
    }

    /**
     * Stores the new size on the roster, then resizes the active view only if it holds this
     * roster, and the matching thumbnail.
     */
    @Override
    public void onVideoDimensionChanged(MeetingRoom meetingRoom, Document document, Document.Dimension dimension) {
        ParticipantEntity participant = (ParticipantEntity) document.getParticipant();
        Log.d(TAG, "onVideoDimensionChanged, rosterID=" + participant.getParticipantId() + " width=" + dimension.width
                + " height=" + dimension.height + " name=" + participant.getName());

        if (!videoRosters.containsKey(participant.getParticipantId())) {
            Log.w(TAG, "onVideoDimensionChanged, does not contain this video roster");
            return;
        }

        Roster r = videoRosters.get(participant.getParticipantId());
        if (r != null) {
            r.setVideoSize(document.getVideoSize());
            if (activeView.isSameRoster(r)) {
                activeView.onVideoSizeChanged(dimension.width, dimension.height);
            }
            thumbsView.updateRosterSize(r, dimension.width, dimension.height);
        }
    }

    /**
     * Looks up the roster by checking videoRosters first, then building one from the document,
     * then participantRosters; an unknown id with no document is dropped.
     */
    @Override
    public void onActiveSpeakerTrackChanged(MeetingRoom meetingRoom, Document document, String rosterId) {
        Log.d(TAG, "onActiveSpeakerTrackChanged, rosterID=" + rosterId);
        Roster r;
        if (!videoRosters.containsKey(rosterId)) {
            if (document != null) {
                r = new Roster((ParticipantEntity) document.getParticipant());
            } else {
                if (!participantRosters.containsKey(rosterId)) {
                    Log.w(TAG, "onActiveSpeakerTrackChanged, does not contain this video roster");
                    return;
                }
                r = participantRosters.get(rosterId);
            }
        } else {
            r = videoRosters.get(rosterId);
        }
        onActiveSpeakerChanged(r);
    }

    /**
     * The pending speaker is recorded in every state, so leaving a lock or a spotlight returns to
     * the latest speaker. The local user never becomes pending or active through speaker events.
     * Only in NORMAL state does the view switch and the strip's collapsed view update.
     */
    public void onActiveSpeakerChanged(Roster roster) {
        if (roster == null) {
            Log.d(TAG, "onActiveSpeaker roster=null");
            return;
        }

        Log.d(TAG, "onActiveSpeaker roster=" + roster.toString());

        //active video just take effect at normal spotlight state
        if (!roster.isMyself()) {
            this.pendingSpeakerRoster = roster;
        }

        if (spotlightState != VIEW_SPOTLIGHT_STATE_NORMAL) {

            return;
        }

        //actual switch
        if (!roster.isMyself()) {
            switchActiveVideo(roster);
        }

        thumbsView.updateCollapsedView();
    }

    /**
     * Null exits a spotlight only if one is set, hiding the active video. A roster cancels any
     * manual lock, shows the active video, enters SWITCH and moves the view to it.
     */
    private void onSpotlightRosterSet(Roster roster) {
        if (roster == null) {
            if (spotlightState == VIEW_SPOTLIGHT_STATE_SWITCH) {
                activeView.hideActiveVideo();
                spotlightState = VIEW_SPOTLIGHT_STATE_NORMAL;
                Log.d(TAG, "OnSetSpotlightRoster unlock spotlightroster");
            }
        } else {

            //switch to spot light video until stopped spotlight
            if (spotlightState == VIEW_SPOTLIGHT_STATE_MANUAL_SWITCH) {
                //give up the manual switch
                activeView.unlockActiveVideo();
            }

            activeView.showActiveVideo();
            spotlightState = VIEW_SPOTLIGHT_STATE_SWITCH;
            switchActiveVideo(roster);
            Log.d(TAG, "OnSetSpotlightRoster spotlightroster and roster is " + roster.toString());
        }
    }

    /**
     * Asks the manager to set or clear the spotlight track; local state and the strip's spotlight
     * change only in onCompleted, so a failed call leaves both as they were.
     */
    @Override
    public void onSpotlightChanged(final Roster roster, final boolean enabled) {
        MeetManager.getInstance().getVideoTrackManager().setSpotlightTrack(enabled ? findVideoTrack(roster) : null,
                new ResultCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        onSpotlightRosterSet(enabled ? roster : null);
                        if (thumbsView != null) {
                            thumbsView.setSpotlight(enabled ? roster : null);
                        }
                    }

                    @Override
                    public void onFailed(MeetError error) {
                    }
                });
    }

    /**
     * Hidden until the first video roster arrives in addVideoRoster or a mode change shows it.
     */
    private void initActiveView() {
        activeView = new RosterVideoView(getContext());
        activeView.setSwitchBackToActiveSpeakerListener(this);
        addView(activeView);
        activeView.setVisibility(View.GONE);
        activeView.set1On1Mode(isOneOnOne());
        requestLayout();
    }

    /**
     * Only participants with a started video are updated; the role changes on the stored roster,
     * which is then pushed to both views.
     */
    public void updateParticipant(ParticipantEntity meetParticipant) {
        String rosterId = meetParticipant.getParticipantId();
        if (!videoRosters.containsKey(rosterId)) {
            Log.w(TAG, "updateParticipant, does not contain this video roster(id={})", rosterId);
            return;
        }

        Roster r = videoRosters.get(rosterId);
        if (r == null) {
            return;
        }

        r.updateRole(meetParticipant);
        updateVideoRoster(r);
    }

    /**
     * requestLayout travels up to this layout, so the next onLayout places the strip with the new
     * margin.
     */
    public void setThumbsBottomMargin(int marginPx) {
        Log.d(TAG, "onUIContainerChanged thumbsBottomMargin=" + marginPx);
        thumbsBottomMargin = marginPx;
        thumbsView.requestLayout();
    }

    /**
     * Room readiness and errors are forwarded to MeetManager without touching the views.
     */
    @Override public void onRoomReady(MeetingRoom meetingRoom) {
        MeetManager.getInstance().onRoomReady();
    }

    @Override public void onRoomError(MeetingRoom meetingRoom, MeetError meetError) {
        MeetManager.getInstance().onRoomError(meetError);
    }

    @Override public void onRoomClosed(MeetingRoom meetingRoom) {

    }

    public void setDeviceRotation(int degrees) {
    }

    // Document changes other than the video tracks' do not concern the video area.

    @Override public void onDocumentRenamed(MeetingRoom room, Document doc, String title) {
    }

    @Override public void onDocumentChanged(MeetingRoom room, Document doc, Document.DocumentOption option) {
    }

    @Override public void onDocumentToggled(MeetingRoom room, Document doc, boolean isToggled) {
    }

    @Override public void onDocumentRemoved(MeetingRoom room, Document doc) {
    }
}
