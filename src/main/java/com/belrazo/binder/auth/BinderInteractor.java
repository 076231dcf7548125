package com.belrazo.binder.auth;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BaseEntity;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.ChatUser;
import com.belrazo.binder.model.entity.FeedResource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.List;
import java.util.Map;

/**
 * One binder on the server: loads and follows it, reads its members and entities, invites members.
 */
public interface BinderInteractor {

    /** A binder's loading state, as the listener is told of it. */
    interface BinderLoadListener {
    }

    /** Told of the binder's loading and changes; each screen takes the calls it needs (the rest do nothing). */
    interface BinderInteractorListener {
        /**
         * BinderInteractorImpl calls this with false on every successful subscribe reply, together
         * with onStateChanged(true) and onBinderReady(false).
         */
        default void onBinderLoaded(boolean isRefresh) {
        }

        /**
         * Called by BinderInteractorImpl when the subscribe reply fails, before the load callback
         * gets the same error.
         */
        default void onBinderLoadFailed(int errorCode, String errorMsg) {
        }

        default void onBinderLoadError(int errorCode, String errorMsg) {
        }

        /**
         * Called on each subscription event while the binder is still in the store, with
         * onBinderInfoUpdated and onStateChanged(true).
         */
        default void onBinderUpdated() {
        }

        default void onBinderInfoUpdated() {
        }

        default void onBinderThumbnailUpdated() {
        }

        default void onBinderUpToDate() {
        }

        default void onBinderUpToDateFailed(int errorCode, String errorMsg) {
        }

        default void onBinderClosed() {
        }

        default void onBinderLoadStateChanged(BinderLoadListener listener) {
        }

        default void onMemberStatusChanged(Actor actor, long timestamp) {
        }

        default void onBinderMembersCreated(List<Actor> members) {
        }

        default void onBinderMembersUpdated(List<Actor> members) {
        }

        default void onBinderMembersDeleted(List<Actor> members) {
        }

        // Under the names the meet screens use: loaded or changed (onStateChanged), gone, members changed.

        default void onStateChanged(boolean refreshSuccess) {
        }

        /**
         * Called with onBinderUnavailable when an event finds the binder gone from the store.
         */
        default void onBinderDeleted() {
        }

        default void onStarted() {
        }

        default void onFinished() {
        }

        default void onLoadError(int errorCode, String errorMessage) {
        }

        default void onRefreshError(int errorCode, String errorMessage) {
        }

        default void onSaveError(int errorCode, String errorMessage) {
        }

        default void onLoadListener(BinderLoadListener loadListener) {
        }

        default void onMemberProgress(Actor member, long progress) {
        }

        default void onRecordingStarted() {
        }

        default void onRecordingStopped() {
        }

        default void onMembersAdded(List<Actor> members) {
        }

        default void onMembersRemoved(List<Actor> members) {
        }

        default void onMembersUpdated(List<Actor> members) {
        }

        /** The binder is gone, or the user is no longer one of its members. */
        default void onBinderUnavailable() {
        }

        // Under the names the meet-flow screen uses: loaded and ready (onBinderReady), errors, members deleted.

        default void onBinderReady(boolean isNew) {
        }

        default void onBinderLoadStarted(BinderLoadListener listener) {
        }

        default void onBinderLoaded() {
        }

        default void onBinderInvalid() {
        }

        default void onError(int errorCode, String errorMsg) {
        }

        default void onActorProgress(Actor actor, long delta) {
        }

        default void onUpdateError(int errorCode, String errorMsg) {
        }

        default void onDeleteError(int errorCode, String errorMsg) {
        }

        default void onMembersDeleted(List<Actor> members) {
        }

        default void onMembersSynced() {
        }

        default void onSyncStateChanged(SyncState state) {
        }

        // Under the names the signature screens use.

        default void onLoadStateChanged(BinderLoadListener listener) {
        }

        default void onMembersCreated(List<Actor> members) {
        }

        default void onMemberEvent(Actor actor, long time) {
        }

        default void onBinderSubscribeFailed(int errorCode, String errorMsg) {
        }

        // Under the names a meet's load listener uses (MeetBinderLoadListener).

        default void onActorsAdded(List<Actor> actors) {
        }

        default void onActorsUpdated(List<Actor> actors) {
        }

        default void onActorsDeleted(List<Actor> actors) {
        }

        default void onActorChanged(Actor actor, long timestamp) {
        }

        default void onBinderUpdateFailed(int errorCode, String errorMsg) {
        }

        default void onBinderSubscribed() {
        }

        default void onBinderUpdating(boolean error) {
        }

        default void onBinderSynced() {
        }

        default void onBinderReset() {
        }

        default void onBinderError(int errorCode, String errorMsg) {
        }
    }

    /** How far the binder's copy in the store is from the server's. */
    enum SyncState {
    }

    /**
     * Holds one listener at a time. Setting one replaces the one before, and cleanup clears it.
     */
    void setListener(BinderInteractorListener listener);

    /**
     * Not additive: it only calls setListener, so any listener set before is replaced.
     */
    default void addListener(BinderInteractorListener listener) {
        setListener(listener);
    }

    /** Loads the binder and follows its changes until cleanup. */
    void loadBinder(UserBinder binder, ResultCallback<Void> callback);

    /**
     * Returns the binder that loadBinder or one of the init calls set, and null before either.
     */
    UserBinder getUserBinder();

    /**
     * BinderInteractorImpl answers from the store at once, with no request.
     */
    void fetchMembers(ResultCallback<List<Actor>> callback);

    /**
     * Another name for fetchMembers.
     */
    default void loadMembers(ResultCallback<List<Actor>> callback) {
        fetchMembers(callback);
    }

    /** Takes the member out of the binder (a meet's host takes out its invitees). */
    void removeMember(Actor member, ResultCallback<Void> callback);

    /** The binder is a meet recorded from its start. */
    boolean isRecordingEnabled();

    /**
     * Another name for isRecordingEnabled.
     */
    default boolean isAutoRecordEnabled() {
        return isRecordingEnabled();
    }

    /** Sets properties of the binder itself on the server. */
    void updateProperties(Map<String, String> properties, ResultCallback<Void> callback);

    /** The binder is a meet going on now: its members may join it. */
    boolean isJoinable();

    /** The flow of the binder's meet (see UserBinder.getBinderFlow). */
    BinderFlow getBinderFlow();

    /** The meet's resources (its recordings): the items listed under "resources" of the binder. */
    List<FeedResource> getResources();

    /** Where the resource opens: its url (the listener fails it when it has none). */
    void openMember(FeedResource resource, MeetListener listener);

    /** Saves the resource as a link file into the binder given, in the folder (null: at the top). */
    void updateResource(FeedResource resource, Binder3 binder, BinderEntity folder, ResultCallback<Void> callback);

    /**
     * Emails, unique ids and user ids go together in one request, all with the same role.
     */
    void inviteMembers(InviteesVO invitees, int role, String teamId, boolean notify, ResultCallback<Void> callback);

    /** The binder owner's capabilities, e.g. "has_board_owner_delegate". */
    void fetchOwnerCap(ResultCallback<Map<String, Object>> callback);

    /** The members as the chat offers them for @mentions. */
    void loadUsers(ResultCallback<List<ChatUser>> callback);

    /**
     * The binder's transactions, in the order they are listed under "transactions".
     */
    void loadTransactions(ResultCallback<List<BinderTransaction>> callback);

    /** The flow about the transaction. */
    void getTransactionFlow(BinderTransaction transaction, ResultCallback<BinderFlow> callback);

    /** The binder's item with this sequence number, as a "feed", "flow", "todo" or "page". */
    void fetchEntityBySequence(String type, long sequence, ResultCallback<BaseEntity> callback);

    // Signature files: items of the binder listed under "signature_files", with their signees and pages.

    /** Acts on this binder; subscribe then follows it. */
    void initWithUserBinder(UserBinder binder, Object listener);

    /**
     * Like initWithUserBinder, with a binder that carries only its id.
     */
    void initWithBinderId(String binderId, Object listener);

    /** Follows the binder given to init, as loadBinder does. */
    void subscribe(Object listener);

    /** A signature file, under the name given, of the pages of the binder's file; in progress from its first signee. */
    void createSignatureFile(BinderFile file, UserBinder binder, String name, ResultCallback<SignatureFile> callback);

    /** The current signee signs: the file goes on to its next signee, or is completed. */
    void submitSignature(SignatureFile file, ResultCallback<Void> callback);

    /** The current signee declines signing, with a reason. */
    void declineSignatureFile(SignatureFile file, String reason, ResultCallback<Void> callback);

    /**
     * The signature file is deleted like any other item of its binder.
     */
    void deleteSignatureFile(SignatureFile file, ResultCallback<Void> callback);

    /**
     * Ends the subscription, if one is active, and drops the listener, so later replies reach no
     * listener.
     */
    void cleanup();
}
