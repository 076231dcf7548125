package com.belrazo.sdk.meet.impl;

import android.widget.ImageButton;

import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;

/**
 * The hooks a host app sets on one meet session (registered with ActionListenerManager under the session id); a
 * null hook leaves the meet screen's own behaviour.
 */
public abstract class MeetSessionControllerImpl {

    /** What the host app allows in the meet screen. */
    public interface MeetSessionConfig {
        boolean isMinimizeViewEnabled();

        boolean isChatEnabled();

        boolean isAutoShareHostLocation();
    }

    public abstract MeetSessionConfig getMeetSessionConfig();

    public abstract ActionListener<Void> getEndOrLeaveMeetActionListener();

    public abstract ActionListener<Void> getSwitchToFloatingViewActionListener();

    public abstract ActionListener<Void> getInviteMemberActionListener();

    public abstract ActionListener<Void> getAddSharingFilesActionListener();

    /** Checks a second factor before files are shared; the callback gets whether it may go on. */
    public abstract ActionListener<ApiCallback<Boolean>> get2FAActionListener();

    public abstract ApiCallback<ImageButton> getOnAudioButtonCreatedCallback();

    public abstract ApiCallback<ImageButton> getOnSpeakerButtonCreatedCallback();
}
