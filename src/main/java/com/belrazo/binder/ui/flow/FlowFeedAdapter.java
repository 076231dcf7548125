/*
 * Adapts a flow's feeds to a RecyclerView and puts the header's own view at position 0, so every
 * feed sits one position after its index in items. Feeds are matched by entity id: addFeeds skips
 * ones already listed, and removeFeed and findItem locate them by id. Binding gives each row a
 * click handler that routes first by feed type, then by a web link in the post, and otherwise to
 * the listener.
 */
package com.belrazo.binder.ui.flow;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.ui.util.MessageChecks;
import com.belrazo.binder.ui.vo.FeedVO;

import java.util.ArrayList;
import java.util.List;

/**
 * A flow's list: the header at position 0, then the flow's feeds; a tap on a feed tells the listener, or opens the
 * link in its message through the header's callback.
 */
public class FlowFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public enum ActionType {
        AUDIO, ATTACHMENT
    }

    public interface OnItemActionListener {
        void onItemAction(ActionType type, FeedVO feed, View view, Object extra);

        void onFeedItemClicked(FeedVO feed);
    }

    /**
     * Any value other than 0 would serve, because feed rows use view type 0.
     */
    private static final int HEADER = 1;
    private final OnItemActionListener listener;
    private final List<FeedVO> items = new ArrayList<>();
    private FlowDetailsHeader header;

    public FlowFeedAdapter(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setHeader(FlowDetailsHeader header) {
        this.header = header;
    }

    /**
     * Replaces the contents without a notify call, so the list shows them only after the next
     * change notification.
     */
    public void setItems(List<FeedVO> feeds) {
        items.clear();
        items.addAll(feeds);
    }

    /**
     * Each feed is checked against the list as it grows, so a batch holding the same id twice adds
     * it once.
     */
    public void addFeeds(List<Feed> feeds) {
        for (Feed feed : feeds) {
            if (indexOf(FeedVO.from(feed)) < 0) {
                items.add(FeedVO.from(feed));
            }
        }
        notifyDataSetChanged();
    }

    public void removeFeed(Feed feed) {
        int index = indexOf(FeedVO.from(feed));
        // indexOf returns a position, so a hit is above 0 and its item index is one less; a feed
        // that is not listed gives -1 and nothing changes.
        if (index > 0) {
            items.remove(index - 1);
            notifyDataSetChanged();
        }
    }

    /**
     * The feed is not looked up; the whole list is redrawn from the items already held.
     */
    public void updateFeed(Feed feed) {
        notifyDataSetChanged();
    }

    /** The listed item of the same feed. */
    public FeedVO findItem(FeedVO feed) {
        int index = indexOf(feed);
        return index > 0 ? items.get(index - 1) : null;
    }

    /** The feed at a list position; null for the header. */
    public FeedVO getItem(int position) {
        // Example: with 3 feeds, positions 1 to 3 map to items 0 to 2, and positions 0 and 4 give
        // null.
        return position > 0 && position <= items.size() ? items.get(position - 1) : null;
    }

    /** The list position of the feed (the header is at 0); -1 when it is not listed. */
    public int indexOf(FeedVO feed) {
        for (int i = 0; feed != null && i < items.size(); i++) {
            // Ids are compared with TextUtils.equals, so two null ids count as the same feed.
            if (TextUtils.equals(items.get(i).getEntity().getId(), feed.getEntity().getId())) {
                return i + 1;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? HEADER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // setHeader must have been called first; the header row reuses its single view.
        if (viewType == HEADER) {
            View view = header.getView();
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new FeedViewHolder(parent.getContext());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FeedViewHolder) {
            // Only positions above 0 create a FeedViewHolder, so getItem returns a feed here.
            final FeedVO feed = getItem(position);
            ((FeedViewHolder) holder).bind(feed);
            // The link is worked out once per bind and captured by the click handler.
            String link = MessageChecks.getWebLink(MessageChecks.getPost(feed.getEntity()));
            holder.itemView.setOnClickListener(v -> {
                // Feed types 605 and 606 go to the listener as an attachment action before any
                // link is considered.
                if (feed.getEntity().getFeedType() == 605 || feed.getEntity().getFeedType() == 606) {
                    listener.onItemAction(ActionType.ATTACHMENT, feed, v, null);
                } else if (link != null && header.callback != null) {
                    header.callback.openUrl(link);
                } else {
                    listener.onFeedItemClicked(feed);
                }
            });
        }
    }
}
