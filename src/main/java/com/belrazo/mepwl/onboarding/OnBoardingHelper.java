package com.belrazo.mepwl.onboarding;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Organization;
import com.belrazo.binder.model.entity.Profile;
import com.belrazo.binder.ui.util.PreferenceUtil;
import com.belrazo.core.CoreSession;
import com.belrazo.mepwl.R;

/**
 * What the onboarding screen offers: the login buttons for the organization's identity providers,
 * sign-up and QR scan as the organization allows them.
 */
public final class OnBoardingHelper {
    private static final String KEY_SIGN_UP_ENABLED = "key_sign_up_enabled";
    private static final String KEY_SCAN_ENABLED = "key_scan_enabled";
    private static final String KEY_SIGN_UP_URL = "key_sign_up_url";

    private OnBoardingHelper() {
    }

    /**
     * 0: email login only; 2: client SSO plus email login for employees; 3: one SSO button, the
     * same provider for everyone; 4: separate client and employee SSO buttons. Options not known
     * to be current (valid false) count as email login.
     */
    public static int getSsoType(Profile options, boolean valid) {
        // Without a client provider this is email login, even when an employee provider is set.
        if (!valid || options == null || TextUtils.isEmpty(options.clientIdpId)) {
            return 0;
        }
        if (TextUtils.isEmpty(options.employeeIdpId)) {
            return 2;
        }
        // Equal client and employee provider ids give 3, and different ones give 4.
        return options.clientIdpId.equals(options.employeeIdpId) ? 3 : 4;
    }

    /** Remembers whether the organization lets users create accounts, and its sign-up page. */
    public static void loadSignUpConfig(Context context) {
        Organization org = CoreSession.getInstance().getOrgManager().getOrganization();
        // Without a context or a known organization, the stored values stay as they were, so the
        // last known settings remain.
        if (context != null && org != null) {
            PreferenceUtil.put(context, KEY_SIGN_UP_ENABLED, !org.isUserCreationDisabled());
            // An organization without this config key stores an empty URL, which isSignUpEnabled
            // treats as sign-up off.
            PreferenceUtil.put(context, KEY_SIGN_UP_URL, CoreSession.getInstance().getOrgManager()
                    .getOrgConfig().getString("OrgConfig_Sign_Up_Url", ""));
        }
    }

    /** Remembers whether the organization accepts QR codes. */
    public static void loadScanConfig(Context context) {
        Organization org = CoreSession.getInstance().getOrgManager().getOrganization();
        if (context != null && org != null) {
            PreferenceUtil.put(context, KEY_SCAN_ENABLED, org.isQrCodeEnabled());
        }
    }

    /** Sign-up needs the organization's consent and a sign-up page. */
    public static boolean isSignUpEnabled(Context context) {
        // A value never stored reads as false, and the context is checked before getSignUpUrl
        // needs it.
        return context != null && (boolean) PreferenceUtil.get(context, KEY_SIGN_UP_ENABLED, false)
                && !TextUtils.isEmpty(getSignUpUrl(context));
    }

    /** The app's own sign-up page if it has one, else the organization's. */
    public static String getSignUpUrl(Context context) {
        // The context must not be null here, because this method does not check it.
        String url = context.getString(R.string.moxo_sign_up_url);
        // An empty app string falls back to the stored organization URL, which may itself be
        // empty.
        return !TextUtils.isEmpty(url) ? url : (String) PreferenceUtil.get(context, KEY_SIGN_UP_URL, "");
    }

    public static boolean isScanEnabled(Context context) {
        // This reads false until loadScanConfig has stored a value.
        return context != null && (boolean) PreferenceUtil.get(context, KEY_SCAN_ENABLED, false);
    }
}
