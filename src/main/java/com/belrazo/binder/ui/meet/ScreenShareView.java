package com.belrazo.binder.ui.meet;

import android.support.v4.app.Fragment;

import com.belrazo.meetsdk.MeetViewHost;
import com.belrazo.meetsdk.ResultCallback;
import com.belrazo.meetsdk.share.ShareFragment;

/**
 * The screen shared in the meet, as a view the meet screen holds: its fragment shows the shared screen.
 */
public class ScreenShareView implements MeetViewHost {
    private final ShareFragment fragment = new ShareFragment();

    @Override
    public void connect(ResultCallback<Void> callback) {
        callback.onCompleted(null);
    }

    @Override
    public void disconnect(ResultCallback<Void> callback) {
        callback.onCompleted(null);
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }
}
