package com.belrazo.binder.ui.flow;

import android.media.MediaPlayer;

import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Post;
import com.belrazo.binder.ui.vo.FeedVO;

import java.io.IOException;
import java.util.List;

/**
 * Plays the voice clips of feeds, one at a time: the clip is downloaded, played, and the listener is told when it
 * has played to its end.
 */
public class FlowHost {

    public interface FlowListener {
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

    /** Plays the feed's clip, stopping the one that plays. */
    public void show(final FeedVO feed) {
        release();
        Post post = feed.getFeed().getBoardComment();
        if (post == null || !post.hasMedia()) {
            return;
        }
        playing = feed;
        post.ensureMediaPath((requestId, path) -> {
            if (path == null || playing != feed) {
                return;
            }
            player = new MediaPlayer();
            player.setOnCompletionListener(mp -> {
                release();
                listener.onPlayCompleted(feed);
            });
            try {
                player.setDataSource(path);
                player.prepare();
                player.start();
            } catch (IOException | RuntimeException e) {
                release();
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
        return playing != null && playing.getFeed().getId().equals(feed.getId());
    }

    /** The feed's clip is the one playing. */
    public boolean consumeItem(FeedVO feed) {
        return contains(feed.getFeed());
    }

    /** Stops playing. */
    public void release() {
        playing = null;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void dismiss() {
        release();
    }

    public void destroy() {
        release();
    }
}
