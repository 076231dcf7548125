package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.auth.BinderInteractor;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Post;
import com.belrazo.binder.ui.flow.FlowItemViewHolder;
import com.belrazo.binder.ui.util.ContactSaver;
import com.belrazo.binder.ui.util.MessageChecks;
import com.belrazo.binder.ui.vo.FeedVO;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a binder's chat, oldest first, and where the user's unread feeds start. A tap on a row opens what
 * it holds (a voice clip, a file, a contact card's details, a todo, a flow, a meet, a link in a message), a long press its menu; a tap on
 * the sender names the sender, a long press mentions the sender. Above the binder's first feed, the chat's
 * beginning offers to add members, to mail content into the binder and to edit its description.
 */
public class ChatBinding extends ChatAdapterBase {
    private final Context context;
    private final ChatAdapterDataSource dataSource;
    private final List<FeedVO> items = new ArrayList<>();
    /**
     * This is an index into items, not a row position; it is -1 when no listed feed is unread.
     */
    private int firstUnread = -1;
    /**
     * This is counted by setItems and zeroed by clear, and no other method changes it.
     */
    private int unreadCount;

    public ChatBinding(Context context, ChatAdapterDataSource dataSource) {
        this.context = context;
        this.dataSource = dataSource;
    }

    /** 1 when the beginning is the first row. */
    private int beginning() {
        // The beginning row shows only once the list reaches the chat's first feed, so every
        // feed's row is its index plus this. A null dataSource means no beginning.
        return dataSource != null && !dataSource.hasOlderFeeds() ? 1 : 0;
    }

    @Override
    public int getCount() {
        return items.size() + beginning();
    }

    @Override
    public Object getItem(int position) {
        int i = position - beginning();
        // This is null for the beginning row and for positions out of range.
        return i >= 0 && i < items.size() ? items.get(i) : null;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is a feed row and type 1 is the beginning, so recycled views are never mixed
        // between them.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < beginning() ? 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a feed's id shifts when rows are prepended or removed.
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        if (position < beginning()) {
            return beginningView(row, parent);
        }
        if (row == null) {
            // The holder is made once per inflated row and reused when the row is recycled.
            row = LayoutInflater.from(context).inflate(R.layout.chat_row, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.progressBar = row.findViewById(R.id.pb_upload);
            holder.flowItemHolder = new FlowItemViewHolder(row.findViewById(R.id.layout_feed));
            row.setTag(holder);
            row.setTag(R.id.tag_key_2, holder);
        }
        final FeedVO vo = items.get(position - beginning());
        ViewHolder holder = (ViewHolder) row.getTag();
        holder.flowItemHolder.bind(vo);
        Feed feed = vo.getFeed();
        // The tag is reset on every bind, because a recycled row shows a different feed.
        holder.progressBar.setTag(vo);
        // The bar shows only for progress type 10, the same value onTap treats as an upload to
        // cancel.
        holder.progressBar.setVisibility(feed.getProgressType() == 10 ? View.VISIBLE : View.GONE);
        holder.progressBar.setProgress((int) feed.getProgressPercent());
        // In NONE mode text rows are hidden but stay in items, so counts and positions still
        // include them.
        row.setVisibility(mode == Mode.NONE && vo.getType() == FeedVO.TYPE_TEXT ? View.GONE : View.VISIBLE);
        View name = row.findViewById(R.id.tv_name);
        // Listeners are set on every bind, so a recycled row acts on the feed it now shows.
        name.setOnClickListener(v -> act(ActionType.AVATAR, vo, v, null));
        name.setOnLongClickListener(v -> act(ActionType.AVATAR_LONG, vo, v, null));
        holder.flowItemHolder.itemView.setOnClickListener(v -> onTap(vo, v));
        // act returns true, so a long press is consumed and no click follows it.
        holder.flowItemHolder.itemView.setOnLongClickListener(v -> act(ActionType.CONTAINER_LONG, vo, v, null));
        View save = row.findViewById(R.id.btn_save_contact);
        // The button shows only for contact cards.
        save.setVisibility(isContactCard(vo) ? View.VISIBLE : View.GONE);
        // Save hands on the card, read from the file, as its tag
        save.setOnClickListener(v -> feed.getFile().ensureResource("resource", (requestId, path) -> {
            v.setTag(R.id.tag_key_2, ContactSaver.readCard(path));
            act(ActionType.SAVE_CONTACT, vo, v, null);
        }));
        return row;
    }

    /**
     * The listeners are set only when the view is inflated; the description is read at tap time,
     * so it is current.
     */
    private View beginningView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.chat_beginning, parent, false);
            view.findViewById(R.id.btn_add_members).setOnClickListener(
                    v -> act(ActionType.BEGINNING_ADD_MEMBERS, null, v, null));
            view.findViewById(R.id.btn_email_binder).setOnClickListener(
                    v -> act(ActionType.BEGINNING_EMAIL_TO_BINDER, null, v, null));
            view.findViewById(R.id.btn_edit_description).setOnClickListener(
                    v -> act(ActionType.BEGINNING_EDIT, null, v, dataSource.getDescription()));
        }
        return view;
    }

    /**
     * This always returns true so that long-click listeners consume the press. With no callback,
     * the action is dropped.
     */
    private boolean act(ActionType action, FeedVO vo, View view, Object extra) {
        if (callback != null) {
            callback.onItemAction(action, vo, view, extra);
        }
        return true;
    }

    private void onTap(FeedVO vo, View view) {
        Feed feed = vo.getFeed();
        // A local feed still uploading is cancelled on tap, whatever its type.
        if (!feed.isServerFeed() && feed.getProgressType() == 10) {
            act(ActionType.CANCEL_UPLOADING, vo, view, null);
            return;
        }
        switch (vo.getType()) {
            case FeedVO.TYPE_FILE:
                act(isContactCard(vo) ? ActionType.SHOW_CONTACT_DETAILS : ActionType.PAGE, vo, view, null);
                break;
            case FeedVO.TYPE_TODO:
                act(ActionType.TODO, vo, view, feed.getTodo());
                break;
            case FeedVO.TYPE_FLOW:
                act(ActionType.FLOW, vo, view, null);
                break;
            case FeedVO.TYPE_MEET:
                act(ActionType.JOIN_MEET, vo, view, null);
                break;
            default:
                // For any other type, a comment with media plays as audio; otherwise its web link
                // opens, if it has one and a callback is set. Else nothing happens.
                Post post = feed.getBoardComment();
                if (post != null && post.hasMedia()) {
                    act(ActionType.AUDIO, vo, view, null);
                } else if (MessageChecks.getWebLink(post) != null && callback != null) {
                    callback.openWebLink(MessageChecks.getWebLink(post));
                }
        }
    }

    /** A contact card: a file (a vCard) whose row shows the contact's details and offers to save them. */
    private static boolean isContactCard(FeedVO vo) {
        Feed feed = vo.getFeed();
        // String.valueOf turns a missing name into "null", which never matches. The match is
        // case-sensitive, so ".VCF" is not a card.
        return vo.getType() == FeedVO.TYPE_FILE && feed.getFile() != null
                && String.valueOf(feed.getFileDisplayName()).endsWith(".vcf");
    }

    /** The list's feeds; those after readSequence that others sent are unread. */
    public void setItems(List<Feed> feeds, long readSequence) {
        // appendFeeds skips ids already listed, so a duplicate in feeds keeps its first copy.
        items.clear();
        appendFeeds(feeds);
        firstUnread = -1;
        unreadCount = 0;
        for (int i = 0; i < items.size(); i++) {
            Feed feed = items.get(i).getFeed();
            // Unread means a sequence past readSequence, sent by someone else. With readSequence 5
            // and feeds 4, 6 (own), 7, firstUnread is index 2 and the count is 1.
            if (feed.getFeedSequence() > readSequence && !feed.isActorMyself()) {
                // Only the first match sets the index.
                firstUnread = firstUnread < 0 ? i : firstUnread;
                unreadCount++;
            }
        }
    }

    /** The row of the first unread feed; -1 when none is listed. */
    public int getFirstUnreadPosition() {
        // This is shifted by the beginning row: index 2 is row 3 when the beginning shows.
        return firstUnread < 0 ? -1 : firstUnread + beginning();
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /** Rows made anew from their feeds. */
    public void rebuild() {
        // Rows are rebuilt from their feeds alone, so each row's action state is dropped, unlike
        // in updateFeeds.
        List<FeedVO> old = new ArrayList<>(items);
        items.clear();
        for (FeedVO vo : old) {
            items.add(FeedVO.fromFeed(vo.getFeed()));
        }
    }

    /** The feed's row; -1 when it is not listed. */
    public int getPositionById(String feedId) {
        int i = indexOf(feedId);
        return i < 0 ? -1 : i + beginning();
    }

    private int indexOf(String feedId) {
        for (int i = 0; i < items.size(); i++) {
            // This is a linear search by id, so each batch's duplicate checks cost the list's size
            // per feed.
            if (items.get(i).getFeed().getId().equals(feedId)) {
                return i;
            }
        }
        return -1;
    }

    public void removeFeed(Feed feed) {
        int i = indexOf(feed.getId());
        if (i >= 0) {
            items.remove(i);
            // This keeps firstUnread on the same feed when an earlier row goes; unreadCount is
            // left as it is.
            if (i < firstUnread) {
                firstUnread--;
            }
        }
    }

    /** The row after this one; null for the last. */
    public FeedVO findNextFeed(FeedVO vo) {
        // A null vo, or one not listed, also gives null.
        int i = vo == null ? -1 : indexOf(vo.getFeed().getId());
        return i < 0 || i + 1 >= items.size() ? null : items.get(i + 1);
    }

    public void prependFeeds(List<Feed> feeds) {
        List<FeedVO> rows = new ArrayList<>();
        for (Feed feed : feeds) {
            // Feeds already listed are skipped; the rest keep their given order at the top.
            if (indexOf(feed.getId()) < 0) {
                rows.add(FeedVO.fromFeed(feed));
            }
        }
        items.addAll(0, rows);
        // The first unread moves down by the rows actually added: 3 new rows move index 2 to 5.
        firstUnread = firstUnread < 0 ? -1 : firstUnread + rows.size();
    }

    public void appendFeeds(List<Feed> feeds) {
        for (Feed feed : feeds) {
            if (indexOf(feed.getId()) < 0) {
                items.add(FeedVO.fromFeed(feed));
            }
        }
    }

    /** The user's own new feeds, at the end. */
    public void addFeeds(List<Feed> feeds) {
        appendFeeds(feeds);
    }

    /** The same, for a list shown newest first. */
    public void addFeedsReversed(List<Feed> feeds) {
        // Each feed goes to the top in turn, so a batch a, b ends up as b, a above the old rows.
        for (Feed feed : feeds) {
            if (indexOf(feed.getId()) < 0) {
                items.add(0, FeedVO.fromFeed(feed));
            }
        }
    }

    /** Feeds whose content changed: their rows show them anew, keeping what the user is doing with them. */
    public void updateFeeds(List<Feed> feeds) {
        for (Feed feed : feeds) {
            int i = indexOf(feed.getId());
            if (i >= 0) {
                FeedVO row = FeedVO.fromFeed(feed);
                // The old row's ongoing action carries over to the new row; feeds not listed are
                // ignored.
                row.getActionState().setAction(items.get(i).getActionState().getAction());
                items.set(i, row);
            }
        }
    }

    /** The rows are all loaded at once, so no one waits on their loading. */
    public void addLoadListener(BinderInteractor.BinderLoadListener listener) {
    }

    /** The rows stop reporting to their listener. */
    public void release() {
        // Rows keep their listeners, but act ignores them once callback is null.
        callback = null;
    }

    public void clear() {
        items.clear();
        firstUnread = -1;
        unreadCount = 0;
    }
}
