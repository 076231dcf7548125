package com.belrazo.binder.ui.flow;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Post;
import com.belrazo.binder.ui.util.MessageChecks;
import com.belrazo.binder.ui.vo.FeedVO;

import java.io.IOException;

/**
 * Plays a voice message of a flow: the media of the feed's comment, downloaded first; a second play of the same
 * feed stops it. The listener updates the feed's control.
 */
public class FlowHost {

    public interface FlowListener {
        void updateAudioView(FeedVO feed);
    }

    private final FlowListener listener;
    private MediaPlayer player;
    private FeedVO playing;

    public FlowHost(FlowListener listener) {
        this.listener = listener;
    }

    public boolean isPlaying(Feed feed) {
        return playing != null && TextUtils.equals(playing.getEntity().getId(), feed.getId());
    }

    public void play(final FeedVO feed) {
        boolean same = isPlaying(feed.getEntity());
        stop();
        Post post = MessageChecks.getPost(feed.getEntity());
        if (same || post == null || !post.hasMedia()) {
            return;
        }
        playing = feed;
        listener.updateAudioView(feed);
        post.ensureMediaPath((requestId, path) -> {
            if (path == null || playing != feed) {
                return;
            }
            player = new MediaPlayer();
            try {
                player.setDataSource(path);
                player.setOnCompletionListener(mp -> stop());
                player.prepare();
                player.start();
            } catch (IOException e) {
                stop();
            }
        });
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (playing != null) {
            FeedVO stopped = playing;
            playing = null;
            listener.updateAudioView(stopped);
        }
    }

    public void release() {
        stop();
    }
}
