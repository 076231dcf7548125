/*
 * Declares the operations on user binders: listing, lookup, creation, update, deletion, membership
 * and invitation. These report their outcome through a ResultCallback instead of a return value. A
 * BinderListener can also be registered to hear about added, updated and removed binders in
 * batches.
 */
package com.belrazo.binder.auth;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;

import java.util.Collection;
import java.util.List;

public interface BinderManager {
    /**
     * Each notification carries a list of UserBinder, so one call can cover several binders with
     * the same kind of change.
     */
    interface BinderListener {
        void onBinderUpdated(List<UserBinder> binders);
        void onBinderAdded(List<UserBinder> binders);
        void onBinderRemoved(List<UserBinder> binders);
    }

    void addListener(BinderListener l);

    /**
     * listBinders and getBinders have identical signatures; both pass the subscription flag and
     * deliver the collection through the callback.
     */
    void listBinders(boolean subscription, ResultCallback<Collection<UserBinder>> callback);

    void getBinder(String binderId, ResultCallback<UserBinder> callback);

    /**
     * The created binder comes back as a UserBinder in the callback. Operations that change an
     * existing binder report only Void.
     */
    void createBinder(String name, String team_id,
                              long compliance_status, boolean accepts_incoming_call,
                              boolean participant_can_edit,
                              ResultCallback<UserBinder> callback);

    void updateBinder(UserBinder binder, ResultCallback<Void> callback);

    void deleteBinder(UserBinder binder, ResultCallback<Void> callback);

    void getBinders(boolean subscription, ResultCallback<Collection<UserBinder>> callback);

    void getBinderById(String binderId, ResultCallback<UserBinder> callback);

    void findBinder(String original_binder_id, ResultCallback<UserBinder> callback);

    void leaveBinder(UserBinder binder, ResultCallback<Void> callback);

    void createBinderWithTitle(String title, String message,
                                          ResultCallback<UserBinder> callback);

    void setBinderLocked(UserBinder binder, boolean lock, ResultCallback<Void> callback);

    void setMemberRole(UserBinder binder, int role, ResultCallback<Void> callback);

    void removeMember(UserBinder binder, ResultCallback<Void> callback);

    /**
     * inviteMember takes the invitees together with a role, team id and two flags. inviteMembers
     * takes only the invitees and returns a list of UserBinder.
     */
    void inviteMember(UserBinder binder, InviteesVO invitees, int role, String teamId, boolean show_share_binder, boolean suggestTeam, ResultCallback<Void> callback);

    void setMemberEnabled(UserBinder binder, boolean enabled, ResultCallback<Void> callback);

    void inviteMembers(InviteesVO invitees, ResultCallback<List<UserBinder>> callback);

    void createBinderFromInvitees(InviteesVO invitees, boolean shouldNotAddCreator, ResultCallback<UserBinder> callback);

    /**
     * cleanup and refresh take no callback, so the caller gets no report of when they finish.
     */
    void cleanup();

    void refresh();
}
