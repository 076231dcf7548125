/*
 * Shows the pre-login screen and sends the user into email login, SSO login, fingerprint login,
 * sign-up, QR scan or contact-us. On view creation it lays out buttons from SSO options cached in
 * preferences. Once the network is up it fetches fresh options through the login interactor, and
 * `ssoOptionsCallback` persists them and redraws the same views. The SSO presenter is attached in
 * onCreateView, cleaned up in onDestroyView, and calls back through the OnBoardingView methods to
 * drive login, progress and finish. The static `orgId` and `ssoOptions` outlive any single
 * instance, so a recreated fragment starts from the last values any instance stored.
 */
package com.belrazo.mepwl.onboarding.unlocking;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.framework.theme.ThemeManager;
import com.belrazo.binder.interactor.auth.LoginInteractor;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.model.entity.Profile;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.branding.widget.BrandingImageView;
import com.belrazo.binder.ui.branding.widget.BrandingMaterialButton;
import com.belrazo.binder.ui.branding.widget.BrandingOutlinedButton;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.common.RetryDialogBuilder;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.PreferenceUtil;
import com.belrazo.binder.ui.util.SnackbarUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.core.CoreSession;
import com.belrazo.mepsdk.LoginStateNotifier;
import com.belrazo.mepsdk.CallbackRegistry;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.diagnostics.DiagnosticsHelper;
import com.belrazo.mepsdk.internal.QRScanActivity;
import com.belrazo.mepsdk.invite.GroupJoinLinkHandler;
import com.belrazo.mepsdk.invite.PendingMeetInfo;
import com.belrazo.mepsdk.invite.SsoOptionsSerializer;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.config.AppConfig;
import com.belrazo.mepwl.contactus.ContactUsActivity;
import com.belrazo.mepwl.fingerprint.FingerprintManager;
import com.belrazo.mepwl.meet.HandleJoinMeetActivity;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.onboarding.OnBoardingHelper;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

public class UnlockingFragment extends Fragment
        implements OnBoardingView, View.OnClickListener, FingerprintManager.Callback {
    private static final String TAG = "OnBoarding";
    /**
     * Request code used both when launching the QR scanner and when matching its result in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_SCAN_QR = 1001;
    /**
     * Organization id reported by the presenter through onOrgIdReceived; when empty, buildSsoUri
     * falls back to the current user's org id.
     */
    private static String orgId = null;
    /**
     * Latest SSO options, from either the preference cache or the server; static, so every
     * instance reads the same object. It starts as an empty Profile so that reads of `clientIdpId`
     * before any load do not hit null.
     */
    private static Profile ssoOptions = new Profile();
    /**
     * Link target passed with the contact-us quick link when the configured URL is a real address.
     */
    private static final String PAGE_ORIGINAL = "default";
    /**
     * Contact-us URL value that means "open the built-in contact form" instead of a web link.
     */
    private static final String PAGE_BLANK = "true";

    private PermissionHelper permissionHelper;

    private TextView titleText;
    private TextView subtitleText;

    private BrandingMaterialButton signUpButton;

    private BrandingOutlinedButton loginButton;
    private BrandingImageButton fingerprintButton;

    private View contactUsLayout;
    private BrandingOutlinedButton contactUsButton;
    private BrandingMaterialButton sharedSsoButton;
    private BrandingMaterialButton clientSsoButton;
    private BrandingOutlinedButton employeeSsoButton;
    private View scanGroup;
    private BrandingImageView scanIcon;
    private BrandingTextView scanText;
    /**
     * True only after a server fetch succeeds; stops the connection listener from fetching again.
     */
    private boolean ssoOptionsUpdated = false;
    /**
     * Layout selector derived by OnBoardingHelper.getSsoType: 3 shows the single-SSO group, 2 and
     * 4 the two-SSO group, anything else the email group; 3 and 4 also allow fingerprint login.
     */
    private int ssoType = 0;
    private Group emailLoginGroup;
    private Group oneSsoLoginGroup;
    private Group twoSsoLoginGroup;

    private FingerprintManager fingerprintManager;
    private LoginInteractor loginInteractor;
    private CoreSession networkManager;
    /**
     * Set while a presenter-driven login started by startLoginWithType is running;
     * onSsoAuthRequired and onSsoStatusChanged read it to decide whether to close or dismiss.
     */
    private boolean ssoInProgress = false;
    /**
     * True once options are known to be usable, from either a valid cache or a successful fetch;
     * login buttons refuse to proceed while SSO is enabled and this is false.
     */
    private boolean ssoOptionsRetrieved = false;

    private SsoPresenter ssoPresenter;

    /**
     * Registered by onStart only when offline. On the first connected event it fetches SSO options
     * (unless already fetched), tells the presenter, and unregisters itself, so it fires once per
     * registration.
     */
    private final CoreSession.ConnectionListener networkListener =
            new CoreSession.ConnectionListener() {
                @Override
                public void onConnectionChanged(boolean connected) {
                    Log.d(TAG, "onNetworkStateChanged connected={}", connected);
                    if (connected) {
                        if (isSsoEnabled() && !ssoOptionsUpdated) {
                            loginInteractor.fetchSsoOptions(ssoOptionsCallback);
                        }

                        ssoPresenter.onNetworkConnected();
                        networkManager.removeConnectionListener(this);
                    }
                }
            };

    /**
     * Receives the server's SSO options. Success replaces the shared options, persists them as
     * valid and redraws the fingerprint button, login group and sign-up views. Failure only marks
     * the cache invalid and leaves the stored string and current layout as they are.
     */
    private final ResultCallback<Profile> ssoOptionsCallback =
            new ResultCallback<Profile>() {
                @Override
                public void onCompleted(final Profile profile) {
                    ssoOptions = profile;

                    final String idps = SsoOptionsSerializer.serialize(profile);
                    // Passing true treats the fresh server result as valid when picking the layout
                    // type.
                    ssoType = OnBoardingHelper.getSsoType(ssoOptions, true);

                    Log.d(TAG, "updated {}", ssoOptions);

                    saveSsoOptions(idps, true);

                    updateFingerprintButton();
                    showLoginGroup(ssoType);
                    updateSignUpViews(false);

                    // Both flags are set after the UI update; login taps made before this point
                    // still see the older retrieved state.
                    ssoOptionsUpdated = true;
                    ssoOptionsRetrieved = true;
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.w(TAG, "updateSSOOptions, errorCode={}, message={}", errorCode, message);

                    saveSsoOptions(null, false);
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ssoPresenter = new SsoPresenterImpl();
        ssoPresenter.setBaseDomain(getString(R.string.moxo_base_domain));

        networkManager = CoreSession.getInstance();
        loginInteractor = InteractorFactory.getInstance().makeLoginInteractor();

        fingerprintManager = new FingerprintManager(getActivity());
        permissionHelper = PermissionHelper.create(this);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unlocking, container, false);

        // Attached here and cleaned up in onDestroyView, so presenter callbacks arrive only while
        // a view hierarchy exists.
        ssoPresenter.attachView(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Covers the case where the fragment is destroyed while still offline and the listener
        // never removed itself.
        networkManager.removeConnectionListener(networkListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (ssoPresenter != null) {
            ssoPresenter.cleanup();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results so the callback given in requestCameraScan can run once camera
        // permission is answered.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (networkManager.isConnected()) {
            if (isSsoEnabled()) {
                Log.d(TAG, "onStart, network connected, retrieve sso options...");
                loginInteractor.fetchSsoOptions(ssoOptionsCallback);
            }

            ssoPresenter.onNetworkConnected();
        } else {
            networkManager.addConnectionListener(networkListener);
        }

        updateFingerprintButton();
        tryFingerprintLogin();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (fingerprintManager != null) {
            // Cancels any running fingerprint prompt so it does not outlive the visible screen.
            fingerprintManager.stop();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Title and subtitle are looked up before applyCustomBackground because that method hides
        // them when a custom background exists.
        titleText = view.findViewById(R.id.textView3);
        subtitleText = view.findViewById(R.id.textView4);
        if (ImageUtils.isClientPortal(getContext())) {
            subtitleText.setText(R.string.One_stop_Client_Portal);
        } else {
            subtitleText.setText(R.string.Secure_Communication);
        }

        applyCustomBackground(view);

        signUpButton = view.findViewById(R.id.unlocking_signup);
        applyMaterialButtonStyle(signUpButton);

        loginButton = view.findViewById(R.id.btn_login);
        applyOutlinedButtonStyle(loginButton);
        loginButton.setOnClickListener(this);
        loginButton.setTextColor(ThemeManager.getInstance().getBrandingColor());

        emailLoginGroup = view.findViewById(R.id.email_login_group);
        oneSsoLoginGroup = view.findViewById(R.id.one_sso_login_group);
        twoSsoLoginGroup = view.findViewById(R.id.two_sso_login_group);

        view.findViewById(R.id.img_logo)
                .setOnLongClickListener(
                        new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                DiagnosticsHelper.show(getActivity());
                                // Returning false leaves the long press unconsumed after opening
                                // diagnostics.
                                return false;
                            }
                        });

        // shared sso login button
        sharedSsoButton = view.findViewById(R.id.btn_shared_sso_login);
        applyMaterialButtonStyle(sharedSsoButton);
        sharedSsoButton.setOnClickListener(this);

        // client sso login button
        clientSsoButton = view.findViewById(R.id.btn_client_sso_login);
        applyMaterialButtonStyle(clientSsoButton);
        clientSsoButton.setOnClickListener(this);

        // employee sso login button
        employeeSsoButton = view.findViewById(R.id.btn_employee_sso_login);
        applyOutlinedButtonStyle(employeeSsoButton);
        employeeSsoButton.setOnClickListener(this);

        scanGroup = view.findViewById(R.id.unlocking_scan_group);
        fingerprintButton = view.findViewById(R.id.btn_login_fingerprint);
        fingerprintButton.setOnClickListener(this);

        contactUsButton = view.findViewById(R.id.btn_contact_us);
        contactUsButton.setOnClickListener(this);
        applyOutlinedButtonStyle(contactUsButton);

        contactUsLayout = view.findViewById(R.id.layout_contact_us);

        scanText = view.findViewById(R.id.unlocking_scan_text);
        scanIcon = view.findViewById(R.id.unlocking_scan_icon);

        applyScanStyle();

        // The cache is read only when the SSO feature is on; otherwise ssoType keeps its value, 0
        // on a fresh instance, which selects the email login group.
        if (isSsoEnabled()) {
            loadLocalSsoOptions();
        }

        updateFingerprintButton();
        showLoginGroup(ssoType);
        updateSignUpViews(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results, including a cancelled QR scan, are only logged.
        if (resultCode != Activity.RESULT_OK) {
            Log.d(TAG, "Activity request[{}] receive failure result[{}]", requestCode, resultCode);
            return;
        }

        Activity activity = getActivity();
        if (activity == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // 100 is the request code contactUs uses for the built-in contact form; a successful send
        // shows a confirmation snackbar.
        if (requestCode == 100) {
            SnackbarUtils.show(super.getView(), R.string.Message_sent, -1);
        } else if (requestCode == REQUEST_CODE_SCAN_QR) {
            // The scanner returns its decoded text in the "result" extra, which is parsed and
            // handed on as a group-join deep link.
            String result = data.getStringExtra("result");
            Log.d(TAG, "scan result: {}", result);
            GroupJoinLinkHandler.handleDeepLink(activity, Uri.parse(result));
        }
    }

    @Override
    public void onClick(View view) {
        // Routes taps by view id. The employee button starts email login instead of SSO when
        // ssoType is 2, because that layout pairs one SSO button with email login.
        int i = view.getId();
        if (R.id.btn_login == i) {
            startLogin();
        } else if (R.id.btn_shared_sso_login == i) {
            startSsoLogin(ssoOptions.clientIdpId, null);
        } else if (R.id.btn_client_sso_login == i) {
            startSsoLogin(ssoOptions.clientIdpId, null);
        } else if (R.id.btn_employee_sso_login == i) {
            if (ssoType == 2) {
                startLogin();
            } else {
                startSsoLogin(ssoOptions.employeeIdpId, null);
            }
        } else if (R.id.btn_login_fingerprint == i) {
            if (fingerprintManager != null) {
                fingerprintManager.authenticate(getActivity(), this);
            }
        } else if (R.id.btn_contact_us == i) {
            contactUs();
        }
    }

    private void applyCustomBackground(View view) {
        // getIdentifier returns 0 when no drawable named pre_login_bg_image exists in the app
        // package, which leaves the default background, logo and titles in place.
        int id =
                getResources()
                        .getIdentifier(
                                "pre_login_bg_image", "drawable", getContext().getPackageName());
        if (id != 0) {
            // Phones are forced to portrait while the custom image is shown; other devices keep
            // their orientation.
            if (ImageUtils.isPhone(getContext())) {
                if (getActivity().getRequestedOrientation()
                        != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    getActivity()
                            .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            Log.i(TAG, "use customer image for background");
            ImageView bg = view.findViewById(R.id.pro_login_bg);
            bg.setImageResource(id);
            bg.setVisibility(View.VISIBLE);
            view.findViewById(R.id.img_logo).setVisibility(View.GONE);
            if (titleText != null) {
                titleText.setVisibility(View.INVISIBLE);
            }
            if (subtitleText != null) {
                subtitleText.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void startLogin() {
        // Blocks email login while SSO is enabled but no usable options are known; checkSsoOptions
        // has already shown the retry dialog.
        if (checkSsoOptions()) {
            // sso is enabled but retrieve sso options failed, try again
            return;
        }
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(
                    OnBoardingActivity.createLoginIntent(activity, null, null, null, null, true));
        }
    }

    private void showLoginGroup(int ssoType) {
        // Exactly one of the three groups is visible after each call. For example, type 4 shows
        // the two-SSO group and hides both the email and one-SSO groups.
        switch (ssoType) {
            case 3:
                oneSsoLoginGroup.setVisibility(View.VISIBLE);
                emailLoginGroup.setVisibility(View.GONE);
                twoSsoLoginGroup.setVisibility(View.GONE);
                break;

            case 2:
            case 4:
                twoSsoLoginGroup.setVisibility(View.VISIBLE);
                emailLoginGroup.setVisibility(View.GONE);
                oneSsoLoginGroup.setVisibility(View.GONE);
                break;

            default:
                emailLoginGroup.setVisibility(View.VISIBLE);
                oneSsoLoginGroup.setVisibility(View.GONE);
                twoSsoLoginGroup.setVisibility(View.GONE);
                break;
        }
    }

    private boolean isFingerprintRequested() {
        // Automatic fingerprint login needs both the "key_handle_fingerprint" argument and a
        // credential saved earlier; without arguments it is never requested.
        return getArguments() != null
                && getArguments().getBoolean("key_handle_fingerprint", false)
                && (fingerprintManager != null && fingerprintManager.hasSavedCredential());
    }

    private boolean isFingerprintAvailable() {
        // Fingerprint login is offered only for SSO types 3 and 4 and only when the device
        // supports it.
        return (ssoType == 3 || ssoType == 4)
                && fingerprintManager != null
                && fingerprintManager.isSupported();
    }

    /**
     * Returns true, after showing a retry dialog, when SSO is enabled but options were never
     * retrieved; callers treat true as "stop here". Returns false whenever SSO is disabled or
     * options are known.
     */
    private boolean checkSsoOptions() {
        if (isSsoEnabled() && !ssoOptionsRetrieved) {
            // sso is enabled but retrieve sso options failed, try again
            showLoginError();
            return true;
        }

        Log.w(TAG, "checkSsoOptions: error!");
        return false;
    }

    private void contactUs() {
        // An empty or missing contact-us URL makes the tap do nothing.
        String url = AppConfig.getContactUsUrl(getActivity());
        if (!TextUtils.isEmpty(url)) {
            if (PAGE_BLANK.equals(url)) {
                startActivityForResult(ContactUsActivity.createIntent(getActivity()), 100);
            } else {
                QuickLinkData linkData = new QuickLinkData();
                linkData.setTarget(PAGE_ORIGINAL);
                linkData.setType(1);
                linkData.setUrl(url);

                CallbackRegistry.QuickLinkListener manager =
                        CallbackRegistry.getQuickLinkListener();
                if (manager != null) {
                    manager.onQuickLinkClicked(null, null, linkData, null);
                }
            }
        }
    }

    private boolean isTopFragment() {
        // Used by the delayed fingerprint check so the prompt appears only when this fragment is
        // what fragment_container currently shows. The cast assumes the host is an
        // AppCompatActivity.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null) {
            Log.e(TAG, "appCompatActivity is null");
            return false;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager != null) {
            Fragment fragment = manager.findFragmentById(R.id.fragment_container);
            return fragment instanceof UnlockingFragment;
        } else {
            Log.w(TAG, "getActivity().getSupportFragmentManager() is null");
        }
        return false;
    }

    private Uri buildSsoUri(final String idp) {
        // Builds base URL + /sp/startSSO with a fixed Android type, an app deep-link target, the
        // chosen identity provider id and the organization id.
        final Uri.Builder builder =
                Uri.parse(AppResources.getConfig().getBaseUrl()).buildUpon();
        // The local orgId shadows the static field, hence the qualified UnlockingFragment.orgId
        // reads.
        String orgId = TextUtils.isEmpty(UnlockingFragment.orgId)
                ? CoreSession.getInstance().getAccountManager().getCurrentUser().getOrgId()
                : UnlockingFragment.orgId;

        builder.appendPath("sp")
                .appendPath("startSSO")
                .appendQueryParameter("type", "android")
                .appendQueryParameter("target", "moxo://?action=login")
                .appendQueryParameter("idpid", idp)
                .appendQueryParameter("orgid", orgId);

        return builder.build();
    }

    private static boolean isSsoEnabled() {
        return FeatureFlags.getInstance().isEnabled(R.bool.enable_sso);
    }

    private void tryFingerprintLogin() {
        // Post twice so the fragment can become the top fragment before fingerprint login starts
        final Handler handler = new Handler();
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        handler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isTopFragment() && isFingerprintRequested()) {
                                            if (fingerprintManager != null) {
                                                fingerprintManager.authenticate(getActivity(), UnlockingFragment.this);
                                                if (getArguments() != null) {
                                                    getArguments()
                                                            .putBoolean("key_handle_fingerprint", false);
                                                }
                                            }
                                        }
                                    }
                                });
                    }
                });
    }

    private void loadLocalSsoOptions() {
        // Reads the options string and its validity flag that saveSsoOptions wrote. When the last
        // fetch failed, the stale string is still parsed but the type is computed with valid false
        // and ssoOptionsRetrieved stays false, so login buttons show the retry dialog.
        final Context context = AppResources.getAppContext();
        final boolean valid = (boolean) PreferenceUtil.get(context, "idps_valid", false);
        final String idps = (String) PreferenceUtil.get(context, "moxo_idps", "");

        ssoOptions = SsoOptionsSerializer.deserialize(idps);
        ssoType = OnBoardingHelper.getSsoType(ssoOptions, valid);
        ssoOptionsRetrieved = valid;

        Log.d(TAG, "readLocalSsoOptions(), option={}, type={}, mHasRetrievedSSOOption={}",
                ssoOptions, ssoType, ssoOptionsRetrieved);
    }

    private void applyMaterialButtonStyle(BrandingMaterialButton button) {
        // The pre_login_button_style string selects the color scheme: "white" gives a white fill
        // with branding-colored text, "black" a black fill with white text, and other values leave
        // the button's own colors.
        String style = getString(R.string.pre_login_button_style);
        if (!TextUtils.isEmpty(style) && button != null) {
            if (TextUtils.equals("white", style)) {
                button.setEnabledColor(Color.WHITE);
                button.setEnabledTextColor(ThemeManager.getInstance().getBrandingColor());
            } else if (TextUtils.equals("black", style)) {
                button.setEnabledColor(Color.BLACK);
                button.setEnabledTextColor(Color.WHITE);
            }
        }
    }

    private void applyOutlinedButtonStyle(BrandingOutlinedButton button) {
        // Outlined buttons get a transparent fill with text and stroke in the branding color for
        // "default", or in white or black for those styles; the last two first drop the branding
        // color so it does not override them.
        String style = getString(R.string.pre_login_button_style);
        if (!TextUtils.isEmpty(style) && button != null) {
            if (TextUtils.equals("default", style)) {
                button.setEnabledColor(Color.TRANSPARENT);
                button.setEnabledTextColor(ThemeManager.getInstance().getBrandingColor());
                button.setCustomStrokeColor(ThemeManager.getInstance().getBrandingColor());
            } else if (TextUtils.equals("white", style)) {
                button.clearBrandingColor();
                button.setEnabledColor(Color.TRANSPARENT);
                button.setEnabledTextColor(Color.WHITE);
                button.setCustomStrokeColor(Color.WHITE);
            } else if (TextUtils.equals("black", style)) {
                button.clearBrandingColor();
                button.setEnabledColor(Color.TRANSPARENT);
                button.setEnabledTextColor(Color.BLACK);
                button.setCustomStrokeColor(Color.BLACK);
            }
        }
    }

    private void applyFingerprintButtonStyle() {
        // Only the white and black styles recolor the fingerprint icon; any other style keeps its
        // default tint.
        String style = getString(R.string.pre_login_button_style);
        if (!TextUtils.isEmpty(style) && fingerprintButton != null) {
            if (TextUtils.equals("white", style)) {
                fingerprintButton.setCustomEnableColor(Color.WHITE);
            } else if (TextUtils.equals("black", style)) {
                fingerprintButton.setCustomEnableColor(Color.BLACK);
            }
        }
    }

    private void applyScanStyle() {
        // Scan icon and label follow the same white or black scheme as the buttons.
        String style = getString(R.string.pre_login_button_style);
        if (!TextUtils.isEmpty(style) && scanIcon != null) {
            if (TextUtils.equals("white", style)) {
                scanIcon.setCustomEnableColor(Color.WHITE);
                scanText.setTextColor(Color.WHITE);
            } else if (TextUtils.equals("black", style)) {
                scanIcon.setCustomEnableColor(Color.BLACK);
                scanText.setTextColor(Color.BLACK);
            }
        }
    }

    private void startSsoLogin(String idpId, String loginUrl) {
        // The same SSO-options guard as email login, so an SSO tap with no known options shows the
        // retry dialog instead of opening a page.
        if (checkSsoOptions()) {
            // sso is enabled but retrieve sso options failed, try again
            return;
        }

        // A fresh SSO attempt from this screen is not presenter-driven, so the in-progress flag is
        // reset before opening the page.
        ssoInProgress = false;
        // An explicit login URL is used only when no idp id is given and the URL is non-empty; for
        // example, onSsoLoginUrlRequested passes a null id and the stored URL. Otherwise the
        // start-SSO URI is built from the id.
        Uri uri = TextUtils.isEmpty(idpId) && !TextUtils.isEmpty(loginUrl) ? Uri.parse(loginUrl)
                : buildSsoUri(idpId);

        Log.d(TAG, "sso uri = " + uri.toString());
        FragmentActivity activity = getActivity();
        // The SSO page opens only when the host is OnBoardingActivity; under any other host
        // nothing happens.
        if (activity instanceof OnBoardingActivity) {
            ((OnBoardingActivity) activity).openSsoPage(uri);
        }
    }

    private void loginWithIdp(String idpId, String idpName) {
        if (ssoPresenter != null) {
            // The base domain comes from preferences and is empty when never stored; the final
            // true is passed through to the presenter unchanged.
            String baseDomain = (String)
                    PreferenceUtil.get(getContext(), "key_pref_app_base_domain", "");
            ssoPresenter.login(baseDomain, idpId, idpName, true);
        }
    }

    private void showLoginError() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        RetryDialogBuilder builder = new RetryDialogBuilder(activity);
        builder.setTitle(R.string.Something_went_wrong);
        builder.setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        // The OK button has no action, so it only dismisses; the user retries by tapping login
        // again.
        builder.setPositiveButton(R.string.OK, null);
        builder.show();
    }

    @Override
    public void onOrgIdReceived(String orgId) {
        this.orgId = orgId;
        OnBoardingHelper.loadSignUpConfig(getContext());
        OnBoardingHelper.loadScanConfig(getContext());
        updateSignUpViews(true);
    }

    @Override
    public void onSsoLoginUrlRequested() {
        // Empty when no login URL was stored, in which case startSsoLogin falls back to building
        // the URI with a null idp id.
        String loginUrl = (String) PreferenceUtil.get(getContext(), "key_sso_login_url", "");
        startSsoLogin(null, loginUrl);
    }

    @Override
    public void showError(String error) {}

    @Override
    public void showProgress() {
        ProgressHelper.show(getActivity(), null, false);
    }

    @Override
    public void hideProgress() {
        ProgressHelper.dismiss();
    }

    @Override
    public void onSsoAuthRequired(final String idpId, final String idpName) {
        PreferenceUtil.put(getContext(), "tag_sso_login", true);
        if (ssoInProgress || TextUtils.isEmpty(idpId) || !isFingerprintAvailable()) {
            ssoInProgress = false;
            closeLogin();
        } else {
            fingerprintManager.saveCredential(idpId, idpName, 200, this);
        }
    }

    @Override
    public void onSsoLoginSuccess(String idpId, String idpName) {
        if (fingerprintManager != null) {
            fingerprintManager.dismiss();
        }

        updateFingerprintButton();
        loginWithIdp(idpId, idpName);
    }

    private void updateSignUpViews(boolean applyColor) {
        // Recomputes visibility and styling of sign-up, login, scan and contact-us from the
        // current SSO options; called after cache load, server fetch and org-id receipt.
        Log.d(TAG, "updateSignUpViews: ssoOption -> {}", ssoOptions);
        // Sign-up is hidden whenever a client identity provider is configured, even if sign-up is
        // enabled in configuration.
        boolean signUpEnabled = OnBoardingHelper.isSignUpEnabled(getContext())
                && TextUtils.isEmpty(ssoOptions.clientIdpId);
        if (signUpEnabled) {
            signUpButton.setVisibility(View.VISIBLE);
            signUpButton.setOnClickListener(view -> {
                String url = OnBoardingHelper.getSignUpUrl(getContext());
                if (TextUtils.isEmpty(url)) {
                    // A sign-up tap with no configured URL shows the retry dialog instead of
                    // opening an empty page.
                    showLoginError();
                    return;
                }
                Activity activity = getActivity();
                if (activity != null) {
                    activity.startActivity(OnBoardingActivity.createSignUpIntent(activity, url));
                }
            });
        } else {
            signUpButton.setVisibility(View.GONE);
        }

        // Login is drawn filled when it is the only main action and outlined when sign-up takes
        // the filled slot.
        if (!signUpEnabled) {
            loginButton.setOutlineEnabled(false);
            applyMaterialButtonStyle((BrandingMaterialButton) loginButton);
        } else {
            loginButton.setOutlineEnabled(true);
            applyOutlinedButtonStyle(loginButton);
        }

        // The scan entry follows the same client-identity-provider rule as sign-up.
        if (OnBoardingHelper.isScanEnabled(getContext())
                && TextUtils.isEmpty(ssoOptions.clientIdpId)) {
            scanGroup.setVisibility(View.VISIBLE);
            scanGroup.setOnClickListener(view -> requestCameraScan());
        } else {
            scanGroup.setVisibility(View.GONE);
        }

        String contactUsUrl = AppConfig.getContactUsUrl(getActivity());
        // Contact-us appears only when sign-up is hidden and a URL is configured.
        boolean showContactUs = !signUpEnabled && !TextUtils.isEmpty(contactUsUrl);
        contactUsLayout.setVisibility(showContactUs ? View.VISIBLE : View.GONE);

        if (applyColor) {
            applyBrandingColors();
        }
    }

    private void requestCameraScan() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // On a permission result the scanner opens with the same request code that
        // onActivityResult matches as REQUEST_CODE_SCAN_QR.
        permissionHelper.requestPermissions(
                activity,
                new String[] {Manifest.permission.CAMERA},
                1001,
                result -> startActivityForResult(new Intent(activity, QRScanActivity.class), 1001));
    }

    @Override
    public void closeLogin() {
        LoginStateNotifier.notifyLoggedIn(getContext());
        getActivity().finish();
    }

    @Override
    public void startLoginWithType(String idpId, String idpName, int loginType) {
        ssoInProgress = true;
        if (ssoPresenter != null) {
            switch (loginType) {
                case 200:
                    loginWithIdp(idpId, idpName);
                    break;

                case 300:
                    String baseDomain = (String) PreferenceUtil.get(getContext(),
                            "key_pref_app_base_domain", "");
                    ssoPresenter.loginWithClientId(baseDomain, idpId, idpName,
                            getString(R.string.moxo_client_id), true);
                    break;

                case 100:
                    baseDomain = (String) PreferenceUtil.get(getContext(),
                            "key_pref_app_base_domain", "");
                    ssoPresenter.autoLoginWithClientId(baseDomain, idpId, idpName,
                            getString(R.string.moxo_client_id), true, true);
                    break;

                default:
                    if ("pure_sso_login_user_id".equals(idpId)
                            || "hybrid_sso_login_user_id".equals(idpId)) {
                        loginWithIdp(idpId, idpName);
                    } else {
                        baseDomain = (String) PreferenceUtil.get(getContext(),
                                "key_pref_app_base_domain", "");
                        ssoPresenter.autoLoginWithClientId(baseDomain, idpId, idpName,
                                getString(R.string.moxo_client_id), true, true);
                    }
                    break;
            }
        }
    }

    @Override
    public void onSsoStatusChanged(int status, boolean pending) {
        // Closes the fingerprint prompt once the presenter reports progress on a login it started.
        if (ssoInProgress && fingerprintManager != null) {
            fingerprintManager.dismiss();
        }
    }

    @Override
    public void onSsoFinished(boolean autoLogin) {
        if (!autoLogin) {
            PreferenceUtil.put(getContext(), "tag_sso_login", true);
        }

        ssoInProgress = false;
        LoginStateNotifier.notifyLoggedIn(getContext());

        if (PendingMeetInfo.getInstance().hasPendingMeet()) {
            Uri uri = PendingMeetInfo.getInstance().getMeetUri();
            String userId = PendingMeetInfo.getInstance().getUserId();
            String tag = PendingMeetInfo.getInstance().getTag();
            HandleJoinMeetActivity.start(getActivity(), uri, userId, tag, true);
        }

        getActivity().finish();
    }

    private void saveSsoOptions(String idps, boolean valid) {
        // Does nothing when detached. A null string keeps the previously stored options and only
        // updates the validity flag, which is how a failed fetch invalidates the cache without
        // erasing it.
        Context context = getContext();
        if (context != null) {
            if (idps != null) {
                PreferenceUtil.put(context, "moxo_idps", idps);
            }
            PreferenceUtil.put(context, "idps_valid", valid);
        }
    }

    private void applyBrandingColors() {
        // Branding colors are applied only for styles other than white and black, so those fixed
        // schemes are not overwritten.
        String style = getString(R.string.pre_login_button_style);
        if (!style.equals("white") && !style.equals("black")) {
            if (clientSsoButton != null) {
                clientSsoButton.applyBrandingColor();
            }

            if (employeeSsoButton != null) {
                employeeSsoButton.applyBrandingColor();
            }

            if (signUpButton != null) {
                signUpButton.applyBrandingColor();
            }

            if (loginButton != null) {
                loginButton.applyBrandingColor();
            }

            if (sharedSsoButton != null) {
                sharedSsoButton.applyBrandingColor();
            }

            if (contactUsButton != null) {
                contactUsButton.applyBrandingColor();
            }

            if (scanText != null) {
                scanText.setTextColor(ThemeManager.getInstance().getBrandingColor());
            }

            if (scanIcon != null) {
                scanIcon.applyBrandingTint();
            }
        }
    }

    private void updateFingerprintButton() {
        // Visibility follows the current ssoType, so this must run again after every type change,
        // as the callback and onViewCreated do.
        fingerprintButton.setVisibility(isFingerprintAvailable() ? View.VISIBLE : View.GONE);
        applyFingerprintButtonStyle();
    }
}
