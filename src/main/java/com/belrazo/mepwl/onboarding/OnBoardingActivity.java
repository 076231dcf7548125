package com.belrazo.mepwl.onboarding;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.belrazo.binder.api.interactor.GroupMemberInteractorImpl;
import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.ui.util.ActivityNav;
import com.belrazo.binder.ui.util.PreferenceUtil;
import com.belrazo.mepwl.R;
import com.belrazo.binder.model.entity.UserSummary;
import com.belrazo.mepwl.login.LoginFragment;
import com.belrazo.mepwl.login.LoginView;
import com.belrazo.mepwl.password.BackPressHandler;
import com.belrazo.mepwl.register.SignUpFragment;
import com.belrazo.mepwl.onboarding.unlocking.UnlockingFragment;
import com.belrazo.util.Log;

/**
 * The signed-out screens in one container: the onboarding screen with its login choices, the
 * login form, and sign-up.
 */
public class OnBoardingActivity extends AppCompatActivity {
    private static final String TAG = "OnBoarding";
    private static final String EXTRA_PAGE = "page";
    private static final String PAGE_LOGIN = "login";
    private static final String PAGE_SIGN_UP = "sign_up";
    private static final String KEY_HANDLE_FINGERPRINT = "key_handle_fingerprint";

    /** The onboarding screen; handleFingerprint lets it offer fingerprint sign-in on its own. */
    public static Intent createIntent(Context context, boolean handleFingerprint) {
        return new Intent(context, OnBoardingActivity.class)
                .putExtra(KEY_HANDLE_FINGERPRINT, handleFingerprint);
    }

    /** The login form, filled with what is already known. */
    public static Intent createIntent(Context context, String domain, String email, String phone,
            String qrToken, boolean handleFingerprint) {
        return createLoginIntent(context, domain, email, phone, qrToken, handleFingerprint);
    }

    public static Intent createLoginIntent(Context context, String domain, String email,
            String phone, String qrToken, boolean handleFingerprint) {
        return createIntent(context, handleFingerprint)
                .putExtra(EXTRA_PAGE, PAGE_LOGIN)
                .putExtra("domain", domain)
                .putExtra("email", email)
                .putExtra("phone", phone)
                .putExtra("qr_token", qrToken);
    }

    public static Intent createSignUpIntent(Context context, String url) {
        return new Intent(context, OnBoardingActivity.class)
                .putExtra(EXTRA_PAGE, PAGE_SIGN_UP)
                .putExtra("url", url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        if (savedInstanceState == null) {
            Fragment fragment = createFragment(getIntent());
            if (fragment == null) {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
        }
    }

    /** The one place that picks the screen for an intent's page. */
    private Fragment createFragment(Intent intent) {
        String page = intent.getStringExtra(EXTRA_PAGE);
        if (page == null) {
            Bundle args = new Bundle();
            args.putBoolean(KEY_HANDLE_FINGERPRINT,
                    intent.getBooleanExtra(KEY_HANDLE_FINGERPRINT, false));
            UnlockingFragment fragment = new UnlockingFragment();
            fragment.setArguments(args);
            return fragment;
        }
        if (PAGE_LOGIN.equals(page)) {
            return LoginFragment.newInstance(intent.getStringExtra("domain"),
                    intent.getStringExtra("email"), intent.getStringExtra("phone"),
                    intent.getStringExtra("qr_token"));
        }
        if (PAGE_SIGN_UP.equals(page)) {
            // A sign-up link carries a QR token (new user), or an invitation token (and the QR token
            // it came from, if any) whose member the server names first, putting it into the store.
            String url = intent.getStringExtra("url");
            Uri link = url == null ? Uri.EMPTY : Uri.parse(url);
            String token = link.getQueryParameter("token");
            String qrToken = link.getQueryParameter("qr_token");
            if (token == null) {
                // Without either token there is nobody to sign up with: no page.
                return TextUtils.isEmpty(qrToken) ? null : SignUpFragment.newInstance(SignUpFragment.createQrArgs(qrToken));
            }
            new GroupMemberInteractorImpl().retrieveMember(token, new ResultCallback<UserSummary>() {
                @Override
                public void onCompleted(UserSummary user) {
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                            SignUpFragment.newInstance(SignUpFragment.createTokenArgs(token, user, qrToken)))
                            .commitAllowingStateLoss();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.w(TAG, "No member for the invitation: {}", errorMessage);
                    finish();
                }
            });
            return new Fragment();
        }
        Log.w(TAG, "No screen for page {}", page);
        return null;
    }

    /** A screen that takes the back press itself (sign-up pages) keeps it. */
    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (!(top instanceof BackPressHandler) || !((BackPressHandler) top).handleBackPress()) {
            super.onBackPressed();
        }
    }

    /** An identity provider's answer (a scheme link with user_id and token) for the screen shown. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri answer = intent.getData();
        if (answer == null) {
            return;
        }
        String userId = answer.getQueryParameter("user_id");
        String token = answer.getQueryParameter("token");
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (top instanceof LoginView) {
            ((LoginView) top).handleTokenLogin(userId, token);
        } else if (top instanceof UnlockingFragment) {
            ((UnlockingFragment) top).onSsoLoginSuccess(userId, token);
        }
    }

    public void startSso(Uri uri) {
        openSsoPage(uri);
    }

    /**
     * Opens the identity provider's sign-in page, kept as the page to sign in at again; its answer
     * comes back as a scheme link.
     */
    public void openSsoPage(Uri uri) {
        PreferenceUtil.put(this, "key_sso_login_url", uri.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (ActivityNav.canResolve(this, intent)) {
            startActivity(intent);
        } else {
            Log.w(TAG, "Nothing can open {}", uri);
        }
    }
}
