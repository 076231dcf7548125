/*
 * Drives one binder's chat screen. setView registers on the event bus, loads the binder, then
 * shows the newest page of feeds. After that, each binder change reruns sync, which compares the
 * stored feeds with the shown map of id to version and pushes removals, edits, new feeds, typing
 * and banners to the view. Outgoing actions build JSON args and go through send; their effect
 * returns only through the subscription, and a failed request is kept as the retry runnable.
 * Paging back lowers oldestShown, which hasOlderFeeds compares with firstSequence. cleanup
 * unregisters from the bus and stops the interactor.
 */
package com.belrazo.binder.ui.chat;

import android.view.View;

import com.belrazo.binder.auth.BinderInteractor;
import com.belrazo.binder.auth.BinderInteractorImpl;
import com.belrazo.binder.auth.ChatContentCreatorImpl;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.auth.SubFileSubscriber;
import com.belrazo.binder.common.event.BinderEvent;
import com.belrazo.binder.common.event.BinderEventBus;
import com.belrazo.binder.core.interactor.SubFileSubscriberImpl;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.core.meet.MeetLauncher;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedResource;
import com.belrazo.binder.model.entity.Post;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.files.FilesPresenter;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.MessageChecks;
import com.belrazo.common.framework.R;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.mepsdk.ChatLauncher;
import com.belrazo.isdk.protocol.DataNode;
import com.belrazo.isdk.protocol.Request;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat of one binder. Its feeds are items of the binder listed under "feeds", oldest first by their sequence;
 * a message's text is the feed's "board_comment" item. The presenter follows the binder through a SUBSCRIBE_BOARD
 * subscription and compares the feeds after each change with those it showed: added, changed and removed feeds
 * and the members' typing go to the view, with the binder (its header follows it); a file uploading into the binder
 * shows as a row of its own until its feed comes (BinderEvent.UPLOAD_PROGRESS). Sending, editing and deleting are CREATE_FEED, UPDATE_OBJECT and
 * DELETE_OBJECT requests; the change comes back through the subscription.
 */
public class ChatPresenterImpl implements ChatPresenter, ChatAdapterDataSource, FilesPresenter {
    /**
     * Feeds per page: showFirstPage shows the newest 20 unless a target feed is older, and
     * loadMore takes 20 older ones.
     */
    private static final int PAGE_SIZE = 20;

    private final NetworkDefs client = BinderClient.getSdk();
    private final BinderInteractor interactor = new BinderInteractorImpl();
    private Binder3 binder;
    private ChatView view;
    /** The feeds shown, by id, with the version they were shown at. */
    private final Map<String, String> shown = new HashMap<>();
    /** The typing times of the members already told to the view. */
    private final Map<String, Long> typing = new HashMap<>();
    /**
     * Lowest sequence shown. It stays Long.MAX_VALUE while nothing is shown, which makes every
     * feed count as older in loadMoreFeeds and no feed count as newer in sync.
     */
    private long oldestShown = Long.MAX_VALUE;
    /** The sequence of the binder's first feed. */
    private long firstSequence = Long.MAX_VALUE;
    /**
     * Sequence of the feed to open at; 0 means none, since showFirstPage only matches a target
     * above 0.
     */
    private long targetSequence;
    /**
     * ready turns true after the first page and gates the listener's syncs. updated accumulates
     * whether sync saw any change, until hasUpdates reads and clears it.
     */
    private boolean active, ready, loading, autoRefresh = true, updated;
    /**
     * The last failed request, replayed once by retry(); a later failure overwrites it.
     */
    private Runnable retry;

    @Override
    public void setBinder(Binder3 binder) {
        this.binder = binder;
    }

    @Override
    public void setView(ChatView chatView) {
        view = chatView;
        // Stays true until loadBinder answers, on success or error.
        loading = true;
        // Needed for onEvent to receive upload progress; only cleanup unregisters.
        BinderEventBus.getInstance().register(this);
        interactor.setListener(new BinderInteractor.BinderInteractorListener() {
            @Override
            public void onBinderUpdated() {
                // Changes before the first page are ignored, because showFirstPage builds the
                // shown map from scratch. With autoRefresh off, the view pulls changes itself
                // through refreshFeeds.
                if (ready && autoRefresh) {
                    sync();
                }
            }
        });
        interactor.loadBinder(binder, new ResultCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                loading = false;
                // If the view detached during the load, no page is built and ready stays false.
                if (view != null) {
                    showFirstPage();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                loading = false;
                if (view != null) {
                    view.onBinderError(errorCode, binder);
                }
            }
        });
    }

    private void showFirstPage() {
        List<Feed> all = feeds();
        // Starts at the last PAGE_SIZE feeds and widens back to a target feed that is older. E.g.
        // with 50 feeds and the target at index 10, from starts at 30 and becomes 10, so 40 feeds
        // show.
        int from = Math.max(0, all.size() - PAGE_SIZE);
        for (int i = 0; i < all.size(); i++) {
            if (targetSequence > 0 && all.get(i).getFeedSequence() == targetSequence) {
                from = Math.min(from, i);
                view.setPendingFeed(all.get(i));
            }
        }
        List<Feed> page = new ArrayList<>(all.subList(from, all.size()));
        // The map is rebuilt from this page, so feeds added earlier by loadMore count as unshown
        // again.
        shown.clear();
        oldestShown = page.isEmpty() ? Long.MAX_VALUE : page.get(0).getFeedSequence();
        for (Feed feed : page) {
            shown.put(feed.getId(), version(feed));
        }
        // Typing times are seeded, so sync only reports typing newer than what is stored now.
        for (Actor member : binderObject().getMembers(false)) {
            typing.put(member.getId(), member.getTypingTime());
        }
        // The binder update, the header and the pending banners are set up only for the first
        // page, not when loadFeeds rebuilds it.
        boolean first = !ready;
        ready = true;
        view.setListItems(page);
        view.updateToolbar(false, binder.isReadOnly());
        if (first) {
            view.onBinderUpdated(binderObject(), false);
            view.setupChatHeader(binderObject());
            showPending();
        }
        markRead();
    }

    /** The members invited who have not joined yet. */
    private List<Actor> pendingMembers() {
        List<Actor> pending = new ArrayList<>();
        for (Actor member : binderObject().getMembers(false)) {
            if (member.isPending()) {
                pending.add(member);
            }
        }
        return pending;
    }

    private void showPending() {
        view.updateUserRelationPending(!pendingMembers().isEmpty());
        showBanners();
    }

    /**
     * The banners: the invited members who have not joined yet, the transactions with a step still to take, the
     * signature files waiting for the user to sign.
     */
    private void showBanners() {
        view.updatePendingInvites(pendingMembers().size());
        // A transaction counts when it has a current step; a signature file counts when
        // isWaitingForMe is true.
        int active = 0;
        for (String id : binderObject().getChildIds("transactions")) {
            active += BinderTransaction.create(binderId(), id).getCurrentStep() != null ? 1 : 0;
        }
        view.showActiveTransactions(active);
        int waiting = 0;
        for (String id : binderObject().getChildIds("signature_files")) {
            SignatureFile file = new SignatureFile();
            file.setObjectId(binderId());
            file.setItemId(id);
            waiting += file.isWaitingForMe() ? 1 : 0;
        }
        view.showPendingDocuments(waiting);
    }

    /** The binder's feeds, oldest first. */
    private List<Feed> feeds() {
        final List<Feed> feeds = new ArrayList<>();
        // Each call reads the whole list and sorts it, so sync, markRead and loadMoreFeeds each
        // scan every feed.
        for (DataNode node : BaseEntity.list(client, binderId(), null, "feeds")) {
            feeds.add(Feed.create(node.getString("id"), binderId()));
        }
        Collections.sort(feeds, (a, b) -> Long.compare(a.getFeedSequence(), b.getFeedSequence()));
        // Kept as a side effect for hasOlderFeeds. Long.MAX_VALUE on an empty binder makes it
        // report no older feeds.
        firstSequence = feeds.isEmpty() ? Long.MAX_VALUE : feeds.get(0).getFeedSequence();
        return feeds;
    }

    /** What changes when the feed or its message is edited, or its flow renamed. */
    private static String version(Feed feed) {
        // E.g. timestamp 1000, a message updated at 1200 and a flow named Plan give
        // "1000:1200:Plan"; a feed with neither gives "1000:0". Any difference from the stored
        // string makes sync treat the feed as changed.
        Post post = feed.getBoardComment();
        return feed.getTimestamp() + ":" + (post == null ? 0 : post.getUpdatedTime())
                + (feed.getFlow() == null ? "" : ":" + feed.getFlow().getName());
    }

    /** Tells the view what changed since it was last told. */
    private void sync() {
        List<Feed> own = new ArrayList<>(), others = new ArrayList<>(), changed = new ArrayList<>();
        Map<String, Feed> now = new HashMap<>();
        for (Feed feed : feeds()) {
            now.put(feed.getId(), feed);
            String seen = shown.get(feed.getId());
            // A feed not yet shown is new when it is newer than the oldest shown feed, or when
            // nothing is shown at all. Unshown feeds older than oldestShown are left for loadMore.
            // Since && binds tighter than ||, both tests require seen == null.
            if (seen == null && feed.getFeedSequence() > oldestShown || seen == null && shown.isEmpty()) {
                (feed.isActorMyself() ? own : others).add(feed);
            } else if (seen != null && !seen.equals(version(feed))) {
                changed.add(feed);
            }
        }
        List<Feed> removed = new ArrayList<>();
        // Iterates over a copy because entries are removed from shown inside the loop. Removed
        // feeds are rebuilt from their id alone.
        for (String id : new ArrayList<>(shown.keySet())) {
            if (!now.containsKey(id)) {
                removed.add(Feed.create(id, binderId()));
                shown.remove(id);
            }
        }
        // The map and oldestShown are updated before the view check, so changes synced while no
        // view is attached are never sent to a later view.
        for (List<Feed> list : java.util.Arrays.asList(own, others, changed)) {
            for (Feed feed : list) {
                shown.put(feed.getId(), version(feed));
                oldestShown = Math.min(oldestShown, feed.getFeedSequence());
            }
        }
        // OR-ed in, so changes from several syncs add up until hasUpdates clears the flag.
        updated |= !own.isEmpty() || !others.isEmpty() || !changed.isEmpty() || !removed.isEmpty();
        if (view == null) {
            return;
        }
        // The view gets removals, then edits, then the user's own new feeds, then others' new
        // feeds, in that order.
        if (!removed.isEmpty()) {
            view.onFeedsRemoved(removed);
        }
        if (!changed.isEmpty()) {
            view.updateItems(changed);
        }
        if (!own.isEmpty()) {
            view.onFeedsUpdated(own, true);
        }
        if (!others.isEmpty()) {
            // Others' new feeds raise the unread banner with their count only when the list is not
            // scrolled to its end.
            if (!view.isScrolledToEnd()) {
                view.setUnreadBanner(true, others.size());
            }
            view.onFeedsLoaded(others, false, true);
            view.onFeedsUpdated(others, false);
        }
        for (Actor member : binderObject().getMembers(false)) {
            long time = member.getTypingTime();
            Long seen = typing.put(member.getId(), time);
            // Typing is posted only for a member whose typing time rose since last seen; a member
            // seen for the first time is only recorded.
            if (seen != null && time > seen) {
                view.postCallFeedMessage(member, time);
            }
        }
        view.onBinderUpdated(binderObject(), true);
        showBanners();
        markRead();
    }

    /** A file uploading into the binder: its row shows, follows the upload's progress and goes once it ended. */
    @Subscribe
    public void onEvent(BinderEvent event) {
        // Only UPLOAD_PROGRESS events carry a Feed row; every other event returns here.
        Feed row = event.getType() == BinderEvent.UPLOAD_PROGRESS ? (Feed) event.getData() : null;
        // Rows uploading into other binders are ignored.
        if (row == null || view == null || !binderId().equals(row.getBinderId())) {
            return;
        }
        List<Feed> rows = Collections.singletonList(row);
        // A progress type other than 10 removes the row. With type 10, 0 percent adds the row as
        // new and any later percentage updates it.
        if (row.getProgressType() != 10) {
            view.onFeedsRemoved(rows);
        } else if (row.getProgressPercent() == 0) {
            view.onFeedsUpdated(rows, true);
        } else {
            view.updateItems(rows);
        }
    }

    /** While the chat is on screen, the feeds shown count as read. */
    private void markRead() {
        // Nothing is marked read while the chat is off screen or before any feed is shown.
        List<Feed> all = active && !shown.isEmpty() ? feeds() : Collections.<Feed>emptyList();
        if (all.isEmpty()) {
            return;
        }
        // The newest stored sequence is sent only when it exceeds getChatInfo(); e.g. with last 57
        // and 50 stored, READ_FEEDS carries 57.
        long last = all.get(all.size() - 1).getFeedSequence();
        if (last > binder.getChatInfo()) {
            JSONObject args = new JSONObject();
            Request.put(args, "sequence", last);
            send("READ_FEEDS", null, args, null);
        }
    }

    private String binderId() {
        return binder.getBinderId();
    }

    private BinderObject binderObject() {
        // A new BinderObject on each call, holding only the binder's id.
        BinderObject object = new BinderObject();
        object.setObjectId(binderId());
        return object;
    }

    /** Sends a request on the binder (or on its item); a failure is shown and can be retried. */
    private void send(String name, String itemId, JSONObject args, final Runnable done) {
        final Request req = new Request(name);
        req.setObjectId(binderId());
        req.setItemId(itemId);
        // Copies every argument key onto the request.
        for (java.util.Iterator<String> keys = args.keys(); keys.hasNext(); ) {
            String key = keys.next();
            req.addArgument(key, args.opt(key));
        }
        // On success the optional done runs. On failure with a view attached, the identical call
        // is saved as retry and the error code is shown. With no view, the failure is dropped.
        client.sendRequest(req, (NetworkDefs.ResponseHandler) (response, id) -> {
            if (response.isSuccess()) {
                if (done != null) {
                    done.run();
                }
            } else if (view != null) {
                retry = () -> send(name, itemId, args, done);
                view.showNetworkError(response.getErrorCode());
            }
        });
    }

    /** Creates a feed with its items: each item is created and named by the feed's property of that key. */
    private void createFeed(int type, String key, JSONObject item, Feed about) {
        // E.g. sendMessage builds props {type: 260} and items {board_comment: {text, mentions,
        // rich_text}}. A reply also puts the replied feed's id under reply_to.
        JSONObject props = new JSONObject();
        Request.put(props, "type", type);
        if (about != null) {
            Request.put(props, "reply_to", about.getId());
        }
        JSONObject args = new JSONObject();
        Request.put(args, "props", props);
        Request.put(args, "items", Request.put(new JSONObject(), key, item));
        send("CREATE_FEED", null, args, null);
    }

    private static JSONObject text(String text, List<String> mentions) {
        JSONObject post = new JSONObject();
        Request.put(post, "text", text);
        // A null mentions list becomes an empty JSON array, so the field is always present.
        Request.put(post, "mentions", new JSONArray(mentions == null ? new ArrayList<String>() : mentions));
        return post;
    }

    /** Changes an item of the binder ("" the binder itself). */
    private void update(String itemId, JSONObject props) {
        JSONObject args = new JSONObject();
        Request.put(args, "props", props);
        send("UPDATE_OBJECT", itemId, args, null);
    }

    private void delete(BaseEntity item) {
        // A null item, meaning a feed without that part, sends nothing.
        if (item != null) {
            send("DELETE_OBJECT", item.getId(), new JSONObject(), null);
        }
    }

    /** The feed a dialog names by its ids, read from the store. */
    private Feed stored(Feed feed) {
        // Rebuilt from the id, so the feed's parts reflect the latest stored data rather than the
        // object the dialog held.
        return Feed.create(feed.getId(), binderId());
    }

    private void updatePost(Post post, String text, List<String> mentions) {
        JSONObject props = text(text, mentions);
        // Edits are flagged as modified; when the feed has no such post, nothing is sent.
        Request.put(props, "is_modified", true);
        if (post != null) {
            update(post.getId(), props);
        }
    }

    @Override
    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    @Override
    public void detach() {
        view = null;
    }

    @Override
    public void cleanup() {
        // Must pair with setView's register, or the bus keeps delivering events to this presenter.
        BinderEventBus.getInstance().unregister(this);
        interactor.cleanup();
        // With ready false, the listener stops syncing, and the next first page sets up the header
        // again.
        ready = false;
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
        // Becoming active marks the shown feeds read at once.
        markRead();
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public Binder3 getUserBinder() {
        return binder;
    }

    @Override
    public void setTargetSequence(String type, long sequence) {
        targetSequence = sequence;
    }

    @Override
    public boolean isMember() {
        // Checks whether the signed-in user's id is among the binder's member ids.
        List<String> members = new ArrayList<>();
        for (Actor member : binderObject().getMembers()) {
            members.add(member.getId());
        }
        return members.contains(client.getUserId());
    }

    @Override
    public boolean isDirectConversation() {
        return binderObject().isPrivateChat();
    }

    @Override
    public boolean hasOlderFeeds() {
        // E.g. with first sequence 5 and oldest shown 30, this returns true; once loadMore reaches
        // 5 the two are equal and it returns false. firstSequence is only as current as the last
        // feeds() call.
        return firstSequence < oldestShown;
    }

    @Override
    public String getDescription() {
        return binderObject().getDescription();
    }

    @Override
    public boolean isReversed() {
        return false;
    }

    /** Two-factor checks apply: the host's check runs before the add panel opens, when the host has one. */
    @Override
    public boolean isTwoFactorDisabled() {
        return false;
    }

    @Override
    public boolean isAddFileAllowed() {
        return !binder.isReadOnly();
    }

    @Override
    public boolean canShowUnreadIndicator() {
        return true;
    }

    @Override
    public boolean hasUpdates() {
        // Reading clears the flag, so a second call returns false until sync sees another change.
        boolean had = updated;
        updated = false;
        return had;
    }

    @Override
    public void loadMore(boolean older) {
        loadMoreFeeds(older, PAGE_SIZE, false);
    }

    @Override
    public void loadMoreFeeds(boolean older, int count, boolean animate) {
        // Collects every stored feed older than oldestShown; older is not consulted, so paging
        // always goes backward.
        List<Feed> page = new ArrayList<>();
        for (Feed feed : feeds()) {
            if (feed.getFeedSequence() < oldestShown) {
                page.add(feed);
            }
        }
        // Keeps the newest count of those, at least one; e.g. with 45 older feeds and count 20,
        // indexes 25 to 44 are kept.
        page = new ArrayList<>(page.subList(Math.max(0, page.size() - Math.max(count, 1)), page.size()));
        for (Feed feed : page) {
            shown.put(feed.getId(), version(feed));
        }
        if (!page.isEmpty()) {
            // Index 0 is the oldest, because feeds() sorts in ascending order.
            oldestShown = page.get(0).getFeedSequence();
        }
        if (view != null) {
            view.onFeedsLoaded(page, true, animate);
        }
    }

    @Override
    public void loadFeeds(String type, Long sequence) {
        // A null sequence clears the target, so the newest page shows. Before the first page, the
        // target is only stored for showFirstPage to use.
        targetSequence = sequence == null ? 0 : sequence;
        if (view != null && ready) {
            showFirstPage();
        }
    }

    @Override
    public void refreshFeeds() {
        // Runs regardless of autoRefresh. Before any page is shown, shown is empty, so every
        // stored feed would be reported as new.
        sync();
    }

    @Override
    public void clearNewFeedCount() {
        markRead();
    }

    @Override
    public void setViewingHistory(boolean viewingHistory) {
        if (!viewingHistory) {
            markRead();
        }
    }

    @Override
    public void retry() {
        if (retry != null) {
            // Cleared before running, so a new failure can store itself again.
            Runnable again = retry;
            retry = null;
            again.run();
        }
    }

    @Override
    public void retryLoad(Binder3 binder) {
        // Stops the old interactor and reruns the whole setView load with the current view.
        interactor.cleanup();
        setView(view);
    }

    @Override
    public void sendText(String text, List<String> mentions) {
        createTodo(null, text, mentions);
    }

    @Override
    public void sendMessage(String text, String richText, long silentUntil, Feed replyTo, List<String> mentions) {
        // The message goes out as a board_comment item of a type 260 feed; replyTo, when set,
        // becomes reply_to.
        JSONObject post = text(text, mentions);
        Request.put(post, "rich_text", richText);
        createFeed(260, "board_comment", post, replyTo);
    }

    @Override
    public void sendComment(Feed feed, String text, List<String> mentions) {
        updatePost(stored(feed).getBoardComment(), text, mentions);
    }

    @Override
    public void sendTodoComment(Feed feed, String text, List<String> mentions) {
        updatePost(stored(feed).getTodoComment(), text, mentions);
    }

    @Override
    public void sendReply(Feed feed, String text, List<String> mentions) {
        updatePost(MessageChecks.getCommentSource(stored(feed)), text, mentions);
    }

    @Override
    public void createTodo(Feed feed, String name, List<String> mentions) {
        JSONObject todo = new JSONObject();
        Request.put(todo, "name", name);
        Request.put(todo, "list", "todos");
        Request.put(todo, "parent", "");
        Request.put(todo, "assignees", new JSONArray(mentions == null ? new ArrayList<String>() : mentions));
        createFeed(600, "todo", todo, feed);
    }

    /** Each message is sent by a request of its own: there is no sending state to keep. */
    @Override
    public void setSending(boolean sending) {
    }

    @Override
    public void onTypingActivity() {
        // Each call sends its own TYPING request; nothing here limits how often.
        send("TYPING", null, new JSONObject(), null);
    }

    @Override
    public void onMentionTriggered() {
        if (view != null) {
            view.updateMentionList(binderObject().getMembers(false));
        }
    }

    @Override
    public void prepareRecording(String path) {
        // The voice feed is built locally and sent nowhere. The path is not kept, so uploadAudio
        // must be given it again.
        Feed feed = new Feed(true);
        feed.setType(260);
        if (view != null) {
            view.onStartRecording(feed);
        }
    }

    /** Uploads the file's content; then gets the name the server stores it under. */
    private void upload(String path, final java.util.function.Consumer<String> then) {
        // then runs only after a successful upload; an error is shown if a view is attached.
        new ChatContentCreatorImpl().uploadResource(path, new ResultCallback<String>() {
            @Override
            public void onCompleted(String resource) {
                then.accept(resource);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (view != null) {
                    view.showNetworkError(errorCode);
                }
            }
        });
    }

    /** Uploads the clip, then posts it as a voice message. */
    @Override
    public void uploadAudio(Feed feed, String path, long durationMs, final String name) {
        // The stored resource name becomes the media_path of a new message whose text is the
        // clip's name.
        upload(path, resource -> {
            JSONObject post = text(name, null);
            Request.put(post, "has_media", true);
            Request.put(post, "media_duration", durationMs);
            Request.put(post, "media_path", resource);
            createFeed(260, "board_comment", post, null);
        });
    }

    /** The recording is the recorder's; the presenter only posts the clip (uploadAudio). */
    @Override
    public void setRecording(boolean recording) {
    }

    @Override
    public void deleteFeed(Feed feed, boolean force) {
        // Deletes the whole feed by its id.
        delete(feed);
    }

    @Override
    public void deletePages(Feed feed) {
        // Each of these deletes reads the feed's part from the store and deletes that item. When
        // the part is missing, nothing is sent.
        delete(stored(feed).getFile());
    }

    @Override
    public void deleteFlowAttachment(Feed feed) {
        delete(stored(feed).getFlowReference());
    }

    @Override
    public void deleteTodoAttachment(Feed feed) {
        delete(stored(feed).getTodoReference());
    }

    @Override
    public void deleteChatReply(Feed feed) {
        delete(feed);
    }

    @Override
    public void deletePageComment(Feed feed) {
        delete(stored(feed).getPageComment());
    }

    @Override
    public void deleteTodoReply(Feed feed) {
        delete(stored(feed).getTodoComment());
    }

    @Override
    public void deletePureTodo(Feed feed) {
        delete(stored(feed).getTodo());
    }

    @Override
    public void cancelUploading(Feed feed) {
        // The upload is cancelled by the row's id, the same id the progress rows carry.
        ChatContentCreatorImpl.cancel(feed.getId());
    }

    @Override
    public void deleteSignFile(Feed feed) {
        delete(stored(feed).getFeedSignatureFile());
    }

    /** Calling back: the binder screen's presenter calls the member (START_CALL with the member). */
    @Override
    public void dialMissedCall(Actor actor) {
        BinderEventBus.getInstance().post(new BinderEvent(actor, BinderEvent.START_CALL));
    }

    @Override
    public void setFavorite(Feed feed, boolean favorite) {
        // Only the favorite flag is sent, on the feed's own id.
        JSONObject props = new JSONObject();
        Request.put(props, "is_favorite", favorite);
        update(feed.getId(), props);
    }

    @Override
    public void updateFlow(BinderFlow flow, boolean completed) {
        JSONObject props = new JSONObject();
        Request.put(props, "is_completed", completed);
        // Only the completed flag is sent, on the flow's id.
        update(flow.getId(), props);
    }

    /** A meet's row joins the meet by its link, or opens it when it is the running one. */
    @Override
    public void openMeet(Feed feed, UserBinder meet, long recordingSequence) {
        // A null meet does nothing; otherwise the meet's link is opened.
        if (meet != null) {
            MeetLauncher.openMeetUrl(MeetManager.getMeetLink(meet.getMeetId()));
        }
    }

    @Override
    public void openFile(BinderFile file, Attachment page) {
        if (file != null) {
            // Opens the page when one is given, otherwise the whole file, from the current
            // activity.
            ChatNavigator.openInBinder(AppResources.getCurrentActivity(), binder, page != null ? page : file);
        }
    }

    @Override
    public void openResource(Feed feed, FeedResource resource) {
        if (resource != null) {
            ChatNavigator.openInBinder(AppResources.getCurrentActivity(), binder, resource);
        }
    }

    @Override
    public void openInBinder(Binder3 target) {
        // Opens the target's chat through ChatLauncher rather than through this presenter.
        ChatLauncher.openChat(target.getBinderId(), 0, null);
    }

    /** The server tells the binder's address. */
    @Override
    public void showEmailToBinder() {
        Request req = new Request("READ_BINDER_EMAIL");
        req.setObjectId(binderId());
        // Failures, and answers after the view detached, are ignored; unlike send, nothing is
        // stored for retry.
        client.sendRequest(req, (NetworkDefs.ResponseHandler) (response, id) -> {
            if (view != null && response.isSuccess()) {
                view.onBinderEmail(response.getData().getString("email"));
            }
        });
    }

    /** No bot serves this app's binders: there is no bot account to link. */
    @Override
    public void linkBotAccount(Feed feed) {
    }

    @Override
    public void sendBotPostback(Feed feed, String text, String payload, String extra, String userId) {
        // Only the text is posted, as a reply to the feed.
        sendMessage(text, null, 0L, feed, null);
    }

    @Override
    public boolean handleAction(String message, String objectId, String itemId) {
        return false;
    }

    /** The chat plays no timed media of its own (voice clips play through FlowHost from their start). */
    @Override
    public void seekToTime(long millis) {
    }

    private List<BinderFile> toCopy = new ArrayList<>();

    @Override
    public void setResourcesToCopy(List<BinderFile> files) {
        // Copies the list, so later changes to the caller's list do not change what copyResources
        // sends.
        toCopy = new ArrayList<>(files);
    }

    /** The files set to copy go to the binder picked; the view is told. */
    @Override
    public void copyResources(final Binder3 target) {
        final SubFileSubscriber files = new SubFileSubscriberImpl();
        // A subscriber on this binder does the copy and is cleaned up on either outcome.
        files.subscribe(binderObject(), null, null);
        files.copyFiles(toCopy, target.getBinderId(), null, null, false, false, new ResultCallback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> copies) {
                files.cleanup();
                if (view != null) {
                    view.onResourceCopied(target, false);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                files.cleanup();
                if (view != null) {
                    view.onCopyFailed();
                }
            }
        });
    }

    @Override
    public boolean shouldSelectBinder() {
        return true;
    }

    /** The binder picker forwards what it is handed; the todo is not kept here. */
    @Override
    public void setForwardSession(ChatSession todo) {
    }

    /** The file picked on the device is added to the binder's files, and so to the chat. */
    @Override
    public void handleFileResult(final String path, FeedResource file) {
        // The new file reaches the chat through the subscription, so success needs no action here.
        ChatContentCreatorImpl creator = new ChatContentCreatorImpl();
        creator.init(binderObject());
        // the device file's copy keeps its name (MediaCopier)
        creator.createFile(null, path, new File(path).getName(), false, null,
                new ResultCallback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile made) {
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // A cancelled upload shows no error.
                        if (view != null && errorCode != ChatContentCreatorImpl.CANCELLED) {
                            view.showNetworkError(errorCode);
                        }
                    }
                });
    }

    /** The file picker hands one device file (handleFileResult), never pages. */
    @Override
    public void handleFilesResult(String messageId, List<Attachment> files, boolean isLink) {
    }

    @Override
    public boolean handleShareError(int errorCode, String message) {
        return false;
    }

    @Override
    public boolean notifyInviteCallback() {
        return false;
    }

    /** Invites the pending members again. */
    @Override
    public void resendInvitation(View v) {
        // Sends one request per pending member, by email. Each success shows its own toast, so
        // three members can give three toasts.
        for (Actor member : pendingMembers()) {
            JSONObject args = new JSONObject();
            Request.put(args, "email", member.getEmail());
            send("RESEND_INVITATION_EMAIL", null, args,
                    () -> ActivityNav.showToast(v.getContext(), R.string.FR_Tip_invite_sent));
        }
    }

    @Override
    public boolean onMemberClicked(Actor member) {
        return false;
    }

    @Override
    public void updateDescription(String description) {
        JSONObject props = new JSONObject();
        Request.put(props, "description", description);
        // An empty item id targets the binder itself.
        update("", props);
    }

    /** The comments on a page. */
    @Override
    public Collection<?> getItems(Attachment page) {
        // Lists the comment nodes stored under the page's item id.
        return BaseEntity.list(client, binderId(), page.getId(), "comments");
    }
}
