/*
 * Joins the meet named in a link and opens the meet screen, closing itself once there is an
 * outcome. If the user is already in that meet, the screen opens right away instead.
 */
package com.belrazo.mepwl.meet;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.binder.ui.meet.MeetManager;

/**
 * Joins the meeting a link points to ("meet_id"), for the given user, and opens its screen; a meet that cannot be
 * joined is told with the server's reason.
 */
public class HandleJoinMeetActivity extends Activity {

    public static void start(Activity activity, Uri meetUri, String userId, String tag,
            boolean afterLogin) {
        Intent intent = new Intent(activity, HandleJoinMeetActivity.class);
        intent.setData(meetUri);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // meetId is null when the intent has no data or the link has no meet_id parameter; it is
        // passed on unchanged.
        String meetId = getIntent().getData() == null ? null : getIntent().getData().getQueryParameter("meet_id");
        if (MeetManager.isCurrentMeet(meetId)) {
            ChatNavigator.openMeet(this, null, null);
            finish();
            return;
        }
        // Each callback that acts also finishes, so this screen stays up only while the join is
        // pending.
        MeetManager.getInstance().joinMeet(meetId, new MeetManager.MeetJoinCallback() {
            @Override
            public void onMeetInfo(MeetManager.MeetInfo info) {
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                // The toast shows the server's error text as given.
                Toast.makeText(HandleJoinMeetActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onJoined(String sessionKey) {
                ChatNavigator.openMeet(HandleJoinMeetActivity.this, null, null);
                finish();
            }
        }, null);
    }
}
