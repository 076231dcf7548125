package com.belrazo.meetsdk.provider;

/**
 * How a meet is started, and the running session as the screens ask it.
 */
public final class MeetProvider {

    /**
     * Java defaults apply: audio, video and autoRecording start off, and name and binderId start
     * null.
     */
    public static class StartOptions {
        public boolean startAudio;
        public boolean startVideo;
        public String name;
        public String binderId;
        public boolean autoRecording;
    }

    public interface Session {
        boolean isHost();
    }

    private MeetProvider() {
    }
}
