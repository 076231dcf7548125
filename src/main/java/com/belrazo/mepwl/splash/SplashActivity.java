package com.belrazo.mepwl.splash;

import android.app.Activity;
import android.os.Bundle;

import com.belrazo.mepsdk.MepSdk;
import com.belrazo.mepwl.navigation.Navigator;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;

/**
 * The launcher: opens the home for a signed-in user, the onboarding screen otherwise.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MepSdk.isLoggedIn()) {
            Navigator.openHome(this, null, "splash");
        } else {
            startActivity(OnBoardingActivity.createIntent(this, true));
        }
        // Finishes in every case, so pressing back from home or onboarding leaves the app instead
        // of returning here.
        finish();
    }
}
