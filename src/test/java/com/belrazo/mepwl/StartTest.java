/*
 * Checks the launch path. The process's application is MepwlApplication. SplashActivity starts
 * OnBoardingActivity after setup and finishes itself. The onboarding screen, built from that same
 * intent, shows its login button.
 */
package com.belrazo.mepwl;

import android.content.Intent;

import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.mepwl.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesOnboardingWithLoginButton() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MepwlApplication);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The intent the splash started is reused below, so the onboarding screen gets the same
        // extras.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class, next).setup().get();
        // isShown also requires every parent to be visible, not just the button itself.
        assertTrue(onboarding.findViewById(R.id.btn_login).isShown());
    }
}
