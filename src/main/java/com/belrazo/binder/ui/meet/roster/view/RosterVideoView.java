/*
 * Main video pane for the active roster: a framed surface letterboxed to the video's aspect ratio,
 * a name strip at the bottom left, and top-left controls. The controls are switch text for
 * returning to the active speaker or unlocking, and a lock icon. Which control shows depends on
 * the lock flag, whether the active video is shown, 1-on-1 mode and the local participant's
 * presenter role from MeetManager. setActivRoster swaps the roster, unmuting the old one and
 * muting the new one, and passes size changes to onVideoSizeChanged, which recolours the name and
 * requests a layout.
 */
package com.belrazo.binder.ui.meet.roster.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.roster.Roster;
import com.belrazo.common.framework.R;

public class RosterVideoView extends FrameLayout implements SurfaceContainer.OnSurfaceContainerViewListener {
    private SurfaceFrameView surfaceFrame;
    private RosterNameView nameView;
    private Roster roster;
    /**
     * Set by lockActiveVideo and cleared by unlockActiveVideo, including through a switch click.
     * It decides whether the switch text reappears when leaving 1-on-1 mode.
     */
    private boolean activeLocked = false;
    private TextView switchText;
    private ImageButton lockButton;
    /**
     * Holds the last size from onVideoSizeChanged. A 0 in either field means unknown, and
     * layoutViews then fills the whole view.
     */
    private int videoWidth;
    private int videoHeight;
    private boolean activeVideoShown = false;

    private static final String tag = RosterVideoView.class.getSimpleName();
    static final int nameMargin = AppResources.getDimensionPixelSize(R.dimen.video_text_name_margin);
    
    public interface SwitchBackListener {
        void onRequestSwitchBack();

        void onUnlockedSwitchBack();
    }

    private  boolean oneOnOne;
    private SwitchBackListener switchBackListener = null;

    public RosterVideoView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Fits the source size inside the view and keeps its aspect ratio, using the smaller scale.
     * Example: a 640x360 video in a 1000x1000 view gives scaleX 1.5625 and scaleY 2.78, so scale
     * is 1.5625. The frame becomes 1000x562 and is placed at x=0, y=219.
     */
    private void layoutViews() {
        int srcWidth = videoWidth;
        int srcHeight = videoHeight;
        int selfViewWidth = getWidth();
        int selfViewHeight = getHeight();

        // Without a known video size, fill the whole view
        if (videoWidth == 0 || videoHeight == 0) {
            srcWidth = selfViewWidth;
            srcHeight = selfViewHeight;
        }

        float scaleX = 1.0f * selfViewWidth / srcWidth;
        float scaleY = 1.0f * selfViewHeight / srcHeight;
        float scale = scaleX > scaleY ? scaleY : scaleX;
        int realWidth = (int) (scale * srcWidth);
        int realHeight = (int) (scale * srcHeight);
        int x = (selfViewWidth - realWidth) / 2;
        int y = (selfViewHeight - realHeight) / 2;
        surfaceFrame.layout(x, y, x + realWidth, y + realHeight);

        // The name strip runs from nameMargin to a fixed right edge of 400 px and ends nameMargin
        // above the bottom.
        nameView.layout(nameMargin, selfViewHeight - RosterNameView.getNameHeight() - RosterVideoView.nameMargin,
                400, selfViewHeight - RosterVideoView.nameMargin);

        // Both controls stack in the top-left corner at their measured sizes.
        switchText.layout(0, 0, switchText.getMeasuredWidth(), switchText.getMeasuredHeight());
        lockButton.layout(0, 0, lockButton.getMeasuredWidth(), lockButton.getMeasuredHeight());
    }

    /**
     * When locked, a click unlocks and notifies the listener if one is set. Otherwise it asks to
     * switch back, but only while the active video is shown and the local participant is
     * presenter.
     */
    private void handleSwitchClick() {
        if (activeLocked) {
            unlockActiveVideo();

            if (switchBackListener != null) {
                switchBackListener.onUnlockedSwitchBack();
            }
        } else if (activeVideoShown && MeetManager.getInstance().getMyParticipant().isPresenter()) {
            switchBackListener.onRequestSwitchBack();
        }
    }

    /**
     * Re-reads the local role and makes the same control choice as showActiveVideo. Does nothing
     * while the active video is hidden.
     */
    public void refreshLockState() {
        if (activeVideoShown) {
            if (MeetManager.getInstance().getMyParticipant().isPresenter()) {
                switchText.setText(R.string.Unlock);
                switchText.setVisibility(View.VISIBLE);
                lockButton.setVisibility(View.GONE);
            } else {
                lockButton.setVisibility(View.VISIBLE);
                switchText.setVisibility(View.GONE);
            }
        }
    }

    protected void initViews() {
        surfaceFrame = new SurfaceFrameView(getContext(), this);
        // The initial 100x200 size is overridden, because layoutViews positions the frame on every
        // layout.
        LayoutParams params = new LayoutParams(100, 200, Gravity.CENTER);
        surfaceFrame.setLayoutParams(params);
        surfaceFrame.setSurfaceFrameColor(Color.DKGRAY);
        addView(surfaceFrame);

        nameView = new RosterNameView(getContext());
        addView(nameView);
        nameView.setVisibility(View.GONE);

        switchText = new TextView(getContext());
        switchText.setText(R.string.switch_to_active_speaker);
        switchText.setLines(1);
        switchText.setBackgroundColor(0x55000000);
        switchText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSwitchClick();
            }
        });

        switchText.setTextColor(Color.WHITE);
        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switchText.setLayoutParams(params);
        addView(switchText);
        switchText.setVisibility(View.GONE);


        lockButton = new ImageButton(getContext());
        lockButton.setImageResource(R.drawable.video_btn_active_locked);
        // The lock icon only displays; switchText is the control that handles clicks.
        lockButton.setClickable(false);
        lockButton.setBackgroundColor(Color.TRANSPARENT);
        lockButton.setLayoutParams(params);
        addView(lockButton);
        lockButton.setVisibility(View.GONE);
    }

    public boolean isActiveVideoShown() {
        return activeVideoShown;
    }

    /**
     * Only the change from hidden to shown updates the controls. A presenter gets the Unlock text
     * and anyone else gets the lock icon.
     */
    public void showActiveVideo() {
        if (!activeVideoShown) {
            activeVideoShown = true;
            if (MeetManager.getInstance().getMyParticipant().isPresenter()) {
                switchText.setText(R.string.Unlock);
                switchText.setVisibility(View.VISIBLE);
                lockButton.setVisibility(View.GONE);
            } else {
                lockButton.setVisibility(View.VISIBLE);
                switchText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the lock flag and, outside 1-on-1 mode, shows the switch-to-active-speaker text. The
     * lock icon is not changed here.
     */
    public void lockActiveVideo() {
        Log.d(tag, "lockActiveVideo");
        activeLocked = true;
        if (!oneOnOne) {
            switchText.setText(R.string.switch_to_active_speaker);
            switchText.setVisibility(View.VISIBLE);
        }
    }

    public void hideActiveVideo() {
        if (activeVideoShown) {
            activeVideoShown = false;
            switchText.setVisibility(View.GONE);
            lockButton.setVisibility(View.GONE);
        }
    }

    public Roster getActiveRoster() {
        return roster;
    }

    public SurfaceContainer getSurfaceContainer() {
        return surfaceFrame.getSurfaceContainer();
    }

    public void unlockActiveVideo() {
        Log.d(tag, "unlockActiveVideo");
        activeLocked = false;
        switchText.setVisibility(View.GONE);
    }

    /**
     * Replaces FrameLayout's own child placement; layoutViews positions every child.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutViews();
    }

    /**
     * Turning 1-on-1 on hides the switch text. Turning it off shows the text again only if the
     * video is locked.
     */
    public void set1On1Mode(boolean is1On1Meet) {
        oneOnOne = is1On1Meet;
        if (oneOnOne) {
            switchText.setVisibility(View.GONE);
        } else if (activeLocked) {
            switchText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires a non-null r. The size comparison must run before roster is reassigned, because it
     * reads the old roster. The old roster is unmuted before the new one is muted.
     */
    public void setActivRoster(Roster r) {
        if (roster != null)
            roster.setAudioMuted(false);

        updateVideoSizeForRoster(roster, r);
        roster = r;

        roster.setAudioMuted(true);

        if (surfaceFrame != null) {
            surfaceFrame.setSurfaceFrameColor(Color.DKGRAY);
            surfaceFrame.getSurfaceContainer().setRoster(r, true);
        }

        // The name strip is shown only for rosters whose video is started.
        if (nameView != null) {
            if (r.isVideoStarted()) {
                nameView.setVisibility(VISIBLE);
                nameView.setNameAndPresenter(r.getName(), r.isPresenter());
            } else {
                nameView.setVisibility(GONE);
            }
        }
    }

    public void setSwitchBackToActiveSpeakerListener(SwitchBackListener listener) {
        switchBackListener = listener;
    }

    /**
     * Calls onVideoSizeChanged only when the new roster has a size and the old roster had none or
     * a different one. A new roster without a size keeps the previous dimensions.
     */
    private void updateVideoSizeForRoster(Roster oldRoster, Roster newRoster) {
        if (newRoster.getVideoSize() == null)
            return;
        if (oldRoster == null || oldRoster.getVideoSize() == null) {
            onVideoSizeChanged(newRoster.getVideoSize().width, newRoster.getVideoSize().height);
        } else {
            if (oldRoster.getVideoSize().width != newRoster.getVideoSize().width ||
                    oldRoster.getVideoSize().height != newRoster.getVideoSize().height) {
                onVideoSizeChanged(newRoster.getVideoSize().width, newRoster.getVideoSize().height);
            }
        }
    }

    public void setSurfaceEnabled(boolean enable) {
        if (surfaceFrame != null && surfaceFrame.getSurfaceContainer() != null) {
            surfaceFrame.getSurfaceContainer().showProgressBar(enable);
        }
    }

    /**
     * Two nulls match. Otherwise the match is by id suffix through endsWithParticipantId, so a
     * null argument against a set roster gives false.
     */
    public boolean isSameRoster(Roster r) {
        if (roster == null && r == null) {
            return true;
        }

        if (roster == null) {
            return false;
        }

        return roster.endsWithParticipantId(r);
    }

    public void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;

        Log.w(tag, "onVideoSizeChanged width=" + width + " height=" + height);

        if (nameView != null) {
            // 2 = large, 1 = medium, 0 = small video
            int size = 0;
            // The buckets use OR: 640x360 is large, 320x180 is medium and 160x120 is small.
            if (videoWidth >= 640 || videoHeight >= 600) {
                size = 2;
            } else if (videoWidth >= 320 || videoHeight >= 300) {
                size = 1;
            }

            nameView.updateNameColorForVideoSize(size);
        }
    
        requestLayout();
    }

    @Override
    public void onRenderViewAdded(ViewGroup view) {
        Log.d(tag, "onRenderViewAttached");
        // A white frame marks an attached render view; setActivRoster resets it to dark grey.
        surfaceFrame.setSurfaceFrameColor(Color.WHITE);
    }

    @Override
    public void onRenderViewRemoved() {
        Log.d(tag, "onRenderViewDeattched");
    }
}
