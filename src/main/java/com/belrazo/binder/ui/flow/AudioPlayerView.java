package com.belrazo.binder.ui.flow;

import android.view.View;

import com.belrazo.binder.ui.vo.FeedVO;

/**
 * The play control of a voice message in a flow's list.
 */
public class AudioPlayerView {
    /** Its tag is the feed it plays. */
    public View playButton;

    public void updateState(FeedVO feed) {
        // Flips the activated state on each call, whatever the feed.
        playButton.setActivated(!playButton.isActivated());
    }
}
