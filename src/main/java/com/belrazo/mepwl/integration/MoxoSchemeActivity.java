package com.belrazo.mepwl.integration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belrazo.mepsdk.MepSdk;
import com.belrazo.mepwl.navigation.Navigator;
import com.belrazo.mepwl.onboarding.OnBoardingActivity;
import com.belrazo.util.Log;

/**
 * Receives links in the app's own scheme and opens the app where the link belongs: the home for
 * a signed-in user, the onboarding screen otherwise.
 */
public class MoxoSchemeActivity extends Activity {
    private static final String TAG = "SchemeLink";
    private static final String EXTRA_FROM_LANDING = "from_landing";

    /** fromLanding: the link was saved before a logout and is followed on the way to landing. */
    public static Intent createIntent(Context context, Uri uri, boolean fromLanding) {
        Intent intent = new Intent(context, MoxoSchemeActivity.class);
        intent.setData(uri);
        intent.putExtra(EXTRA_FROM_LANDING, fromLanding);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        Log.i(TAG, "link={}, fromLanding={}", uri,
                getIntent().getBooleanExtra(EXTRA_FROM_LANDING, false));
        if (uri != null && "login".equals(uri.getQueryParameter("action")) && !MepSdk.isLoggedIn()) {
            // An identity provider's answer goes back to the onboarding screen that asked for it.
            startActivity(new Intent(this, OnBoardingActivity.class).setData(uri)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        } else if (MepSdk.isLoggedIn()) {
            Navigator.openHome(this, null, "scheme");
        } else {
            startActivity(OnBoardingActivity.createIntent(this, false));
        }
        finish();
    }
}
