package com.belrazo.meetsdk;

import android.support.v4.app.Fragment;

/**
 * This interface defines API for host a view for session scenario.
 */
public interface MeetViewHost {

    /**
     * Listener interface for this session live view.
     *
     * The user needs to monitor the view status change, please register a listener object which
     * implements this interface.
     */
    interface MeetViewListener {
        /**
         * Callback function is called when the view content is loaded.
         *
         * @param meetView  The MeetView instance.
         */
        void onViewReady(MeetViewHost meetView);

        /**
         * Callback function is called when error occurs.
         *
         * @param meetView  The MeetView instance.
         * @param error     The error instance.
         */
        void onViewError(MeetViewHost meetView, MeetError error);
    }

    /**
     * Connect the MeetView to a meeting session.
     *
     * @param callback The callback instance.
     */
    void connect(ResultCallback<Void> callback);

    /**
     * Disconnect the MeetView from the meeting session.
     *
     * @param callback The callback instance.
     */
    void disconnect(ResultCallback<Void> callback);

    /**
     * Get the fragment instance related to this view.
     *
     * @return The fragment instance.
     */
    Fragment getFragment();
}
