/*
 * Reads three fields from the layout, checks that none is blank, then posts them through the login
 * interactor's contactUs call. While the request runs a progress indicator is shown. Success
 * closes the screen with RESULT_OK for the caller; failure keeps it open.
 */
package com.belrazo.mepwl.contactus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.mepwl.R;
import com.belrazo.sdk.common.impl.InteractorFactory;

/**
 * The built-in contact form: sends the user's email, name and message to the server and
 * finishes with RESULT_OK once it is sent.
 */
public class ContactUsActivity extends Activity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ContactUsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.Contact_Us);
        setContentView(R.layout.activity_contact_us);
        // Sending starts only from this button.
        findViewById(R.id.contact_us_send).setOnClickListener(v -> send());
    }

    private void send() {
        String email = text(R.id.contact_us_email);
        String name = text(R.id.contact_us_name);
        String message = text(R.id.contact_us_message);
        // Because text() trims, a field holding only spaces counts as empty and blocks sending.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(name) || TextUtils.isEmpty(message)) {
            Toast.makeText(this, R.string.Please_fill_in_all_fields, Toast.LENGTH_SHORT).show();
            return;
        }
        ProgressHelper.show(this, null, false);
        InteractorFactory.getInstance().makeLoginInteractor().contactUs(email, name, message, new ResultCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                // The progress is dismissed on both outcomes, so it never outlives the request.
                ProgressHelper.dismiss();
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // The screen and its typed fields stay, so the user can send again; errorCode and
                // errorMessage are not shown.
                ProgressHelper.dismiss();
                Toast.makeText(ContactUsActivity.this, R.string.Something_went_wrong,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String text(int id) {
        // Assumes each id names an EditText in activity_contact_us; another view type would fail
        // the cast.
        return ((EditText) findViewById(id)).getText().toString().trim();
    }
}
