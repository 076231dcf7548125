package com.belrazo.meetsdk;

import android.app.Application;

import com.belrazo.meetsdk.core.SdkManager;

public abstract class MeetSdk {

    /** Media types in Meet session room. */
    public enum MediaType {
        /** Indicates the media type is chat. */
        Chat,
        /** Indicates the media type is audio. */
        Audio,
        /** Indicates the media type is video. */
        Video,
        /** Indicates the media type is screen share. */
        ScreenShare,
        /** Indicates the media type is file presenting. */
        FilePresenting;
    }

    /**
     * None is the state when nothing is being played; Started and Paused follow playback.
     */
    public enum PlaybackState {
        None,
        Started,
        Paused;
    }

    /**
     * Describes a queued session: whether the local user hosts it, when it was enqueued, and its
     * session id.
     */
    public static class GhostSession{
        public boolean mIsHost;
        public long mEnqueueTime;
        public String mSessionId;
        /**
         * The timestamp is stored as given; no unit or range is checked.
         */
        public GhostSession(boolean host, long timestamp, String session_id){
            mIsHost = host;
            mEnqueueTime = timestamp;
            mSessionId = session_id;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Exact class comparison, so an instance of a subclass is never equal to a plain
            // GhostSession.
            if (o == null || GhostSession.class != o.getClass()) return false;

            GhostSession that = (GhostSession) o;

            if (mIsHost != that.mIsHost) return false;
            if (mEnqueueTime != that.mEnqueueTime) return false;
            // Two sessions with null ids compare equal here; a null id never equals a non-null
            // one.
            return mSessionId != null ? mSessionId.equals(that.mSessionId) : that.mSessionId == null;

        }

        @Override
        public int hashCode() {
            int result = (mIsHost ? 1 : 0);
            // Folds the 64-bit enqueue time into an int by XOR-ing its high and low halves, e.g.
            // 0x100000002 gives 3.
            result = 31 * result + (int) (mEnqueueTime ^ (mEnqueueTime >>> 32));
            result = 31 * result + (mSessionId != null ? mSessionId.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "GhostSession{" +
                    "mIsHost=" + mIsHost +
                    ", mEnqueueTime=" + mEnqueueTime +
                    ", mSessionId='" + mSessionId + '\'' +
                    '}';
        }
    }

    /**
     * Order matters: SdkManager.initialize() must run before getInstance().init(context) uses the
     * instance. Any exception from either call propagates to the caller.
     */
    public static void init(Application context) throws Exception {
        SdkManager.initialize();
        SdkManager.getInstance().init(context);
    }

    public static class SessionInfo {
        public String sessionId;
        public String sessionName;
    }

    public interface SessionListener {

        /**
         * This callback function is triggered when the session is started.
         *
         * @param session The session instance.
         */
        void onStarted(MeetSdk session);

        /**
         * Called when the session is paused.
         *
         * @param session The session instance.
         */
        void onPaused(MeetSdk session);

        /**
         * This callback function is triggered when the session is stopped.
         *
         * @param session The session instance.
         */
        void onStopped(MeetSdk session);

        /**
         * This callback is triggered when the session has ended.
         *
         * @param session The session instance.
         */
        void onEnded(MeetSdk session);

        /**
         * This callback function is triggered when media of session is started.
         *
         * @param session       The session instance.
         * @param media         The MediaType object instance.
         */
        void onMediaStarted(MeetSdk session, MediaType media);

        /**
         * This callback function is triggered when media of session is stopped.
         *
         * @param session       The session instance.
         * @param media         The MediaType object instance.
         */
        void onMediaStopped(MeetSdk session, MediaType media);

        /**
         * Called when a participant is joined in the session.
         *
         * @param session     The session instance.
         * @param participant The participant instance.
         */
        void onParticipantJoined(MeetSdk session, Participant participant);

        /**
         * Called when a participant is left from the session.
         *
         * @param session     The session instance.
         * @param participant The participant instance.
         */
        void onParticipantLeft(MeetSdk session, Participant participant);

        /**
         * Called when a participant is updated.
         *
         * @param session     The session instance.
         * @param participant The participant instance.
         */
        void onParticipantUpdated(MeetSdk session, Participant participant);

        /**
         * Reports only the new connection state; unlike the other callbacks it carries no session
         * argument.
         */
        void onConnectionChanged(boolean isConnected);

        /**
         * Delivers the new PlaybackState for the session, one of None, Started or Paused.
         */
        void onPlaybackChanged(MeetSdk session, PlaybackState state);

    }
}
