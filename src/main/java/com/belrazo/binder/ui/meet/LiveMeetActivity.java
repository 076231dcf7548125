package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * The meet's host: the live meet screen (LiveMeetFragment) and the pages it opens (details, participants), each
 * with its own bar rather than the window's.
 */
public class LiveMeetActivity extends MXStackActivity {

    /** The running meet's screen; args are its arguments (e.g. "panel_id", the panel it shows first). */
    public static Intent createIntent(Context context, Bundle args) {
        Intent intent = createIntent(context, LiveMeetActivity.class, LiveMeetFragment.class.getName(), args, null);
        return context instanceof android.app.Activity ? intent : intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
