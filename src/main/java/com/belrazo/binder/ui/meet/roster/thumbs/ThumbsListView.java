package com.belrazo.binder.ui.meet.roster.thumbs;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.meet.roster.Roster;
import com.belrazo.binder.ui.meet.roster.view.VideoThumbView;

import java.util.ArrayList;
import java.util.List;

/**
 * The expanded strip of thumbnails: one tile (VideoThumbView) per roster, in order. It tells its change listener
 * when a tile shows a roster (so its video is requested) and when a tile goes (so its video is released); a tap or
 * a long press on a tile goes to the item listeners, with the tile as the view.
 */
public class ThumbsListView extends LinearLayout {
    private final List<VideoThumbView> tiles = new ArrayList<>();
    private VideoListViewListener videoListViewListener;
    private ThumbsChangeListener changeListener;
    private AdapterView.OnItemClickListener clickListener;
    private AdapterView.OnItemLongClickListener longClickListener;

    public interface VideoListViewListener {
        void onCollapseRequested();

        void onExpandRequested();
    }

    /** A tile shown (onItemDisplay, under the window's name onVideoSelected) or gone (onItemHidden / onVideoMinimized). */
    public interface ThumbsChangeListener {
        default void onItemDisplay(VideoThumbView item) {
        }

        default void onItemHidden(VideoThumbView item) {
        }

        /**
         * These window-named methods route to the item callbacks. Overriding one skips the item
         * callback unless the override calls it.
         */
        default void onVideoSelected(VideoThumbView item) {
            onItemDisplay(item);
        }

        default void onVideoMinimized(VideoThumbView item) {
            onItemHidden(item);
        }
    }

    public ThumbsListView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setOnVideoListViewListener(VideoListViewListener listener) {
        videoListViewListener = listener;
    }

    public void setOnItemChangedListener(ThumbsChangeListener listener) {
        changeListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    /** Shows these rosters (a copy of the list); null clears the strip. The icons show while there are tiles. */
    public void setRosters(List<Roster> rosters) {
        // Every old tile goes through removeTile, so the listener releases its video before the
        // new tiles are added.
        while (!tiles.isEmpty()) {
            removeTile(tiles.get(0));
        }
        for (int i = 0; rosters != null && i < rosters.size(); i++) {
            addRoster(rosters.get(i));
        }
        // After every setRosters, an expand is asked for when there are tiles and a collapse when
        // there are none.
        if (videoListViewListener != null) {
            if (tiles.isEmpty()) {
                videoListViewListener.onCollapseRequested();
            } else {
                videoListViewListener.onExpandRequested();
            }
        }
    }

    public void addRoster(Roster roster) {
        final VideoThumbView tile = new VideoThumbView(getContext());
        tile.setRoster(roster);
        tile.setOnClickListener(v -> {
            if (clickListener != null) {
                // The position is looked up at tap time because removals shift the tiles. The
                // parent is null, and the position is also passed as the id.
                clickListener.onItemClick(null, v, tiles.indexOf(tile), tiles.indexOf(tile));
            }
        });
        // A long press is consumed only when there is a listener and it returns true.
        tile.setOnLongClickListener(v -> longClickListener != null
                && longClickListener.onItemLongClick(null, v, tiles.indexOf(tile), tiles.indexOf(tile)));
        tiles.add(tile);
        addView(tile, new LayoutParams(VideoThumbView.getItemViewWidth(), VideoThumbView.getItemViewHeight()));
        if (changeListener != null) {
            // Every added tile is reported, so its video is requested.
            changeListener.onVideoSelected(tile);
        }
    }

    public void removeRoster(Roster roster) {
        VideoThumbView tile = find(roster);
        if (tile != null) {
            removeTile(tile);
        }
    }

    public void updateRoster(Roster roster) {
        VideoThumbView tile = find(roster);
        if (tile != null) {
            tile.setRoster(roster);
            if (changeListener != null) {
                // An update reports the tile again, so its video is requested anew for the new
                // roster.
                changeListener.onVideoSelected(tile);
            }
        }
    }

    private VideoThumbView find(Roster roster) {
        for (VideoThumbView tile : tiles) {
            // Tiles are matched by participant id, not by object, and the first match wins. A null
            // roster never matches.
            if (roster != null && tile.getRoster().endsWithParticipantId(roster)) {
                return tile;
            }
        }
        return null;
    }

    private void removeTile(VideoThumbView tile) {
        // The listener hears of the tile while it is still in the list and the view.
        if (changeListener != null) {
            changeListener.onVideoMinimized(tile);
        }
        tiles.remove(tile);
        removeView(tile);
    }
}
