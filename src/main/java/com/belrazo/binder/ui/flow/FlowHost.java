package com.belrazo.binder.ui.flow;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Post;
import com.belrazo.binder.ui.util.MessageChecks;
import com.belrazo.binder.ui.vo.FeedVO;

import java.io.IOException;
import java.util.List;

/**
 * Plays the voice clips of feeds, one at a time: the media of the feed's comment, downloaded first. The listener
 * updates the feed's control when a clip starts or stops and is told when it has played to its end.
 */
public class FlowHost {

    public interface FlowListener {
        /** The feed's clip started or stopped. */
        default void updateAudioView(FeedVO feed) {
        }

        /** The clip of the feed has played to its end. */
        default void onPlayCompleted(FeedVO feed) {
        }

        default void onFlowFile(BinderFile file, List<Attachment> pages, String message, String objectId,
                                String itemId) {
        }

        default void onFlowResource(Feed feed, String message, String objectId, String itemId) {
        }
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

    /** Plays the feed's clip; a second play of the same feed stops it. */
    public void play(final FeedVO feed) {
        if (isPlaying(feed.getEntity())) {
            stop();
        } else {
            show(feed);
        }
    }

    /** Plays the feed's clip, stopping the one that plays. */
    public void show(final FeedVO feed) {
        // Releases any previous player and tells the listener that the earlier feed stopped.
        stop();
        Post post = MessageChecks.getPost(feed.getEntity());
        if (post == null || !post.hasMedia()) {
            return;
        }
        // Set before the download, so isPlaying and isRunning are already true while fetching.
        playing = feed;
        listener.updateAudioView(feed);
        post.ensureMediaPath((requestId, path) -> {
            // Drops a download that ends after stop() or after another feed was played.
            if (path == null || playing != feed) {
                return;
            }
            player = new MediaPlayer();
            player.setOnCompletionListener(mp -> {
                // Stopping first means onPlayCompleted sees the feed as no longer playing.
                stop();
                listener.onPlayCompleted(feed);
            });
            try {
                player.setDataSource(path);
                // prepare() is synchronous and runs on the thread that delivered the path.
                player.prepare();
                player.start();
            } catch (IOException | RuntimeException e) {
                // A failed source or prepare clears the state as a stop would, and tells the
                // listener.
                stop();
            }
        });
    }

    /** A clip is playing or being fetched. */
    public boolean isRunning() {
        return playing != null;
    }

    public boolean isActive() {
        return isRunning();
    }

    public boolean contains(Feed feed) {
        return isPlaying(feed);
    }

    /** The feed's clip is the one playing. */
    public boolean consumeItem(FeedVO feed) {
        return isPlaying(feed.getEntity());
    }

    /** Stops playing. */
    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (playing != null) {
            FeedVO stopped = playing;
            // Cleared before the callback, so updateAudioView sees isPlaying false for the stopped
            // feed.
            playing = null;
            listener.updateAudioView(stopped);
        }
    }

    public void release() {
        stop();
    }

    public void dismiss() {
        stop();
    }

    public void destroy() {
        stop();
    }
}
