/*
 * Builds a profile edit form in code. createIntent carries the user's object id and user id, and
 * onCreate passes them to form with three key-and-hint pairs. form fills each field from the SDK
 * store and sends every value through SessionImpl.updateProfile on Save. Success finishes the
 * activity, while an error shows a generic toast and keeps the form open.
 */
package com.belrazo.mepsdk.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrazo.binder.auth.ResultCallback;
import com.belrazo.binder.auth.SessionImpl;
import com.belrazo.binder.core.BinderClient;
import com.belrazo.binder.model.entity.OrgMember;
import com.belrazo.mepsdk.R;

/**
 * The signed-in user's profile details, to edit: first and last name and title. Save sends them and closes.
 */
public class ProfileDetailsActivity extends Activity {

    public static Intent createIntent(Activity activity, OrgMember user) {
        return new Intent(activity, ProfileDetailsActivity.class).putExtra("object_id", user.getObjectId())
                .putExtra("user_id", user.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(form(this, getIntent().getStringExtra("object_id"), getIntent().getStringExtra("user_id"),
                "first_name", R.string.First_name, "last_name", R.string.Last_name, "title", R.string.Title));
    }

    /**
     * A form of the user's profile properties (key, hint pairs), each field (tagged with its key) filled from the
     * store; Save (android.R.id.button1) sends them, then closes the activity.
     */
    static View form(final Activity activity, String objectId, String userId, final Object... keysAndHints) {
        final LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        // keysAndHints must hold pairs: a String key, then an Integer string resource for the
        // hint. The loop steps two at a time.
        for (int i = 0; i < keysAndHints.length; i += 2) {
            EditText field = new EditText(activity);
            // The key doubles as the view's tag, so Save can find the field again with
            // findViewWithTag.
            field.setTag(keysAndHints[i]);
            field.setHint((Integer) keysAndHints[i + 1]);
            field.setText(BinderClient.getSdk().getStore().getStringProperty(objectId, userId, (String) keysAndHints[i]));
            form.addView(field);
        }
        Button save = new Button(activity);
        save.setId(android.R.id.button1);
        save.setText(R.string.Save);
        save.setOnClickListener(v -> {
            // values keeps the layout of keysAndHints with each hint replaced by the field's
            // current text. For example, ("first_name", hint, "last_name", hint) gives
            // ["first_name", "A", "last_name", "B"].
            String[] values = new String[keysAndHints.length];
            for (int i = 0; i < values.length; i += 2) {
                values[i] = (String) keysAndHints[i];
                values[i + 1] = ((EditText) form.findViewWithTag(values[i])).getText().toString();
            }
            // Every field is sent in one call, whether it was edited or not.
            SessionImpl.getInstance().updateProfile(new ResultCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    activity.finish();
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Toast.makeText(activity, R.string.Something_went_wrong, Toast.LENGTH_LONG).show();
                }
            }, values);
        });
        form.addView(save);
        return form;
    }
}
