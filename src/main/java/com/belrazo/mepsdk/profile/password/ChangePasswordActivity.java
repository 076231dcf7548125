/*
 * On Save, sends the old and new passwords from the layout's two text fields to
 * SessionImpl.changePassword. Success sets RESULT_OK and finishes. A failure keeps the screen open
 * and writes a message into the error view.
 */
package com.belrazo.mepsdk.profile.password;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.auth.SessionImpl;
import com.belrazo.mepsdk.R;

/**
 * Changes the signed-in user's password: the current one and the new one. Ends with RESULT_OK once changed;
 * a refusal is shown on the screen.
 */
public class ChangePasswordActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mep_activity_change_password);
        final TextView error = findViewById(R.id.change_password_error);
        // Both fields are read at tap time, so each tap sends what is typed at that moment.
        findViewById(R.id.change_password_save).setOnClickListener(v -> SessionImpl.getInstance().changePassword(
                ((TextView) findViewById(R.id.change_password_old)).getText().toString(),
                ((TextView) findViewById(R.id.change_password_new)).getText().toString(),
                new ResultCallback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        // 403 maps to a wrong current password, 422 to a new password that fails
                        // the requirements, and any other code to a generic message. The server's
                        // error text is never shown.
                        error.setText(errorCode == 403 ? R.string.Incorrect_current_password : errorCode == 422
                                ? R.string.The_new_password_does_not_meet_the_requirements : R.string.Something_went_wrong);
                    }
                }));
    }
}
