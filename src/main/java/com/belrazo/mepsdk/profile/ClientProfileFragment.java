/*
 * Shows the signed-in member's profile card in the client layout: name, title, email and phone
 * rows, plus entries for changing the password, opening policies, scanning a QR join code, logging
 * out and editing. A ProfilePresenterImpl is created with the fragment and attached once
 * onViewCreated has wired the views. On attach it binds the profile at once, and it rebinds later
 * on session updates; presence results reach showPresence but are ignored here. The view is
 * detached in onDestroyView and the presenter released in onDestroy. Request code 1 marks the
 * password screen and 1001 marks both the camera permission request and the scanner result, and
 * onActivityResult routes on these.
 */
package com.belrazo.mepsdk.profile;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.data.interactor.PresenceInteractor;
import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.framework.mvp.PermissionFragment;
import com.belrazo.binder.framework.theme.ThemeManager;
import com.belrazo.binder.model.entity.BaseUser;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.util.PreferenceUtil;
import com.belrazo.binder.ui.util.DisplayNameUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.core.CoreSession;
import com.belrazo.mepsdk.CallbackRegistry;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.avatar.AvatarHelper;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.internal.QRScanActivity;
import com.belrazo.mepsdk.invite.GroupJoinLinkHandler;
import com.belrazo.mepsdk.invite.BrandingLinks;
import com.belrazo.mepsdk.profile.password.ChangePasswordActivity;
import com.belrazo.mepsdk.verified.EmailVerifiedActivity;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXProfileDetailItemView;
import com.belrazo.util.Log;

/**
 * The Profile Fragment
 *
 */

public class ClientProfileFragment extends PermissionFragment implements ProfileView {

    private final static String TAG = ClientProfileFragment.class.getSimpleName();

    private MXCoverView avatarView;
    private TextView nameView;
    private TextView titleView;

    private MXProfileDetailItemView emailItem;
    private MXProfileDetailItemView phoneItem;

    private android.view.View logoutView;
    private FloatingActionButton editButton;
    private ImageView poweredByView;
    private View changePasswordView;
    private TextView emailActionView;
    /**
     * Last member passed to bindProfile; the email action click reads it and does nothing while it
     * is still null.
     */
    private BaseUser currentUser = null;
    /**
     * Host callbacks for the edit button and the toolbar up arrow; both call sites skip it when
     * unset.
     */
    private ClientProfileListener listener;

    /**
     * Built at field initialization, so its constructor registers a session listener for the
     * fragment's whole lifetime, removed only by cleanup in onDestroy. Unlike ProfileFragment,
     * load is never called on it.
     */
    private ProfilePresenter presenter = new ProfilePresenterImpl();

    private View policiesView;

    /**
     * Confirmation before logout; only the positive button reaches presenter.logout, while Cancel
     * has no listener and just dismisses.
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.Are_you_sure_you_want_to_log_out);
        builder.setPositiveButton(R.string.Log_Out, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (presenter != null)
                    presenter.logout();
            }
        });
        builder.setNegativeButton(R.string.Cancel, null);

        AlertDialog dialog = builder.create();
        dialog.show();

        // Buttons are fetched after show() because AlertDialog creates them only when shown, and
        // getButton returns null before that. The destructive action is tinted red and Cancel uses
        // the branding color.
        Button btn_pos = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn_pos.setTextColor(AppResources.getColor(R.color.mxRed));

        Button btn_neg = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btn_neg.setTextColor(ThemeManager.getInstance().getBrandingColor());
    }

    private void startQrScan() {
        // Held in a final local so the permission callback starts the scanner from the same
        // activity; a detached fragment requests nothing.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The camera permission is requested first, and code 1001 is reused for
        // startActivityForResult so that onActivityResult can route the scan back. Only the
        // granted path is overridden here.
        mPermissionHelper.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1001, new PermissionHelper.PermissionCallback() {

            @Override
            public void onGranted(int requestCode) {
                Intent intent = new Intent(activity, QRScanActivity.class);
                startActivityForResult(intent, 1001);
            }
        });
    }

    // clear data
    public void clearData() {
        // Resets the SSO flag that onViewCreated reads to decide whether to hide the
        // change-password entry; the presenter calls this after a successful logout.
        PreferenceUtil.put(getContext(), "tag_sso_login", false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        // Cancelled or failed results return here without reaching super, whatever the request
        // code.
        if (resultCode != android.app.Activity.RESULT_OK) {
            Log.d(TAG, "Activity request[{}] receive failure result[{}]", requestCode, resultCode);
            return;
        }

        Activity activity = getActivity();
        // Both handled cases need the activity, as the snackbar anchor and for the deep-link
        // handler, so a detached fragment just forwards to super.
        if (activity == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // Code 1 comes from ChangePasswordActivity, started by the change-password entry.
        if (requestCode == 1) {
            // password changed
            Snackbar.make(activity.findViewById(R.id.snackBarPlacement),
                    R.string.Password_successfully_changed, Snackbar.LENGTH_LONG)
                    .setAction(R.string.Dismiss, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Nothing to do
                        }
                    }).show();
        } else if (requestCode == 1001) {
            // The scanner returns its text in the "result" extra, which is parsed as a URI and
            // handed to GroupJoinLinkHandler as a deep link.
            String result = data.getStringExtra("result");
            Log.d(TAG, "scan result: {}", result);
            GroupJoinLinkHandler.handleDeepLink(activity, Uri.parse(result));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mep_fragment_my_client_profile, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the session and presence listeners that the presenter registered; pairs with the
        // field initializer that created it.
        presenter.cleanup();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the presenter's view so that late session or logout callbacks skip the destroyed
        // widgets; onViewCreated attaches again if the view is recreated.
        presenter.detachView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home and is consumed (true) even with no listener
        // set.
        if (item.getItemId() == android.R.id.home) {
            if (listener != null) {
                listener.onBack();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.ext_profile_toolbar);
            // The layout's toolbar becomes the activity's action bar, and setHasOptionsMenu is
            // what routes the up-arrow press to onOptionsItemSelected.
            activity.setSupportActionBar(toolbar);

            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                setHasOptionsMenu(true);
            }
        }

        avatarView = (MXCoverView) view.findViewById(R.id.ext_profile_avatar);
        nameView = (TextView) view.findViewById(R.id.ext_profile_name);
        titleView = (TextView) view.findViewById(R.id.ext_profile_title);

        emailItem = (MXProfileDetailItemView) view.findViewById(R.id.ext_profile_email);
        phoneItem = (MXProfileDetailItemView) view.findViewById(R.id.ext_profile_phone);
        changePasswordView = view.findViewById(R.id.ext_profile_change_password);
        // When the stored SSO flag is true the change-password entry is hidden; a missing flag
        // reads as false and shows it.
        boolean ssoLogin = (boolean) PreferenceUtil.get(getContext(), "tag_sso_login", false);
        changePasswordView.setVisibility(ssoLogin ? View.GONE : View.VISIBLE);
        changePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ChangePasswordActivity.class);
                // Request code 1 is matched in onActivityResult to show the success snackbar.
                startActivityForResult(intent, 1);
            }
        });

        // The email row's right-hand text opens the email verification screen for the current
        // member; bindProfile sets it GONE on each bind.
        emailActionView = emailItem.getRightTextView();
        if (null != emailActionView) {
            emailActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (currentUser != null) {
                        EmailVerifiedActivity.start(getActivity(), currentUser);
                    }
                }
            });
        }

        policiesView = view.findViewById(R.id.ext_profile_policies);
        policiesView.setVisibility(View.VISIBLE);
        policiesView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The policy link is passed to the host's QuickLinkListener as a QuickLinkData
                // with target "default", type 1 and the configured policy URL; with no listener
                // registered the click does nothing.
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

        View scanView = view.findViewById(R.id.ext_profile_scan);
        // The scan entry appears only when the current organization has QR codes enabled.
        if (CoreSession.getInstance().getOrgManager().getOrganization().isQrCodeEnabled()) {
            scanView.setVisibility(View.VISIBLE);
            scanView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startQrScan();
                }
            });

        } else {
            scanView.setVisibility(View.GONE);
        }

        logoutView = view.findViewById(R.id.ext_profile_logout);
        logoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();
            }
        });

        editButton = (FloatingActionButton) view.findViewById(R.id.ext_profile_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onEdit();
                }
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

        // Runs last because attachView calls bindProfile immediately, and bindProfile writes to
        // the views looked up above.
        presenter.attachView(this);
    }

    @Override
    public void bindProfile(OrgMember user) {
        currentUser = user;
        AvatarHelper.bindAvatar(avatarView, user, false);
        String title = user.getTitle();
        String phone = user.getPhoneNumber();
        String email = user.getEmail();

        boolean hideTitle = user.isTitleHidden();
        // The verify-email action is hidden on every bind, whatever the member's data.
        emailActionView.setVisibility(View.GONE);

        nameView.setText(DisplayNameUtils.getDisplayName(user));

        // The title shows only when it is not hidden and not empty; for example, title "Manager"
        // with isTitleHidden true stays gone.
        if (hideTitle || TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
        }

        // The email row is hidden for a null or empty address and otherwise shows it as the
        // subtitle.
        if (TextUtils.isEmpty(email)) {
            emailItem.setVisibility(View.GONE);
        } else {
            emailItem.setVisibility(View.VISIBLE);
            emailItem.setSubtitle(email);
        }

        if (TextUtils.isEmpty(phone)) {
            phoneItem.setVisibility(View.GONE);
        } else {
            phoneItem.setSubtitle(phone);
            phoneItem.setVisibility(View.VISIBLE);
            // When email is empty the phone row is the top visible row, so it is marked as the
            // first item; for example, email "" with phone "555" gives setFirstItem(true).
            phoneItem.setFirstItem(TextUtils.isEmpty(email));
        }
    }

    public void setListener(ClientProfileListener listener) {
        this.listener = listener;
    }

    @Override
    public void showPresence(PresenceInteractor.PresenceStatus presence) {
        //Do nothing for external profile
    }

    /**
     * Host callbacks set through setListener: onEdit for the floating edit button, onBack for the
     * toolbar up arrow.
     */
    public interface ClientProfileListener {
        void onEdit();

        void onBack();
    }
}
