package com.belrazo.mepwl.meet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.belrazo.mepwl.R;

/**
 * Joins the meeting a link points to, for the given user.
 */
public class HandleJoinMeetActivity extends Activity {

    public static void start(Activity activity, Uri meetUri, String userId, String tag,
            boolean afterLogin) {
        Intent intent = new Intent(activity, HandleJoinMeetActivity.class);
        intent.setData(meetUri);
        intent.putExtra("user_id", userId);
        intent.putExtra("tag", tag);
        intent.putExtra("after_login", afterLogin);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Meetings are not part of this app build.
        Toast.makeText(this, R.string.Meetings_are_not_available, Toast.LENGTH_LONG).show();
        finish();
    }
}
