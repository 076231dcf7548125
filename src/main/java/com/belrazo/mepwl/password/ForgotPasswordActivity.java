/*
 * Runs the forgot-password flow as a stack of fragments in one container. onCreate adds
 * SendResetLinkFragment as the root. ResetFlowListener callbacks then push either the link-sent
 * result screen or the verification-code screen. The verification listener chooses between going
 * back, the sign-up style set-password screen and SetNewPasswordFragment. Each pushed step gets a
 * back-stack entry, so back navigation unwinds one step at a time, but onBackPressed overrides
 * this for the final password step and for fragments that handle back themselves. A finished new
 * password ends the activity with RESULT_OK.
 */
package com.belrazo.mepwl.password;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.belrazo.binder.core.base.BaseActivity;
import com.belrazo.binder.model.entity.UserSummary;
import com.belrazo.mepwl.R;
import com.belrazo.mepwl.register.SignUpFragment;

public class ForgotPasswordActivity extends BaseActivity implements ResetFlowListener {

    /**
     * Pops every back-stack entry synchronously. Only the root fragment from onCreate stays,
     * because it was added without a back-stack entry.
     */
    private void clearBackStack() {
        FragmentManager sup = getSupportFragmentManager();
        while (sup.getBackStackEntryCount() != 0) {
            sup.popBackStackImmediate();
        }
    }

    /**
     * The fragment now occupying the container, which is the most recently added one.
     */
    private Fragment currentFragment() {
        FragmentManager sup = getSupportFragmentManager();
        return sup.findFragmentById(R.id.fragment_container);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, ForgotPasswordActivity.class);
    }

    /**
     * Reuses a VerifyCodeFragment already registered under its tag, or builds a phone or email
     * instance. Either way it is added on top with a back-stack entry.
     */
    @Override
    public void showVerificationStep(String account, boolean isPhone) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(VerifyCodeFragment.TAG);
        if (f == null) {
            // A null or deactivated user goes back to the first screen and lets it show the
            // account status. A user who needs sign-up goes to the set-password screen, and any
            // other user goes to the new-password step.
            VerifyCodeFragment.VerifyListener l = (code, user) -> {
                if (user == null || user.isDeactivated()) {
                    // Runs before the lookup so that the pop can expose SendResetLinkFragment. The
                    // status check happens only if that fragment ends up on top.
                    onBackPressed();
                    Fragment currentFragment = currentFragment();
                    if (currentFragment instanceof SendResetLinkFragment) {
                        SendResetLinkFragment fragment = (SendResetLinkFragment) currentFragment;
                        fragment.checkAccountStatus(user);
                    }
                } else if (user.needsSignUp()) {
                    showSetPasswordFragment(user, code);
                } else {
                    showSetNewPasswordStep(account, code, isPhone);
                }
            };
            if (isPhone) {
                f = VerifyCodeFragment.newPhoneInstance(account, null, l);
            } else {
                f = VerifyCodeFragment.newEmailInstance(account, null, l);
            }
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragment_container, f, VerifyCodeFragment.TAG);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Opens SignUpFragment with arguments for an existing user plus the verified code. A fragment
     * already registered under the tag is reused.
     */
    public void showSetPasswordFragment(UserSummary user, String code) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(SignUpFragment.TAG);
        if (f == null) {
            f = SignUpFragment.newInstance(SignUpFragment.createExistingUserArgs(user, code));
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragment_container, f, SignUpFragment.TAG);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Adds the result screen only when none is registered under its tag, so repeated calls do not
     * stack a second copy.
     */
    @Override
    public void showResetLinkResult(String domain, String email) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("ResetLinkResultFragment");
        if (f == null) {
            f = ResetLinkResultFragment.newInstance(domain, email);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_container, f, "ResetLinkResultFragment");
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    public void showSetNewPasswordStep(String account, String code, boolean isPhone) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("SetNewPasswordFragment");
        if (f == null) {
            // The completion callback finishes with RESULT_OK only when done is true. False leaves
            // the step open.
            f = SetNewPasswordFragment.newInstance(account, code, isPhone, done -> {
                if (done) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        }

        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragment_container, f, "SetNewPasswordFragment");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * The new-password step closes the whole activity instead of returning to verification. A
     * BackPressHandler fragment gets the first chance to handle back. If it declines and is a
     * SignUpFragment, the stack is cleared back to the root screen. Other declining handlers leave
     * the screen as it is, and all remaining fragments get the default back behavior.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        Fragment fragment = fm.findFragmentById(R.id.fragment_container);
        if (fragment instanceof SetNewPasswordFragment) {
            finish();
        } else if (fragment instanceof BackPressHandler) {
            if (!((BackPressHandler) fragment).handleBackPress()) {
                if (fragment instanceof SignUpFragment) {
                    clearBackStack();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getTargetStatusBarColor() {
        // Alpha 0x1A (26 of 255, about 10%) over black: a faint translucent tint.
        return Color.parseColor("#1A000000");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wl_activity_forgot_password);

        FragmentManager fm = getSupportFragmentManager();
        // The root is added only when the container is empty. After recreation the restored
        // fragment is kept rather than duplicated. No back-stack entry is made, so the default
        // back handling has nothing to pop on this screen.
        Fragment f = fm.findFragmentById(R.id.fragment_container);
        if (f == null) {
            f = SendResetLinkFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_container, f, "SendResetLinkFragment");
            ft.commit();
        }
    }

}
