package com.belrazo.binder.auth;

import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BaseEntity;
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

    interface BinderInteractorListener {
        void onBinderLoaded(boolean isRefresh);

        void onBinderLoadFailed(int errorCode, String errorMsg);

        void onBinderLoadError(int errorCode, String errorMsg);

        void onBinderUpdated();

        void onBinderInfoUpdated();

        void onBinderThumbnailUpdated();

        void onBinderUpToDate();

        void onBinderUpToDateFailed(int errorCode, String errorMsg);

        void onBinderClosed();

        void onBinderLoadStateChanged(BinderLoadListener listener);

        void onMemberStatusChanged(Actor actor, long timestamp);

        void onBinderMembersCreated(List<Actor> members);

        void onBinderMembersUpdated(List<Actor> members);

        void onBinderMembersDeleted(List<Actor> members);
    }

    void setListener(BinderInteractorListener listener);

    /** Loads the binder and follows its changes until cleanup. */
    void loadBinder(UserBinder binder, ResultCallback<Void> callback);

    UserBinder getUserBinder();

    void fetchMembers(ResultCallback<List<Actor>> callback);

    void inviteMembers(InviteesVO invitees, int role, String teamId, boolean notify, ResultCallback<Void> callback);

    /** The binder owner's capabilities, e.g. "has_board_owner_delegate". */
    void fetchOwnerCap(ResultCallback<Map<String, Object>> callback);

    /** The binder's item with this sequence number, as a "feed", "flow", "todo" or "page". */
    void fetchEntityBySequence(String type, long sequence, ResultCallback<BaseEntity> callback);

    void cleanup();
}
