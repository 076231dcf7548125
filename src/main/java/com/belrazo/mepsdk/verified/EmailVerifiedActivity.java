/*
 * Shows a user's email address in a bare text view, passed from start through the intent's "email"
 * extra.
 */
package com.belrazo.mepsdk.verified;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BaseUser;

/**
 * A user's email address, as the profile's email action shows it.
 */
public class EmailVerifiedActivity extends Activity {

    public static void start(Activity activity, BaseUser user) {
        // The email is copied at launch, so later changes to the user do not reach an open screen.
        activity.startActivity(new Intent(activity, EmailVerifiedActivity.class).putExtra("email", user.getEmail()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView email = new TextView(this);
        // Started without the extra, getStringExtra gives null and the view shows no text.
        email.setText(getIntent().getStringExtra("email"));
        setContentView(email);
    }
}
