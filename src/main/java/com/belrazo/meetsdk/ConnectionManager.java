package com.belrazo.meetsdk;

import java.util.List;

/**
 * This interface defines the API of ConnectionManager
 */
public interface ConnectionManager {
    /**
     * Connect to the meet session.
     *
     * @param callback The callback function after connect action take effect.
     */
    void connect(ResultCallback<Void> callback);

    /**
     * Disconnect to the meet session.
     *
     * @param callback The callback function after action take effect.
     */
    void disconnect(ResultCallback<Void> callback);

    /**
     * Reconnect to the meet session.
     *
     * @param callback The callback function after reconnect action take effect.
     */
    void reconnect(ResultCallback<Void> callback);

    /**
     * Levels run 0 to 3 and grow as the signal gets worse: Good is 0 and Bad is 3. Weak maps to
     * level 2.
     */
    enum SignalQuality {
        /**
         *The signal quality is good.
         */
        Good(0),
        /**
         * The signal quality is medium.
         */
        Medium(1),
        /**
         * The signal quality is poor.
         */
        Weak(2),
        /**
         * The signal quality is bad.
         */
        Bad(3);

        /**
         * The numeric level is fixed per constant and is what fromLevel matches against.
         */
        private int level;
        SignalQuality(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }

        // Unknown levels fall back to Good
        public static SignalQuality fromLevel(int level) {
            // Linear scan over the four constants; the first one whose level matches wins, and the
            // levels are unique.
            for(SignalQuality quality : values()) {
                if(quality.getLevel() == level) {
                    return quality;
                }
            }
            return Good;
        }
    }

    /**
     * Carries the participant whose status entry is delivered through onUserEntriesUpdated.
     */
    class UserEntry {
        public Participant participant;
    }

    /**
     * Listener interface for connection changes.
     * <p/>
     * The user needs to watch the connection callback, please register a listener object which implements this interface.
     */
    interface ConnectionListener {
        /**
         * When user joins the session successfully, this callback will be called.
         * @param manager The ConnectionManager instance.
         */
        void onConnected(ConnectionManager manager);

        /**
         * When failed to join the session, this callback will be called with error.
         * @param manager The ConnectionManager instance.
         * @param error The MeetError instance.
         */
        void onConnectionError(ConnectionManager manager, MeetError error);

        /**
         * This callback will be called when user is disconnected.
         * @param manager The ConnectionManager instance.
         */
        void onDisconnected(ConnectionManager manager);

        /**
         * This callback will be called when the participants of the session are updated.
         * @param manager The ConnectionManager instance.
         * @param participants The participants of the session.
         */
        void onParticipantsUpdated(ConnectionManager manager,
                                   List<Participant> participants);

        /**
         * This callback will be called when the user entries of the session are updated.
         * @param manager The ConnectionManager instance.
         * @param userEnties The entries of user status.
         */
        void onUserEntriesUpdated(ConnectionManager manager,
                                  List<UserEntry> userEnties);
    }
}
