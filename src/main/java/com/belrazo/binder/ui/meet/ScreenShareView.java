package com.belrazo.binder.ui.meet;

import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.common.ChatNavigator;
import com.belrazo.meetsdk.MeetViewHost;
import com.belrazo.meetsdk.ResultCallback;
import com.belrazo.meetsdk.share.ShareFragment;

/**
 * The screen (or a file) shared in the meet, as a view the meet screen holds: its fragment shows the shared screen
 * (or the file's pages).
 */
public class ScreenShareView implements MeetViewHost {
    private final ShareFragment fragment = new ShareFragment();

    /**
     * With no arguments the fragment shows the shared screen.
     */
    public ScreenShareView() {
    }

    /**
     * The arguments are set at construction, before the fragment can be attached. Null is passed
     * as viewerArgs' second argument.
     */
    public ScreenShareView(BinderFile file) {
        fragment.setArguments(ChatNavigator.viewerArgs(file, null));
    }

    /**
     * There is nothing to connect or tear down, so the callback completes at once with null, on
     * the caller's thread.
     */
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
