/*
 * Shows the signed-in user's own profile summary with presence status, out-of-office state,
 * invitation message, change-password, policies and logout entries. The presenter is created and
 * loaded in onCreate, attached in onViewCreated once every view is found, detached in
 * onDestroyView and cleaned up in onDestroy. On attach it binds the profile and queries presence,
 * so bindProfile fills the header and showPresence fills the presence rows; later session and
 * presence updates call them again. Logout goes either to a host-supplied listener or to the
 * presenter, whose success path calls clearData to reset the stored SSO flag.
 */
package com.belrazo.mepsdk.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.data.interactor.PresenceInteractor;
import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.core.base.BaseFragment;
import com.belrazo.binder.framework.theme.ThemeManager;
import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.util.PreferenceUtil;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.mepsdk.CallbackRegistry;
import com.belrazo.mepsdk.MepSdk;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.avatar.AvatarHelper;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.invite.DateFormatter;
import com.belrazo.mepsdk.invite.BrandingLinks;
import com.belrazo.mepsdk.invite.UserTitleUtil;
import com.belrazo.mepsdk.profile.password.ChangePasswordActivity;
import com.belrazo.mepsdk.profile.presence.EditPresenceActivity;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXPresenceTextView;
import com.belrazo.mepsdk.widget.MXProfileItemView;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.util.Log;

/**
 * The Profile Fragment
 *
 */

public class ProfileFragment extends BaseFragment implements ProfileView {

    private final static String TAG = ProfileFragment.class.getSimpleName();

    private MXCoverView avatarView;
    private TextView nameView;
    private TextView titleView;
    private MXPresenceTextView presenceStatusText;
    private MXProfileItemView presenceOooItem;
    private android.view.View abstractGroup;
    private MXProfileItemView changePasswordItem;
    private View policiesView;
    private View logoutView;
    private ImageView poweredByView;

    /**
     * Created in onCreate rather than at field initialization; every lifecycle method from
     * onViewCreated on relies on it being set.
     */
    private ProfilePresenter presenter;

    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.Are_you_sure_you_want_to_log_out);
        builder.setPositiveButton(R.string.Log_Out, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // get callback to 3rd party
                ActionListener<Void> listener = MepSdk.getClient().getLogoutListener();
                // A host-registered logout listener takes over entirely and receives the logout
                // row as its view; only without one does the presenter run the SDK logout and
                // clearData.
                if (listener != null) {
                    Log.i(TAG, "on logout button clicked: callback to 3rd party");
                    listener.onAction(logoutView, null);
                } else {
                    presenter.logout();
                }
            }
        });
        builder.setNegativeButton(R.string.Cancel, null);

        AlertDialog dialog = builder.create();
        dialog.show();

        Button btn_pos = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn_pos.setTextColor(AppResources.getColor(R.color.mxRed));

        Button btn_neg = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btn_neg.setTextColor(ThemeManager.getInstance().getBrandingColor());
    }
    // clear data
    public void clearData() {
        // Resets the SSO flag that decides whether the change-password entry is shown; the
        // presenter calls this after a successful logout.
        PreferenceUtil.put(getContext(), "tag_sso_login", false);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Only a successful return from the password screen (request 1) is handled; every other
        // result is ignored without calling super.
        if (requestCode == 1 && resultCode == android.app.Activity.RESULT_OK) {
            // password changed
            Snackbar.make(getActivity().findViewById(R.id.snackBarPlacement),
                    R.string.Password_successfully_changed, Snackbar.LENGTH_LONG)
                    .addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        // Nothing to do
                    }
                })
                    .setAction(R.string.Dismiss, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Nothing to do
                        }
                    }).show();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ProfilePresenterImpl();
        // The presenter forwards load to its presence presenter, whose load is empty; its
        // constructor has already registered the session listener.
        presenter.load(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_profile, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.cleanup();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.detachView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        avatarView = (MXCoverView) view.findViewById(R.id.profile_avatar);
        nameView = (TextView) view.findViewById(R.id.profile_name);
        titleView = (TextView) view.findViewById(R.id.profile_title);
        presenceOooItem = (MXProfileItemView)view.findViewById(R.id.profile_presence_ooo_group);

        abstractGroup = view.findViewById(R.id.profile_abstract_group);
        abstractGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the details screen for the presenter's current member.
                Intent intent = ProfileDetailsActivity.createIntent(getActivity(), presenter.getCurrentUser());
                startActivity(intent);
            }
        });

        presenceStatusText = (MXPresenceTextView)view.findViewById(R.id.profile_presence_status_text);
        View presenceStatusGroup = view.findViewById(R.id.profile_presence_status_group);
        BaseUser user = presenter.getCurrentUser();
        // The presence row shows only when the presence flag is on, a current user exists and that
        // user's presence is visible; this is decided once here and not revisited by later binds.
        boolean showPresenceStatus = FeatureFlags.getInstance().isEnabled(R.bool.enable_presence)
                && user != null
                && user.isPresenceVisible();
        presenceStatusGroup.setVisibility(showPresenceStatus ? View.VISIBLE : View.GONE);
        presenceStatusGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two presence entries open the same editor with different values, 0 here and
                // 1 from the out-of-office row.
                EditPresenceActivity.start(getActivity(), 0);
            }
        });

        presenceOooItem.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   EditPresenceActivity.start(getActivity(), 1);
                                               }
                                           }
        );
        view.findViewById(R.id.profile_invitation_msg_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatNavigator.startFragment(getActivity(), InvitationMessageFragment.class, null);
            }
        });
        changePasswordItem = (MXProfileItemView)view.findViewById(R.id.profile_change_password);
        boolean ssoLogin = (boolean)PreferenceUtil.get(getContext(), "tag_sso_login", false);
        // Hidden when the stored SSO flag is true, and shown when the flag is absent.
        changePasswordItem.setVisibility(ssoLogin ? View.GONE : View.VISIBLE);
        changePasswordItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
                // Request 1 is matched in onActivityResult for the success snackbar.
                startActivityForResult(intent, 1);
            }
        });

        policiesView = view.findViewById(R.id.profile_policies);
        policiesView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same policy handoff as the client profile: a QuickLinkData with target
                // "default", type 1 and the configured policy URL goes to the host listener, or
                // nowhere if none is set.
                QuickLinkData data = new QuickLinkData();
                data.setTarget("default");
                data.setType(1);
                data.setUrl(AppResources.getConfig().getPolicyUrl().toString());
                CallbackRegistry.QuickLinkListener callback = CallbackRegistry.getQuickLinkListener();
                if (callback != null) {
                    callback.onQuickLinkClicked(null, null, data, null);
                }
            }
        });

        logoutView = view.findViewById(R.id.profile_logout);
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });

        poweredByView = (ImageView) view.findViewById(R.id.powered_by_belrazo);
        BrandingLinks.setupLogo(poweredByView, AppResources.getAppContext());
        poweredByView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrandingLinks.openPoweredBy(getActivity(), true);
            }
        });
        // The powered-by logo is hidden when the hide-logo feature flag is on.
        poweredByView.setVisibility(FeatureFlags.getInstance().isEnabled(R.bool.hide_belrazo_logo) ? View.GONE : View.VISIBLE);

        // Must follow the view lookups, because attachView calls bindProfile and starts the
        // presence query whose result lands in showPresence.
        presenter.attachView(this);
    }

    @Override
    public void bindProfile(OrgMember user) {
        AvatarHelper.bindAvatar(avatarView, user, false);
        nameView.setText(DisplayNameUtils.getDisplayName(user));
        // The title text comes from UserTitleUtil rather than straight from the member's title
        // field.
        titleView.setText(UserTitleUtil.getTitle(user));
    }

    @Override
    public void showPresence(PresenceInteractor.PresenceStatus presence) {
        Log.d(TAG, "showPresenceInfo(), {}", presence.toString());
        // A custom message is used only when the status says it has one; otherwise the text starts
        // as null.
        String showText = (presence.hasCustomMessage ? presence.message : null);

        // 300 is the invisible status; without a message it shows the "invisible" text
        showText = (presence.status == 300
                && TextUtils.isEmpty(presence.message)) ? AppResources.getString(R.string.Presence_Invisible) : showText;

        // For example, status 300 with no custom message and an empty message gives the localized
        // invisible text, and any other status without a custom message passes null.
        presenceStatusText.setPresence(presence.status, showText);

        // While out of office, a positive end timestamp shows "On until <date>"; zero or less
        // shows just "On".
        if (presence.isOutOfOffice()) {
            long untilTime = presence.outOfOfficeEndTime;
            if (untilTime > 0) {
                presenceOooItem.setInfoText(AppResources.getString(R.string.On_Until_Date, new Object[]{DateFormatter.formatTimestamp(untilTime)}));
            } else {
                presenceOooItem.setInfoText(getString(R.string.mep_On));
            }
        } else {
            // Outside out of office, the member's scheduled start time is read: a start at or
            // after now shows "Starts <date>", and a past or zero start shows "Off".
            long untilTime = presenter.getCurrentUser().getOutOfOfficeStartTime();
            if (untilTime >= System.currentTimeMillis()) {
                presenceOooItem.setInfoText(AppResources.getString(R.string.Starts_Date, new Object[]{DateFormatter.formatTimestamp(untilTime)}));
            } else {
                presenceOooItem.setInfoText(getString(R.string.mep_Off));
            }
        }
    }
}
