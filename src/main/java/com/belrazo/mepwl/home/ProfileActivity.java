/*
 * Hosts the signed-in user's profile screen in a container view built in code rather than from a
 * layout. After a recreation it reuses the fragment the system restored; on a first start it picks
 * the fragment from the current session user. A client profile reports edit and up presses back to
 * this activity through its listener.
 */
package com.belrazo.mepwl.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.belrazo.binder.auth.SessionImpl;
import com.belrazo.binder.base.activity.BinderActivity;
import com.belrazo.mepsdk.profile.ClientProfileFragment;
import com.belrazo.mepsdk.profile.ProfileDetailsActivity;
import com.belrazo.mepsdk.profile.ProfileFragment;
import com.belrazo.mepwl.R;

/**
 * The signed-in user's own profile, opened from the home: ProfileFragment for an internal user,
 * ClientProfileFragment for a client user (its edit button opens the profile details, its up button closes).
 */
public class ProfileActivity extends BinderActivity implements ClientProfileFragment.ClientProfileListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout placement = new FrameLayout(this);
        // The id lets the add below and the later lookup refer to this same container; the
        // fragment is placed by that id.
        placement.setId(R.id.snackBarPlacement);
        setContentView(placement);
        Fragment restored = getSupportFragmentManager().findFragmentById(R.id.snackBarPlacement);
        // The fragment manager has already restored its fragment, so adding another would stack a
        // second profile; the restored instance is new, so its listener has to be set again.
        if (restored != null) {
            if (restored instanceof ClientProfileFragment) {
                ((ClientProfileFragment) restored).setListener(this);
            }
            return;
        }
        Fragment profile;
        if (SessionImpl.getInstance().getCurrentUser().isInternalUser()) {
            profile = new ProfileFragment();
        } else {
            ClientProfileFragment client = new ClientProfileFragment();
            client.setListener(this);
            profile = client;
        }
        getSupportFragmentManager().beginTransaction().add(R.id.snackBarPlacement, profile).commit();
    }

    @Override
    public void onEdit() {
        // Edit opens the details screen for whoever is signed in right now, read from the session
        // at the moment of the press.
        startActivity(ProfileDetailsActivity.createIntent(this, SessionImpl.getInstance().getCurrentUser()));
    }

    @Override
    public void onBack() {
        finish();
    }
}
