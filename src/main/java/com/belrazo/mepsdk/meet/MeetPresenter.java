/*
 * Presents a meet held in a Binder3 and keeps a MeetView in step with it. initialize builds a
 * MeetManager, with this presenter as its listener, and a BinderInteractorImpl. setBinder and
 * onBinderReady then run postFlowReloadEvent, which either loads the full binder or fills the view
 * straight from the flow. Binder listener events, binder updates that match baseObject, feed
 * notifications of types 801 and 806 and event-bus events of type 107 all lead back to redrawing
 * members, resources, joinability or the creator. The managers are shared state that cleanup
 * nulls, and every view call is guarded so it is skipped when no view is attached.
 */
package com.belrazo.mepsdk.meet;

import android.os.Bundle;

import com.belrazo.binder.auth.BinderInteractor;
import com.belrazo.binder.auth.BinderInteractorImpl;
import com.belrazo.binder.auth.MeetListener;
import com.belrazo.binder.auth.interactor.MeetManager;
import com.belrazo.binder.auth.interactor.MeetManagerImpl;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.auth.SessionImpl;
import com.belrazo.binder.common.event.BinderEvent;
import com.belrazo.binder.model.entity.Actor;
import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.FeedResource;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.flow.BinderFlowPresenter;
import com.belrazo.binder.ui.util.BinderUtils;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.parceler.Parcels;

public class MeetPresenter extends BinderFlowPresenter<MeetView, Binder3> implements MeetManager.Listener {
    /**
     * Log tag used by every Log call in this class.
     */
    static final String TAG4 = "b";

    /**
     * Created in initialize and nulled in cleanup; deleteMeet, removeMeet and startMeet do nothing
     * while it is null.
     */
    private MeetManager meetManager;
    /**
     * Created in initialize and nulled in cleanup; supplies the resources, members, joinability
     * and creator shown by the view.
     */
    private BinderInteractor binderManager;

    /**
     * Scans the flow's members for the signed-in user's id. A match, or a non-null binder,
     * registers a binder listener and loads the binder through binderManager; otherwise the view
     * is filled directly from the flow's members, creator and joinable flag. The load branch needs
     * binderManager, which only initialize sets.
     */
    private void postFlowReloadEvent() {
        if (baseObject != null) {
            boolean result = false;
            for (BaseUser member : baseObject.getBinderFlow().getMembers()) {
                // The current user is fetched once per member; a null user never matches, so with
                // nobody signed in only the binder check can choose the load branch.
                OrgMember m = SessionImpl.getInstance().getCurrentUser();
                if (m != null && member.getUserId().equals(m.getUserId())) {
                    result = true;
                    break;
                }
            }
            // Members (or an already set binder) load the binder; others only see the flow data.
            if (result || binder != null) {
                // A new listener is added on each call; only the deleted, up-to-date, ready and
                // updated events act, the last three by redrawing through refreshFlaggedState.
                binderManager.addListener(new BinderInteractor.BinderInteractorListener(){

                    @Override
                    public void onBinderDeleted() {
                        Log.d(TAG4, "onBinderDeleted");
                        if (view != null) {
                            view.onClose();
                        }
                    }

                    @Override
                    public void onBinderLoadStarted(BinderInteractor.BinderLoadListener listener) {

                    }

                    @Override
                    public void onBinderLoaded() {

                    }

                    @Override
                    public void onBinderInvalid() {

                    }

                    @Override
                    public void onBinderUpToDate() {
                        Log.d(TAG4, "onBinderUpToDate");
                        refreshFlaggedState();
                    }

                    @Override
                    public void onBinderReady(boolean isNew) {
                        refreshFlaggedState();
                    }

                    @Override
                    public void onBinderUpdated() {
                        Log.d(TAG4, "onBinderUpdated");
                        refreshFlaggedState();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }

                    @Override
                    public void onActorProgress(Actor actor, long delta) {

                    }

                    @Override
                    public void onUpdateError(int errorCode, String errorMsg) {

                    }

                    @Override
                    public void onDeleteError(int errorCode, String errorMsg) {

                    }

                    @Override
                    public void onMembersAdded(List<Actor> members) {

                    }

                    @Override
                    public void onMembersUpdated(List<Actor> members) {

                    }

                    @Override
                    public void onMembersDeleted(List<Actor> members) {

                    }
                });
                // No load listener is passed here; results arrive through the listener registered
                // above.
                binderManager.loadBinder(baseObject, null);
            } else if (view != null) {
                view.setMembers(baseObject.getBinderFlow().getMembers());
                view.showMember(baseObject.getBinderFlow().getCreator());
                // Resources come from initFlowInteractor, which gives an empty list when
                // binderManager is null.
                view.showMeetMembers(initFlowInteractor(), baseObject.getBinderFlow().isJoinable());
            }
        } else {
            Log.w(TAG4, "onBinderLoadSuccess: no base object!");
        }
    }

    /**
     * Builds a fresh MeetManagerImpl; initialize is its only caller.
     */
    private MeetManager refreshFlowFiles() {
        return new MeetManagerImpl();
    }

    /**
     * Redraws from binderManager's state: starts a member reload, then resets the view and shows
     * resources, joinability and creator. setMembers is only called when loadMembers completes,
     * which can be after these calls.
     */
    private void refreshFlaggedState() {
        refreshMembers();
        if (view != null) {
            view.resetView();
            view.showMeetMembers(initFlowInteractor(), binderManager.isJoinable());
            view.showMember(binderManager.getBinderFlow().getCreator());
        }
    }

    /**
     * Loads members through a callback and hands them to the view; an error leaves the view
     * untouched, and nothing happens without a binderManager.
     */
    private void refreshMembers() {
        if (binderManager != null) {
            binderManager.loadMembers(new ResultCallback<List<Actor>>() {
                @Override
                public void onCompleted(List<Actor> actors) {
                    if (view != null) {
                        view.setMembers(actors);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
        }
    }

    /**
     * Detaches any MeetManager callback; attachView calls this after each attach.
     */
    private void clearListener() {
        if (meetManager != null)
            meetManager.setCallback(null);
    }

    /**
     * Asks meetManager to delete baseObject; both outcomes are ignored, so no progress or error
     * reaches the view.
     */
    public void deleteMeet() {
        if (meetManager == null || baseObject == null) return;
        Log.i(TAG4, "deleteMeet");

        meetManager.deleteMeet(baseObject, new ResultCallback<Binder3>() {
            @Override
            public void onCompleted(Binder3 binder) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        });
    }

    /**
     * Finds the first resource whose id equals memId and asks binderManager to open it; an unknown
     * id, or no binderManager, returns without touching the view.
     */
    public void openMember(String memId) {
        if (binderManager == null) return;
        List<FeedResource> members = binderManager.getResources();
        FeedResource handleMember = null;
        for (FeedResource member : members) {
            if (memId.equals(member.getId())) {
                handleMember = member;
                break;
            }
        }
        if (handleMember == null) {
            return;
        }
        binderManager.openMember(handleMember, new MeetListener() {

            @Override
            public void onUrl(String url, String pc, String password) {
                // Only the url is used; pc and password are dropped.
                if (view != null) {
                    view.openUrl(url);
                }
            }

            @Override
            public void onOpenMemberFailed(int errorCode, String errorMsg) {
                if (view != null) {
                    view.showOpenMemberError();
                }
            }
        });
    }

    @Override
    public void onBinderAdded(List<Binder3> binderList) {
    }

    /**
     * Closes the view when the deleted list contains the binder being shown; the loop stops at the
     * first match.
     */
    @Override
    public void onBinderDeleted(List<Binder3> binderList) {
        for (Binder3 binder : binderList) {
            if (BinderUtils.isSameBinder(binder, baseObject)) {
                if (view != null) {
                    view.onClose();
                }
                break;
            }
        }
    }

    /**
     * Superclass cleanup runs first. Each manager is then cleaned and nulled, so later calls that
     * check for null return early.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (meetManager != null) {
            meetManager.cleanup();
            meetManager = null;
        }
        if (binderManager != null) {
            binderManager.cleanup();
            binderManager = null;
        }
    }

    /**
     * Resources for the view, or a new empty list when binderManager is unset, for example before
     * initialize or after cleanup.
     */
    List<FeedResource> initFlowInteractor() {
        if (binderManager != null) {
            return binderManager.getResources();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Acts only on events of type 107. The data is the new Binder3, and the extra Bundle holds a
     * wrapped BinderFolderVO and a record_id naming the resource to update. A missing Bundle,
     * record_id, binderManager or matching resource ends the handler silently, before any progress
     * is shown.
     */
    @Subscribe
    public void onSubscribeEvent(BinderEvent event) {
        if (event.getType() == 107) {
            Binder3 meetBinder = (Binder3) event.getData();
            Bundle bundle = (Bundle) event.getExtra();
            if (bundle == null) return;
            BinderFolderVO vo = Parcels.unwrap(bundle.getParcelable("BinderFolderVO"));
            // A missing VO is tolerated; updateResource then receives a null previous entity.
            BinderEntity previousEntity = vo != null ? vo.getEntity() : null;
            String previousDateCode = bundle.getString("record_id");
            if (previousDateCode == null) return;
            if (binderManager == null) {
                return;
            }
            List<FeedResource> members = binderManager.getResources();
            FeedResource handleMember = null;
            for (FeedResource member : members) {
                if (previousDateCode.equals(member.getId())) {
                    handleMember = member;
                    break;
                }
            }
            if (handleMember == null) {
                return;
            }
            if (view != null)
                view.showUpdateProgress();
            // Both outcomes hide the update progress; success then calls onMeetUpdated, and
            // failure passes the code and message to showError.
            binderManager.updateResource(handleMember, meetBinder, previousEntity, new ResultCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.hideProgress();
                        view.onMeetUpdated();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.hideProgress();
                        view.showError(errorCode, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * For the matching binder, reloads baseObject, refreshes members and redraws resources and
     * joinability; unlike refreshFlaggedState it does not show the creator again.
     */
    @Override
    public void onBinderUpdated(List<Binder3> binderList) {
        for (Binder3 binder : binderList) {
            if (BinderUtils.isSameBinder(binder, baseObject)) {
                baseObject.reload();
                refreshMembers();
                if (view != null) {
                    view.resetView();
                    view.showMeetMembers(initFlowInteractor(), binderManager.isJoinable());
                }
                break;
            }
        }
    }

    /**
     * Superclass handling runs first. Only the first feed is inspected: types 801 and 806 both
     * redraw through refreshFlaggedState, while other types, an empty or null list, or a null
     * first feed do nothing.
     */
    @Override
    public void onNotifications(List<Feed> feedList) {
        super.onNotifications(feedList);
        if (feedList == null || feedList.isEmpty()) return;
        Feed feed = feedList.get(0);
        if (feed != null) {
            int feedType = feed.getFeedType();
            switch (feedType) {
                case 801:
                    refreshFlaggedState();
                    break;
                case 806:
                    refreshFlaggedState();
                    break;
            }
        }
    }

    /**
     * Shows progress and hides it on either outcome; errors are not reported to the view. Does
     * nothing without a meetManager.
     */
    public void removeMeet(Binder3 meetBinder) {
        if (meetManager != null) {
            if (view != null) {
                view.showProgress();
            }
            meetManager.removeMeet(meetBinder, new ResultCallback<Binder3>() {
                @Override
                public void onCompleted(Binder3 binder) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * baseObject must be assigned first, because postFlowReloadEvent reads it.
     */
    public void setBinder(Binder3 meetBinder) {
        this.baseObject = meetBinder;
        postFlowReloadEvent();
    }

    /**
     * Lets the superclass react first, then reruns the load-or-show decision for the ready binder.
     */
    @Override
    public void onBinderReady(boolean isNew) {
        super.onBinderReady(isNew);
        postFlowReloadEvent();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Superclass setup runs first; the managers are then created, with this presenter registered
     * as MeetManager's listener.
     */
    @Override
    public void initialize(BinderFlow binderFlow) {
        super.initialize(binderFlow);
        meetManager = refreshFlowFiles();
        meetManager.setListener(this);
        binderManager = new BinderInteractorImpl();
    }

    /**
     * Attaching a view also clears any MeetManager callback set earlier.
     */
    @Override
    public void attachView(MeetView view) {
        super.attachView(view);
        clearListener();
    }

    /**
     * Starts the meet through meetManager with progress shown; success hides it and closes the
     * view, and failure only hides it. Does nothing without a meetManager.
     */
    public void startMeet(Binder3 meetBinder, final InviteesVO inviteesVO) {
        if (meetManager != null) {
            if (view != null) {
                view.showProgress();
            }
            meetManager.startMeet(meetBinder, new ResultCallback<Binder3>() {
                @Override
                public void onCompleted(Binder3 binder) {
                    if (view != null) {
                        view.hideProgress();
                        view.onClose();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }
}
