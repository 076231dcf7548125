/*
 * Application base class that sets up the SDKs and link handlers in the main process only, then
 * handles sessions through state shared by a main-looper Handler, the activity lifecycle callbacks
 * and the SDK listeners. onCreate starts a repeating idle check. When the time since the SDK's
 * last activity reaches sessionTimeoutMillis, the check sets sessionExpired and loggedOut,
 * unlinks, and shows a non-cancelable expiry dialog whose Dismiss button calls navigateToLanding.
 * onActivityResumed shows the landing fragment for a pending step, re-shows a dialog that could
 * not be shown earlier, and forwards foreground events.
 */
package com.belrazo.mepwl;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.belrazo.binder.base.activity.BinderActivity;
import com.belrazo.binder.core.config.FeatureFlags;
import com.belrazo.binder.auth.SessionImpl;
import com.belrazo.binder.ui.app.AppResources;
import com.belrazo.binder.ui.common.ForegroundTracker;
import com.belrazo.binder.ui.common.RetryDialogBuilder;
import com.belrazo.binder.ui.util.DocumentUtil;
import com.belrazo.binder.ui.util.ImageUtils;
import com.belrazo.binder.ui.util.PreferenceUtil;
import com.belrazo.core.CoreSession;
import com.belrazo.mepsdk.MepEvents;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.mepsdk.MepSdk;
import com.belrazo.mepsdk.MepSdkClient;
import com.belrazo.mepsdk.MepSdkConfig;
import com.belrazo.mepsdk.SdkEvents;
import com.belrazo.mepsdk.internal.landing.LandingFragment;
import com.belrazo.mepsdk.invite.InviteManager;
import com.belrazo.mepwl.acra.CrashReporter;
import com.belrazo.mepwl.storage.BiometricStore;
import com.belrazo.mepwl.integration.MoxoSchemeActivity;
import com.belrazo.mepwl.meet.MeetListener;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.quicklink.QuickLinkHandler;
import com.belrazo.mepwl.splash.SplashActivity;
import com.belrazo.sdk.LinkConfig;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.util.Log;
import com.radaee.pdf.Global;

public abstract class WlApplication extends MultiDexApplication implements
        SdkEvents.Listener,
        Application.ActivityLifecycleCallbacks,
        MepEvents.SessionExpiredListener,
        MepEvents.LogoutListener {

    /**
     * Idle limit in milliseconds. The default of 3,000,000,000 ms is about 34.7 days, and
     * loadSessionTimeout replaces it when the resource parses.
     */
    private static long sessionTimeoutMillis = 3000000000L;  //just set a large value
    /**
     * Set by the idle-expiry path, then read and reset by navigateToLanding; while it is true, the
     * biometric switch is left alone.
     */
    private boolean loggedOut = false;
    /**
     * Created only in the main process, so it stays null elsewhere, which is why
     * clearBiometricSwitch checks for null.
     */
    private BiometricStore biometricStore;
    /**
     * Consumed on the next OnBoardingActivity resume; 0 means nothing is pending.
     */
    private int pendingLandingStep;

    /**
     * If the PDF library fails to initialise, the native PDF flag is turned off at runtime; if the
     * flag is already off, nothing changes.
     */
    private void initPdfLibrary() {
        if (!Global.Init(this)) {
            if (FeatureFlags.getInstance().isEnabled(R.bool.enable_native_pdf)) {
                FeatureFlags.getInstance().disable(R.bool.enable_native_pdf);
                Log.d("WLApp", "PDF library is not licensed, use system API instead.");
            }
        }
    }

    /**
     * Clears the switch only for the two SSO user ids, writing false under the prefix plus the id
     * (for example key_biometric_switch_enable followed by pure_sso_login_user_id); any other
     * stored id leaves preferences untouched.
     */
    private void clearBiometricSwitch() {
        if (biometricStore != null) {
            String key = biometricStore.getString("key_biometric_user_id", "");
            if ("pure_sso_login_user_id".equals(key) || "hybrid_sso_login_user_id".equals(key)) {
                biometricStore.putBoolean("key_biometric_switch_enable" + key, false);
            }
        }
    }

    @Override
    public void onCreate() {
        MepSdk.setLogLevel(c.g.c.b_2.INFO);
        // All SDK setup, handlers and the repeating session check run in the main process only;
        // other processes, the remote one included, skip it. super.onCreate is still called for
        // every process.
        if (ImageUtils.isMainProcess(this) && !ImageUtils.isRemoteProcess(this)) {
            loadSessionTimeout();
            MepEvents.setSchemeHandler(uri -> {
                Intent intent = MoxoSchemeActivity.createIntent(this, uri, false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            });

            MepSdkConfig.setEnabled(true);
            MepEvents.setQuickLinkHandler(new QuickLinkHandler(this));
            MepEvents.setDeepLinkHandler(uriHandler);
            MepEvents.addSessionExpiredListener(this);

            AppResources.getTracker().addLogger(new c.g.b.b_2());
            AppResources.getTracker().setAppName("Belrazo Android");
            CrashReporter.getInstance().init(this);
            SessionImpl.init(this);

            MepSdk.init(this);
            // A saved preference overrides the resource domain, and the second init call gets it
            // before the client is attached.
            String base_domain = (String)PreferenceUtil.get(this, "key_pref_app_base_domain", getString(R.string.moxo_base_domain));
            LinkConfig config = null;
            MepSdk.init(base_domain, config);
            MepSdk.getClient().attach(this);
            // A Meet SDK failure is logged and does not stop the rest of the setup.
            try {
                MeetSdk.init(this);
            } catch (Exception e) {
                Log.e("WLApp", "meet SDK not started: {}", e);
            }

            MepEvents.addLogoutListener(this);
            biometricStore = new BiometricStore(getApplicationContext(), "key_biometric_file_name");

            //create channel for push notification
            createNotificationChannel(getString(R.string.notification_channel_id));

            // The first check runs as soon as the main looper handles it, and each run schedules
            // the next one.
            handler.sendEmptyMessage(WHAT_CHECK_SESSION_TIMEOUT);
            registerActivityLifecycleCallbacks(this);
            initPdfLibrary();

            ((MepSdkClient) MepSdk.getClient()).registerMeetListener(new MeetListener());

            //config invite flag
            InviteManager.siteNameEnabled = FeatureFlags.getInstance().isEnabled(R.bool.enable_site_name);
        }
        super.onCreate();
    }

    private static final int WHAT_CHECK_SESSION_TIMEOUT = 100;

    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message message) {
            if (message.what == WHAT_CHECK_SESSION_TIMEOUT) {

                long lastActiveTime = MepSdk.getLastActiveTime();
                // A last active time of zero never expires. Example: a resource value of 1800
                // gives a 1,800,000 ms limit, so activity 1,900,000 ms ago expires the session and
                // activity 1,700,000 ms ago does not.
                if (lastActiveTime != 0 && (System.currentTimeMillis() - lastActiveTime) >= sessionTimeoutMillis) {
                    Log.i("WLApp", "Session expired, lastActiveTime={}", lastActiveTime);


                    DocumentUtil.clearCache();

                    // Both flags are set before unlinking. sessionExpired lets a later
                    // BinderActivity resume show the dialog, and loggedOut makes navigateToLanding
                    // skip the biometric reset.
                    sessionExpired = true;
                    loggedOut = true;
                    MepSdk.unlink(new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            Log.i("WLApp", "Session Expired");
                            // This may be null; showSessionExpiredDialog then returns with
                            // sessionExpired still set, which leaves the dialog to
                            // onActivityResumed.
                            Activity a = AppResources.getCurrentActivity();
                            showSessionExpiredDialog(a);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e("WLApp", "localUnlink onError: errorCode={}, msg={}", errorCode, errorMessage);
                        }
                    });
                }

                // Re-posts on every run, expired or not, so the check continues every 30 seconds.
                super.sendEmptyMessageDelayed(WHAT_CHECK_SESSION_TIMEOUT, 30 * 1000);
            }
        }
    };

    private boolean sessionExpired;

    /**
     * Builds the dialog only when no user is logged in, but clears sessionExpired either way, so
     * later resumes don't offer it again; a null context keeps the flag. Because the dialog can't
     * be cancelled, Dismiss, and with it navigateToLanding, is the only way out.
     */
    private void showSessionExpiredDialog(Context context) {
        if (context == null) {
            return;
        }

        if (!MepSdk.isLoggedIn()) {
            RetryDialogBuilder builder = new RetryDialogBuilder(context);
            builder.setTitle(AppResources.getString(R.string.session_expired));
            builder.setMessage(AppResources.getString(R.string.To_continue_please_log_in_again));
            builder.setPositiveButton(AppResources.getString(R.string.Dismiss), (dialog, which) -> {
                dialog.dismiss();

                navigateToLanding();
            });
            builder.setCancelable(false);
            builder.show();
        }
        sessionExpired = false;
    }

    /**
     * Each deep link first goes through an SDK login; DeepLinkCallback opens it only on
     * completion.
     */
    private final MepEvents.DeepLinkHandler uriHandler = uri -> MepSdk.loginWithCallback(new DeepLinkCallback(this, uri));

    private void createNotificationChannel(String channelId) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String description = null;
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void notifyActivityForeground(Context context) {
        EventListener<Context> listener = ((MepSdkClient) MepSdk.getClient()).getForegroundListener();
        if (listener != null) {
            listener.onEvent(context);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * Showing a landing fragment ends the method. Otherwise both the expiry dialog and the
     * foreground notice can run.
     */
    @Override
    public void onActivityResumed(Activity activity) {

        if (activity instanceof OnBoardingActivity) {
            int step = pendingLandingStep;
            // 80000 maps to landing step 1 and 80010 to step 2. The pending value is cleared only
            // if the fragment was shown; otherwise it is retried on the next onboarding resume.
            if (step == 80000) {
                if (showLandingIfNeeded(activity, 1)) {
                    pendingLandingStep = 0;
                    return;
                }
            } else if (step == 80010) {
                if (showLandingIfNeeded(activity, 2)) {
                    pendingLandingStep = 0;
                    return;
                }
            }

        }

        if ((activity instanceof BinderActivity) && showLandingIfNeeded(activity, 3)) {
            return;
        }

        if ((activity instanceof BinderActivity) && sessionExpired) {
            showSessionExpiredDialog(activity);
        }

        if (ForegroundTracker.getInstance(this).isForeground()) {
            Log.d("WLApp", "onBecameForeground, activity={}", activity.getClass().getSimpleName());
            if (!(activity instanceof SplashActivity) && !InviteManager.getInstance().isShowing()) {
                notifyActivityForeground(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        InviteManager.getInstance().onPause();
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * load session timeout from resource file. We will set large value if not find.
     */
    private void loadSessionTimeout() {
        // The resource is read as seconds, so "120" becomes 120,000 ms; an empty or non-numeric
        // value keeps the previous timeout.
        String timeout = getResources().getString(R.string.session_expired_interval);
        if (!TextUtils.isEmpty(timeout)) {
            try {
                sessionTimeoutMillis = Long.parseLong(timeout) * 1000;
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onSessionExpired() {
        // Only offers landing step 3, and only on a BinderActivity; the result is ignored.
        Activity current = AppResources.getCurrentActivity();
        if (current instanceof BinderActivity) {
            showLandingIfNeeded(current, 3);
        }
    }

    /**
     * navigate to the referrer register link if one is saved, otherwise to onboarding
     */
    @Override
    public void navigateToLanding() {
        // Runs only after the expiry dialog has cleared sessionExpired. The biometric switch is
        // cleared only when this was not the idle-expiry path (loggedOut), and loggedOut is reset
        // for the next session.
        if (!sessionExpired) {
            if (!loggedOut) {
                clearBiometricSwitch();
            }

            // The referrer link is removed before it is opened, so it is used at most once.
            // Otherwise onboarding replaces the task and receives !loggedOut.
            String uri = (String) PreferenceUtil.get(this, "referrer_register_uri", "");
            if (!TextUtils.isEmpty(uri)) {
                PreferenceUtil.remove(this, "referrer_register_uri");
                startActivity(MoxoSchemeActivity.createIntent(this, Uri.parse(uri), true));
            } else {
                startActivity(OnBoardingActivity.createIntent(this, !loggedOut).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK)); // in place of the signed-in screens
            }
            loggedOut = false;
        }
    }

    /**
     * Shows landing only if landing is allowed and the org status is 200 or 300, and returns
     * whether it did. Any activity that is not an OnBoardingActivity is cast to BinderActivity, so
     * callers must pass only those two kinds.
     */
    private boolean showLandingIfNeeded(Activity activity, int step) {
        boolean shown = false;
        if (ImageUtils.isLandingAllowed(this) &&
                (CoreSession.getInstance().getOrgManager().getOrg().getStatus() == 200 ||
                        CoreSession.getInstance().getOrgManager().getOrg().getStatus() == 300)) {
            if (activity instanceof OnBoardingActivity) {
                LandingFragment.newInstance(step).show(((OnBoardingActivity) activity).getSupportFragmentManager());
            } else {
                LandingFragment.newInstance(step).show(((BinderActivity) activity).getSupportFragmentManager());
            }
            shown = true;
        }
        return shown;
    }

    @Override
    public void setPendingLandingStep(int step) {
        // The step is acted on only if it is 80000 or 80010.
        pendingLandingStep = step;
    }
}
