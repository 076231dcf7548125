/*
 * Resolves group-join invite links and QR codes. Static helpers recognize a "/groupjoin" path
 * (optionally under "/universal") with an "action" of "invite" or "qr_invite" and a non-empty
 * "token", and build such URLs from the configured base URL. As a LinkHandler, an instance first
 * waits through SyncWaiter for a connection, then fetches the organization, then looks up the
 * member behind the token and reports the outcome to a GroupJoinView. handleInviteLink takes a
 * token through member lookup to one of four outcomes: an existing conversation, a newly created
 * one, an existing contact, or a group joined by token. It reports each outcome through
 * InviteCallbacks. On every path, progress is shown first and hidden just before the single
 * outcome callback.
 */
package com.belrazo.mepsdk.invite;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.api.interactor.ConversationInteractor;
import com.belrazo.binder.api.interactor.GroupInteractor;
import com.belrazo.binder.api.interactor.GroupInteractorImpl;
import com.belrazo.binder.api.interactor.GroupMemberInteractor;
import com.belrazo.binder.api.interactor.GroupMemberInteractorImpl;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.auth.SessionImpl;
import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.model.entity.Organization;
import com.belrazo.binder.model.entity.UserSummary;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.SnackbarUtils;
import com.belrazo.core.ConversationFilter;
import com.belrazo.core.CoreSession;
import com.belrazo.isdk.protocol.Response;
import com.belrazo.mepsdk.MepSdk;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SdkOptions;
import com.belrazo.util.Log;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import lib.deeplink.core.LinkHandler;
import lib.deeplink.core.LinkUtils;

public final class GroupJoinLinkHandler extends LinkHandler {
    /**
     * Log tag used for the lookup diagnostics.
     */
    private static final String TAG = GroupJoinLinkHandler.class.getSimpleName();

    /**
     * Receives the progress and outcome callbacks of handle(); set once at construction.
     */
    private final GroupJoinView view;

    /**
     * Matches the "action" query parameter case-insensitively. A missing parameter yields false,
     * because equalsIgnoreCase(null) is false.
     */
    public static boolean isQrInvite(Uri uri) {
        final String action = uri.getQueryParameter("action");
        return "qr_invite".equalsIgnoreCase(action);
    }

    /**
     * Accepts only the actions "qr_invite" and "invite", in any case, together with a non-empty
     * "token". For example, "?action=INVITE&token=abc" passes, but "?action=invite" alone fails.
     */
    private static boolean isValidInviteUri(Uri uri) {
        final String action = uri.getQueryParameter("action");
        if (!"qr_invite".equalsIgnoreCase(action)
                && !"invite".equalsIgnoreCase(action)) {
            return false;
        }

        final String token = uri.getQueryParameter("token");
        return !TextUtils.isEmpty(token);
    }

    /**
     * The URI is kept by the LinkHandler superclass and read as the inherited uri field in isValid
     * and handle.
     */
    public GroupJoinLinkHandler(Uri uri, GroupJoinView view) {
        super(uri);
        this.view = view;
    }

    @Override
    public boolean isValid() {
        // Checks only the query parameters, not the path; isGroupJoinPath is applied only in
        // handleDeepLink.
        return isValidInviteUri(uri);
    }

    @Override
    public void handle() {
        // Read once and captured by the callbacks below. handle does not check it itself; isValid
        // is what requires it to be non-empty.
        final String token = uri.getQueryParameter("token");
        // Progress is shown before waiting for a connection. The timeout, the organization error
        // and both member-lookup results all hide it again.
        view.showProgress();
        // SyncWaiter runs onSynced at once if already connected. Otherwise it waits for a
        // connection for up to its default 5000 ms and then runs onTimeout.
        new SyncWaiter() {
            @Override
            public void onTimeout() {
                view.hideProgress();
                view.onSyncTimeout();
            }

            @Override
            protected void onSynced() {
                // The organization is fetched first because the member-lookup error path needs its
                // default RM to choose the outcome.
                CoreSession.getInstance().getOrgManager().fetchOrganization(
                        new ResultCallback<Organization>() {
                            @Override
                            public void onCompleted(Organization obj) {
                                fetchMember(obj);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                view.hideProgress();
                                view.onLinkFailed();
                            }
                        });
            }

            private void fetchMember(final Organization org) {
                GroupMemberInteractorImpl memberIntention = new GroupMemberInteractorImpl();
                memberIntention.retrieveMember(token, new ResultCallback<UserSummary>() {
                    @Override
                    public void onCompleted(UserSummary user) {
                        view.hideProgress();
                        // Client users' invites are rejected. Only non-client members reach
                        // onInviteResolved, with the token.
                        if (user.isClient()) {
                            Log.d(TAG, "handleLink failed, client link/QR code is NOT supported!");
                            view.onLinkNotSupported();
                        } else {
                            view.onInviteResolved(token, user);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.i(TAG, "handleLink failed, retrieve group member error[code={}, msg={}]",
                                errorCode, errorMessage);

                        view.hideProgress();

                        // True when the organization has no default RM.
                        boolean noRm = TextUtils.isEmpty(org.getDefaultRm());
                        // After a failed lookup, the view gets onInviteResolved(null, null) only
                        // outside standalone mode with a default RM set. Standalone mode, or a
                        // missing default RM, leads to onInviteFailed.
                        if (!SdkOptions.isStandalone() && !noRm) {
                            view.onInviteResolved(null, null);
                        } else {
                            view.onInviteFailed();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Routes a scanned URI. Only a "/groupjoin" path with action "qr_invite" and a non-empty token
     * is considered. Such a link is recognized if LinkUtils can handle it, or, when deep links are
     * enabled outside standalone mode, if LinkUtils.dispatch returns true. Unrecognized links show
     * the not-recognized dialog; recognized ones are passed to the MepSdk link listener if one is
     * registered.
     */
    public static void handleDeepLink(Context context, Uri uri) {
        boolean needsShowNotRecognizedDialog = true;
        if (isGroupJoinPath(uri) && isQrInvite(uri) && isValidInviteUri(uri)) {
            if (LinkUtils.canHandle(uri)) {
                needsShowNotRecognizedDialog = false;
            } else if (LinkUtils.isEnabled(context)
                    && !SdkOptions.isStandalone()) {
                // The dialog is skipped only when dispatch reports that it took the link.
                needsShowNotRecognizedDialog = !LinkUtils.dispatch(context, uri);
            }
        }

        if (needsShowNotRecognizedDialog) {
            showNotRecognizedDialog(context);
        } else {
            MepSdk.LinkListener handler = MepSdk.getLinkListener();
            if (handler != null) {
                handler.onLink(uri);
            }
        }
    }

    private static void showNotRecognizedDialog(Context context) {
        // appName is read every time but is used only when deep links are enabled outside
        // standalone mode.
        String appName = AppResources.getAppName();

        // Shows the organization name or the application name in the message.
        String name = (!LinkUtils.isEnabled(context)
                || SdkOptions.isStandalone())
                ? CoreSession.getInstance().getOrgManager().getOrganization().getName()
                : appName;

        String title = context.getResources()
                .getString(R.string.Not_Recognized);
        String message = context.getResources()
                .getString(R.string.QR_code_must_be_from_the_x_App, name);

        ImageUtils.showDialog(context, title, message, R.string.Dismiss, null, 0, null);
    }

    /**
     * Strips one leading "/universal" and requires the remainder to equal "/groupjoin", ignoring
     * case. "/universal/groupjoin" and "/GroupJoin" match. "/groupjoin/" does not, and neither
     * does "/universal", whose remainder is empty.
     */
    public static boolean isGroupJoinPath(Uri uri) {
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) return false;
        final String universalPath = "/universal";
        if (path.startsWith(universalPath)) {
            path = path.substring(universalPath.length());
        }
        if (!"/groupjoin".equalsIgnoreCase(path)) {
            Log.d(TAG, "This is not group join link, path[{}] not matched!", path);
            return false;
        }
        return true;
    }

    /**
     * Produces a URL that isGroupJoinPath and isQrInvite both accept. With token "t1" and
     * fromUniversal false, the result is the base URL followed by
     * "/groupjoin?action=qr_invite&token=t1". The token is inserted as is, without URL encoding.
     */
    public static String buildQrInviteUrl(String token, boolean fromUniversal) {
        String format = fromUniversal
                ? "%s/universal/groupjoin?action=qr_invite&token=%s&universal=true"
                : "%s/groupjoin?action=qr_invite&token=%s";
        return String.format(Locale.getDefault(), format,
                AppResources.getConfig().getBaseUrl(), token);
    }

    /**
     * Same layout with action "invite". isValidInviteUri accepts it, but isQrInvite, and therefore
     * handleDeepLink, rejects it.
     */
    public static String buildInviteUrl(String token, boolean fromUniversal) {
        String format = fromUniversal
                ? "%s/universal/groupjoin?action=invite&token=%s&universal=true"
                : "%s/groupjoin?action=invite&token=%s";
        return String.format(Locale.getDefault(), format,
                AppResources.getConfig().getBaseUrl(), token);
    }

    /**
     * Posts to a Handler bound to the calling thread's Looper, so the caller's thread needs one.
     * After 500 ms the snackbar goes to whichever activity is current by then. It is dropped
     * silently if there is no current activity or it has no content view.
     */
    public static void showConnectedToast(final Contact contact) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = AppResources.getCurrentActivity();
                if (activity == null) {
                    return;
                }
                String name = DisplayNameUtils.getDisplayName(contact);
                String msg = activity.getResources().getString(R.string.Successfully_connected_with, name);
                View view = activity.findViewById(android.R.id.content);
                if (view == null) {
                    return;
                }
                SnackbarUtils.show(view, msg, 0);
            }
        }, 500);
    }

    /**
     * Same delayed snackbar as showConnectedToast, but with the already-connected message.
     */
    public static void showAlreadyConnectedToast(final Contact contact) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = AppResources.getCurrentActivity();
                if (activity == null) {
                    return;
                }
                String name = DisplayNameUtils.getDisplayName(contact);
                String msg = activity.getResources()
                        .getString(R.string.Already_connected_with_x, name);
                View view = activity.findViewById(android.R.id.content);
                if (view == null) {
                    return;
                }
                SnackbarUtils.show(view, msg, 0);
            }
        }, 500);
    }

    /**
     * Shows the invalid link dialog.
     *
     * @param context  {@link Context}
     * @param isQrCode Whether it is called from the QR code scanner.
     * @param listener {@code AlertListener}
     */
    public static void showInvalidCodeDialog(Context context,
            boolean isQrCode, MXAlertDialog.AlertListener listener) {
        int titleId = isQrCode ? R.string.Invalid_QR_Code
                : R.string.Invalid_Link;
        int messageId = isQrCode ? R.string.We_were_unable_to_read_or_recognize_this_QR_code
                : R.string.We_could_not_recognize_this_link;
        MXAlertDialog.showAlert(context,
                context.getResources().getString(titleId),
                context.getResources().getString(messageId),
                R.string.Dismiss, listener);
    }

    /**
     * Handles the invite link.
     */
    public static void handleInviteLink(String inviteLink, final InviteCallbacks callbacks) {
        // A fresh interactor is created for each link.
        GroupMemberInteractor groupMemberIntention = new GroupMemberInteractorImpl();

        // callbacks may be null. Every use below is guarded, so the link is still processed, only
        // without any reporting.
        if (callbacks != null) {
            callbacks.showProgress();
        }
        // The link string itself is the token, both for retrieveMember and later for joinByToken.
        groupMemberIntention.retrieveMember(inviteLink, new ResultCallback<UserSummary>() {
            @Override
            public void onCompleted(final UserSummary user) {
                // Read before the self check but used only by joinWithMember.
                OrgMember mySelf = SessionImpl.getInstance().getCurrentUser();
                // A self-invite ends here, without any conversation or contact lookup.
                if (user.isMyself()) {
                    if (callbacks != null) {
                        callbacks.hideProgress();
                        callbacks.onSelfInvite();
                    }
                } else {
                    // An internal current user goes straight to a direct conversation with the
                    // member. Any other user goes through contact lookup.
                    boolean isMyCompanyMember = SessionImpl.getInstance().getCurrentUser().isInternalUser();
                    if (isMyCompanyMember) {
                        joinWithMember(user, mySelf);
                    } else {
                        handleContact(user);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (callbacks != null) {
                    callbacks.hideProgress();
                    // Error mapping used on every failure path: Response.ERROR_NO_CONNECTION
                    // becomes 200, and any other code becomes 100.
                    int error = errorCode == Response.ERROR_NO_CONNECTION ? 200 : 100;
                    callbacks.onFailure(error);
                }
            }

            private void joinWithMember(final UserSummary user, final BaseUser mySelf) {
                // A conversation with this user that the unread manager already knows is reused
                // instead of creating another.
                Binder3 binder = CoreSession.getInstance().getUnreadManager().findBinderByUserId(user.getUserId());
                if (binder != null) {
                    if (callbacks != null) {
                        callbacks.hideProgress();
                        callbacks.onJoined(binder.getId());
                    }
                    return;
                }

                InviteesVO invitees = new InviteesVO();
                // The new conversation's invitees are exactly two user ids: the member's and the
                // current user's.
                invitees.setUserIds(Arrays.asList(user.getUserId(), mySelf.getUserId()));
                ConversationInteractor binderIntention = new ConversationInteractor();
                binderIntention.create(invitees, false, new ResultCallback<Binder3>() {
                    @Override
                    public void onCompleted(final Binder3 binder) {
                        if (callbacks != null) {
                            callbacks.hideProgress();
                            callbacks.onJoined(binder.getId());
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (callbacks != null) {
                            callbacks.hideProgress();
                            int error = errorCode == Response.ERROR_NO_CONNECTION ? 200 : 100;
                            callbacks.onFailure(error);
                        }
                    }
                });
            }

            // Outcomes in order of precedence. A contact with a conversation gives onJoined. A
            // contact without one gives onContactFound. No contact leads to joining the group by
            // token and then onGroupReady.
            private void handleContact(UserSummary user) {
                // Check the contact.
                CoreSession core = CoreSession.getInstance();
                ConversationFilter filter = core.getConversationFilter();
                Contact contact = filter.findContact(user.getUserId());
                // findBinder is only asked about a contact that was actually found.
                Binder3 binder = (contact != null) ? filter.findBinder(contact) : null;
                if (binder != null) {
                    if (callbacks != null) {
                        callbacks.hideProgress();
                        callbacks.onJoined(binder.getId());
                    }
                } else if (contact != null) {
                    if (callbacks != null) {
                        callbacks.hideProgress();
                        callbacks.onContactFound(contact);
                    }
                } else {
                    // Note: we need to get group(contact) object.

                    GroupInteractor intention = new GroupInteractorImpl();
                    BinderClient client = BinderClient.getInstance();
                    // The interactor is initialized with the shared BinderClient before
                    // joinByToken is called.
                    intention.init(client, null);
                    intention.joinByToken(inviteLink, new ResultCallback<Map.Entry<Contact, String>>() {
                        @Override
                        public void onCompleted(Map.Entry<Contact, String> map) {
                            if (callbacks != null) {
                                callbacks.hideProgress();
                                // Only the contact (the entry's key) is passed on; the entry's
                                // string value is not used.
                                callbacks.onGroupReady(map.getKey());
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            if (callbacks != null) {
                                callbacks.hideProgress();
                                int error = errorCode == Response.ERROR_NO_CONNECTION ? 200 : 100;
                                callbacks.onFailure(error);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * View contract for handle(). onInviteResolved receives the token and member, or null for both
     * after a failed lookup outside standalone mode with a default RM; onInviteFailed covers the
     * other failed lookups. The showProgress, hideProgress, onSyncTimeout, onLinkFailed and
     * onLinkNotSupported calls come from LinkView.
     */
    public interface GroupJoinView extends LinkView {
        void onInviteResolved(String token, UserSummary summary);

        void onInviteFailed();
    }

    /**
     * Results of handleInviteLink. On each path, hideProgress is called and then exactly one of
     * the result methods.
     */
    public interface InviteCallbacks {
        /**
         * Called when an existing contact was found for the link.
         *
         * @param contact The contact.
         */
        void onContactFound(Contact contact);

        /**
         * Called when self invites itself.
         */
        void onSelfInvite();

        /**
         * Called when failed to handle the invite.
         *
         * @param errCode 200 if the server reported error 3000, otherwise 100
         */
        void onFailure(int errCode);

        /**
         * Called when user has joined a group.
         *
         * @param binderId The id of the {@link Binder3}.
         */
        void onJoined(String binderId);

        /**
         * Called when we got a group object.
         *
         * @param group The group.
         */
        void onGroupReady(Contact group);

        /**
         * Called once, before the member lookup starts.
         */
        void showProgress();

        /**
         * Called once, right before whichever result method ends the path.
         */
        void hideProgress();
    }
}
