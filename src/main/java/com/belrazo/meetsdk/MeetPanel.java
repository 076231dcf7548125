package com.belrazo.meetsdk;

import android.support.v4.app.Fragment;

/**
 * This interface defines the API of MeetPanel.
 */
public interface MeetPanel {

    /**
     * Interface definition for a callback to be invoked when the Meet Panel is ready to load.
     */
    interface MeetPanelListener {
        /**
         * Callback when the panel is available.
         *
         * @param panel The panel instance.
         */
        void onPanelReady(MeetPanel panel);
    }

    /**
     * Get the annotator instance.
     *
     * @return The annotator instance.
     */
    Annotator getAnnotator();

    /**
     * Get the Fragment of MeetPanel.
     *
     * @return The Fragment of MeetPanel.
     */
    Fragment getFragment();

    /**
     * Connect to the call.
     *
     * @param callback The callback function which will be invoked by calling connect.
     */
    void connect(ResultCallback<Void> callback);

    /**
     * Join the meeting session by given a sessionKey.
     *
     * @param sessionKey The key of the meeting session.
     * @param callback The callback function which will be invoked by calling joinSession.
     */
    void joinSession(String sessionKey, ResultCallback<Void> callback);
}
