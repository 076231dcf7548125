/*
 * Subscribes to one binder with SUBSCRIBE_BOARD and answers questions about it, several of them
 * from the SDK's store. loadBinder (or subscribe, after an init) records the binder and registers
 * a handler under a fresh id. The handler turns the reply and later pushed events into listener
 * calls, and cleanup unsubscribes that id and drops the listener. Reads build an entity around the
 * binder's id. Changes such as invites, removals, property updates and signature-file actions go
 * out as requests whose replies reach the caller's callback, through ItemManagerImpl helpers or
 * the static send and mapped. Methods that read or change the binder need it set first.
 */
package com.belrazo.binder.auth;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.Attachment;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.ChatUser;
import com.belrazo.binder.model.entity.ChatSession;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedResource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.NetworkDefs;
import com.belrazo.isdk.protocol.Request;
import com.belrazo.isdk.protocol.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Follows a binder through a SUBSCRIBE_BOARD subscription (the server then keeps the store current and reports
 * each change); members and entities are read from the store, invitations sent as INVITE_MEMBERS.
 */
public class BinderInteractorImpl implements BinderInteractor {
    /**
     * Taken from BinderClient once per instance; every request and store read of the instance goes
     * through it, while the static send fetches the SDK itself.
     */
    private final NetworkDefs client = BinderClient.getSdk();
    private BinderInteractorListener listener;
    private UserBinder binder;
    /**
     * Request id of the running SUBSCRIBE_BOARD and also the key its handler is registered under;
     * null before loadBinder and after cleanup, which is how cleanup knows whether there is
     * anything to unsubscribe.
     */
    private String subscription;

    @Override
    public void setListener(BinderInteractorListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadBinder(UserBinder binder, final ResultCallback<Void> callback) {
        this.binder = binder;
        // A fresh random id per load, so each subscription's reply and events reach the handler
        // registered for it.
        subscription = UUID.randomUUID().toString();
        // Registered before the request is posted, so the reply carrying the same request id
        // already finds its handler.
        client.registerHandler(subscription, new NetworkDefs.SubscriptionHandler() {
            @Override
            public void onResponse(Response response, String requestId) {
                BinderInteractorListener l = listener; // a listener may clean the interactor up when told
                // Success means the subscription took: the listener hears loaded, state changed
                // and ready in that order, then the caller's callback, which may be null because
                // subscribe passes null.
                if (response.isSuccess()) {
                    if (l != null) {
                        l.onBinderLoaded(false);
                        l.onStateChanged(true);
                        l.onBinderReady(false);
                    }
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (listener != null) {
                        listener.onBinderLoadFailed(response.getErrorCode(), response.getErrorMessage());
                    }
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorMessage());
                    }
                }
            }

            @Override
            public void onEvent(Response event, String requestId) {
                BinderInteractorListener l = listener;
                // An event after which the store no longer lists the binder's id among its objects
                // means the binder is gone; any other event is taken as a change to it.
                if (l != null && !client.getStore().getObjectIds().contains(binder.getBinderId())) {
                    l.onBinderDeleted();
                    l.onBinderUnavailable();
                } else if (l != null) {
                    l.onBinderUpdated();
                    l.onBinderInfoUpdated(); // its name, e.g., may have changed
                    l.onStateChanged(true);
                }
            }
        });
        Request req = new Request("SUBSCRIBE_BOARD");
        req.setRequestId(subscription);
        req.setObjectId(binder.getBinderId());
        // Subscribe set to true asks the server to keep pushing the binder's changes, which arrive
        // at onEvent under the same request id.
        req.setSubscribe(true);
        client.postRequest(req);
    }

    @Override
    public UserBinder getUserBinder() {
        return binder;
    }

    /**
     * A new entity on each call that carries only the binder's id, so the reads below see the
     * binder as it is at that moment; binder must already be set by loadBinder or an init.
     */
    private BinderObject binderObject() {
        BinderObject object = new BinderObject();
        object.setBinderId(binder.getBinderId());
        return object;
    }

    @Override
    public void fetchMembers(ResultCallback<List<Actor>> callback) {
        // Answered at once on the caller's thread; no request is sent.
        callback.onCompleted(binderObject().getMembers());
    }

    @Override
    public void inviteMembers(InviteesVO invitees, int role, String teamId, boolean notify,
                              final ResultCallback<Void> callback) {
        Request req = new Request("INVITE_MEMBERS");
        req.setObjectId(binder.getBinderId());
        // Each invitee list becomes a JSON array, so an empty list is sent as an empty array
        // rather than left out.
        req.addArgument("emails", new JSONArray(invitees.getEmails()));
        req.addArgument("unique_ids", new JSONArray(invitees.getUniqueIds()));
        req.addArgument("user_ids", new JSONArray(invitees.getUserIds()));
        req.addArgument("role", role);
        req.addArgument("team_id", teamId);
        req.addArgument("notify", notify);
        client.sendRequest(req, ItemManagerImpl.replyTo(callback));
    }

    @Override
    public void removeMember(Actor member, final ResultCallback<Void> callback) {
        Request req = new Request("REMOVE_MEMBER");
        req.setObjectId(binder.getBinderId());
        // The member is addressed as an item of the binder by its own id.
        req.setItemId(member.getId());
        client.sendRequest(req, ItemManagerImpl.replyTo(callback));
    }

    @Override
    public void updateProperties(Map<String, String> properties, ResultCallback<Void> callback) {
        Request req = new Request("UPDATE_OBJECT");
        req.setObjectId(binder.getBinderId());
        // All properties go in one UPDATE_OBJECT under props, as a JSON object of string values.
        req.addArgument("props", new JSONObject(properties));
        client.sendRequest(req, ItemManagerImpl.replyTo(callback));
    }

    @Override
    public boolean isRecordingEnabled() {
        return binderObject().isAutoRecord();
    }

    @Override
    public boolean isJoinable() {
        return binderObject().isJoinable();
    }

    @Override
    public BinderFlow getBinderFlow() {
        return binderObject().getBinderFlow();
    }

    @Override
    public List<FeedResource> getResources() {
        List<FeedResource> resources = new ArrayList<>();
        // Each child id under resources becomes a FeedResource of this binder; only the binder id
        // and id are set, no url or name.
        for (String id : binderObject().getChildIds("resources")) {
            FeedResource resource = new FeedResource();
            resource.setBinderId(binder.getBinderId());
            resource.setId(id);
            resources.add(resource);
        }
        return resources;
    }

    @Override
    public void openMember(FeedResource resource, MeetListener listener) {
        // Without a url the listener gets 404 naming the resource; otherwise the url goes on with
        // both extra arguments null.
        if (resource.getUrl() == null) {
            listener.onOpenMemberFailed(404, "No url for " + resource.getId());
        } else {
            listener.onUrl(resource.getUrl(), null, null);
        }
    }

    @Override
    public void updateResource(FeedResource resource, Binder3 target, BinderEntity folder,
                               final ResultCallback<Void> callback) {
        BinderObject object = new BinderObject();
        object.setBinderId(target.getBinderId());
        ChatContentCreator creator = new ChatContentCreatorImpl();
        creator.init(object);
        // The resource is saved as a url file, with its url and name, into the given folder of the
        // target binder, not of this binder.
        creator.createUrlFile(folder, resource.getUrl(), resource.getName(), false, ItemManagerImpl.done(callback));
    }

    /** Owners may hand the binder over when their organization allows it. */
    @Override
    public void fetchOwnerCap(ResultCallback<Map<String, Object>> callback) {
        boolean delegate = client.getBooleanProperty(client.getOrgId(), "", "has_board_owner_delegate");
        Map<String, Object> cap = new HashMap<>();
        cap.put("has_board_owner_delegate", delegate);
        // The binder's tags are JSON text in its root properties; when absent, the result has no
        // tags entry at all.
        String json = client.getStore().getStringProperty(binder.getBinderId(), "", "tags");
        if (json != null) {
            Map<String, String> map = new HashMap<>();
            try {
                // Each key is copied with optString, so numbers or booleans become their text,
                // e.g. {"a":1} gives a = "1".
                JSONObject o = new JSONObject(json);
                for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) {
                    String key = it.next();
                    map.put(key, o.optString(key));
                }
            } catch (JSONException e) {
                // no tags
            }
            // Added even when the text does not parse, in that case as an empty map.
            cap.put("tags", map);
        }
        callback.onCompleted(cap);
    }

    @Override
    public void loadUsers(ResultCallback<List<ChatUser>> callback) {
        List<ChatUser> users = new ArrayList<>();
        for (Actor member : binderObject().getMembers()) {
            ChatUser user = new ChatUser();
            user.setBinderId(member.getBinderId());
            user.setId(member.getId());
            users.add(user);
        }
        callback.onCompleted(users);
    }

    @Override
    public void loadTransactions(ResultCallback<List<BinderTransaction>> callback) {
        List<BinderTransaction> transactions = new ArrayList<>();
        for (String id : binderObject().getChildIds("transactions")) {
            // Transactions are built from the binder id and item id alone.
            transactions.add(BinderTransaction.create(binder.getBinderId(), id));
        }
        callback.onCompleted(transactions);
    }

    @Override
    public void getTransactionFlow(BinderTransaction transaction, ResultCallback<BinderFlow> callback) {
        for (String id : binderObject().getChildIds("flows")) {
            BinderFlow flow = new BinderFlow();
            flow.setBinderId(binder.getBinderId());
            flow.setId(id);
            BaseEntity object = flow.getFlowObject();
            // The first flow whose flow object has the transaction's id wins; flows with no flow
            // object are passed over.
            if (object != null && transaction.getId().equals(object.getId())) {
                callback.onCompleted(flow);
                return;
            }
        }
        // Reached only when no flow matched, including when the binder has no flows.
        callback.onError(404, "No flow about " + transaction.getId());
    }

    @Override
    public void fetchEntityBySequence(final String type, long sequence, final ResultCallback<BaseEntity> callback) {
        Request req = new Request("RETRIEVE_BY_SEQUENCE");
        req.setObjectId(binder.getBinderId());
        req.addArgument("sequence", String.valueOf(sequence));
        client.sendRequest(req, (NetworkDefs.ResponseHandler) (response, id) -> {
            if (!response.isSuccess()) {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
                return;
            }
            BaseEntity entity = "feed".equals(type) ? new Feed() : "flow".equals(type) ? new BinderFlow()
                    : "todo".equals(type) ? new ChatSession() : new Attachment();
            entity.setBinderId(binder.getBinderId());
            // Only the reply's item_id is used; the entity gets nothing else from the reply.
            entity.setId(response.getData().getString("item_id"));
            callback.onCompleted(entity);
        });
    }

    // ---------------------------------------------------------------- signature files

    @Override
    public void initWithUserBinder(UserBinder binder, Object listener) {
        // Only the binder is kept; nothing is subscribed until subscribe or loadBinder.
        this.binder = binder;
    }

    @Override
    public void initWithBinderId(String binderId, Object listener) {
        // The id alone is wrapped in a Binder3, which is all the id-based calls here need.
        Binder3 b = new Binder3();
        b.setObjectId(binderId);
        binder = b;
    }

    @Override
    public void subscribe(Object listener) {
        // Needs an init first; with no callback the outcome reaches only the listener.
        loadBinder(binder, null);
    }

    @Override
    public void createSignatureFile(BinderFile file, UserBinder target, String name,
                                    final ResultCallback<SignatureFile> callback) {
        final String binderId = target.getBinderId();
        // The new item lives in the target binder, so the result takes that binder's id and the
        // reply's item_id.
        send("CREATE_SIGNATURE_FILE", binderId, null, mapped(callback, itemId -> {
            SignatureFile created = new SignatureFile();
            created.setObjectId(binderId);
            created.setItemId(itemId);
            return created;
        }), "file", file.getId(), "name", name);
    }

    @Override
    public void submitSignature(SignatureFile file, ResultCallback<Void> callback) {
        // Signature actions address the file's own binder and item, which need not be this
        // interactor's binder.
        send("SIGN_SIGNATURE_FILE", file.getObjectId(), file.getId(), ItemManagerImpl.done(callback));
    }

    @Override
    public void declineSignatureFile(SignatureFile file, String reason, ResultCallback<Void> callback) {
        send("DECLINE_SIGNATURE_FILE", file.getObjectId(), file.getId(), ItemManagerImpl.done(callback),
                "reason", reason);
    }

    @Override
    public void deleteSignatureFile(SignatureFile file, ResultCallback<Void> callback) {
        // Deleting is a plain DELETE_OBJECT on the file's item.
        send("DELETE_OBJECT", file.getObjectId(), file.getId(), ItemManagerImpl.done(callback));
    }

    /**
     * Sends a request on an item of a binder with its arguments (key, value, ...); the callback gets the reply's
     * "item_id" (the id of the item made), or the error.
     */
    public static void send(String name, String binderId, String itemId, final ResultCallback<String> callback,
                            String... args) {
        Request req = new Request(name);
        req.setObjectId(binderId);
        req.setItemId(itemId);
        // Arguments are read in pairs and an odd last one is dropped, e.g. ("a", "1", "b") sends
        // only a = 1.
        for (int i = 0; i + 1 < args.length; i += 2) {
            req.addArgument(args[i], args[i + 1]);
        }
        BinderClient.getSdk().sendRequest(req, (NetworkDefs.ResponseHandler) (response, id) -> {
            if (response.isSuccess()) {
                // A success without data gives the callback null instead of an item id.
                callback.onCompleted(response.getData() == null ? null : response.getData().getString("item_id"));
            } else {
                callback.onError(response.getErrorCode(), response.getErrorMessage());
            }
        });
    }

    /** A callback that hands on what the item id gives, or the error. */
    public static <T> ResultCallback<String> mapped(final ResultCallback<T> callback,
                                                    final java.util.function.Function<String, T> result) {
        return new ResultCallback<String>() {
            @Override
            public void onCompleted(String itemId) {
                // The function runs only on success; errors pass through unchanged.
                callback.onCompleted(result.apply(itemId));
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        };
    }

    @Override
    public void cleanup() {
        // Unsubscribing only while a subscription runs, and nulling it afterwards, lets cleanup be
        // called twice or before any load.
        if (subscription != null) {
            ItemManagerImpl.unsubscribe(client, "UNSUBSCRIBE_BOARD", subscription, binder.getBinderId());
            subscription = null;
        }
        // Once this is null, events still arriving find no listener and are ignored.
        listener = null;
    }
}
