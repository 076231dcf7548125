package com.belrazo.mepwl.integration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder3;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.vo.ChatItemVo;
import com.belrazo.mepsdk.ChatLauncher;
import com.belrazo.mepsdk.MepEvents;
import com.belrazo.mepsdk.MepSdk;
import com.belrazo.mepsdk.invite.GroupJoinLinkHandler;
import com.belrazo.mepwl.meet.HandleJoinMeetActivity;
import com.belrazo.mepwl.navigation.Navigator;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * Receives links in the app's own scheme and opens the app where the link belongs: an identity
 * provider's answer goes to sign-in, an invite to sign-up or to joining, a chat link to the binder's screen and
 * others to the home for a signed-in user, and to the onboarding screen otherwise.
 */
public class MoxoSchemeActivity extends Activity {
    private static final String TAG = "SchemeLink";
    private static final String EXTRA_FROM_LANDING = "from_landing";

    /** fromLanding: the link was saved before a logout and is followed on the way to landing. */
    public static Intent createIntent(Context context, Uri uri, boolean fromLanding) {
        Intent intent = new Intent(context, MoxoSchemeActivity.class);
        intent.setData(uri);
        intent.putExtra(EXTRA_FROM_LANDING, fromLanding);
        // NEW_TASK lets this be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        Log.i(TAG, "link={}, fromLanding={}", uri,
                getIntent().getBooleanExtra(EXTRA_FROM_LANDING, false));
        // The order of these branches matters. A login answer is taken only when signed out,
        // invites signed in or out, and chat and meet links only when signed in.
        if (uri != null && "login".equals(uri.getQueryParameter("action")) && !MepSdk.isLoggedIn()) {
            // An identity provider's answer goes back to the onboarding screen that asked for it.
            startActivity(new Intent(this, OnBoardingActivity.class).setData(uri)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else if (uri != null && isInvite(uri.getQueryParameter("action"))) {
            openInvite(uri);
        } else if (uri != null && MepSdk.isLoggedIn() && "chat".equals(uri.getQueryParameter("action"))) {
            openBinder(uri.getQueryParameter("binder_id"), uri.getQueryParameter("feed_sequence"));
        } else if (uri != null && MepSdk.isLoggedIn() && "meet".equals(uri.getQueryParameter("action"))) {
            HandleJoinMeetActivity.start(this, uri, null, null, false);
        } else if (MepSdk.isLoggedIn()) {
            Navigator.openHome(this, null, "scheme");
        } else {
            if (uri != null) {
                // Any other link waits for the sign-in; the app's deep-link handler opens it then.
                MepEvents.openDeepLink(uri);
            }
            startActivity(OnBoardingActivity.createIntent(this, false));
        }
        // This screen only routes, so it finishes on every path.
        finish();
    }

    /** A chat link opens the binder's screen, its chat at the feed of the sequence given (when not 0). */
    private void openBinder(String binderId, String feedSequence) {
        Binder3 binder = new Binder3();
        binder.setObjectId(binderId);
        Bundle args = new Bundle();
        args.putParcelable("UserBinderVO", Parcels.wrap(ChatItemVo.fromBinder(binder)));
        // feedSequence must be a number, because Long.parseLong throws on other text. A value of 0
        // or less opens the chat without a position.
        if (feedSequence != null && Long.parseLong(feedSequence) > 0) {
            args.putString("sequence_type", "feed");
            args.putLong("entity_sequence", Long.parseLong(feedSequence));
        }
        ActivityNav.navigate(this, ChatNavigator.getContainerClass(8), BinderFragment.class.getName(), args);
    }

    private static boolean isInvite(String action) {
        return "qr_invite".equalsIgnoreCase(action) || "invite".equalsIgnoreCase(action);
    }

    /**
     * Signed out, an invite leads to sign-up: a QR code's token names the inviter, an invitation's
     * the invited account. Signed in, the home opens and the invite is joined there.
     */
    private void openInvite(Uri uri) {
        final String token = uri.getQueryParameter("token");
        final boolean qrCode = GroupJoinLinkHandler.isQrInvite(uri);
        if (!MepSdk.isLoggedIn()) {
            String url = qrCode ? uri.buildUpon().clearQuery().appendQueryParameter("qr_token", token)
                    .build().toString() : uri.toString();
            startActivity(OnBoardingActivity.createSignUpIntent(this, url));
            return;
        }
        // The home opens before the join, so the toasts and dialogs below have a screen under
        // them.
        Navigator.openHome(this, null, "invite");
        GroupJoinLinkHandler.handleInviteLink(token, new GroupJoinLinkHandler.InviteCallbacks() {
            @Override
            public void onContactFound(Contact contact) {
                GroupJoinLinkHandler.showAlreadyConnectedToast(contact);
            }

            @Override
            public void onSelfInvite() {
            }

            @Override
            public void onFailure(int errCode) {
                // Null when no activity is in front, and then the dialog is skipped.
                Activity activity = AppResources.getCurrentActivity();
                if (activity != null) {
                    GroupJoinLinkHandler.showInvalidCodeDialog(activity, qrCode, null);
                }
            }

            @Override
            public void onJoined(String binderId) {
                ChatLauncher.openChat(binderId, 0L, null);
            }

            @Override
            public void onGroupReady(Contact group) {
                GroupJoinLinkHandler.showConnectedToast(group);
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }
        });
    }
}
