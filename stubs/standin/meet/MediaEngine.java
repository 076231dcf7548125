/*
 * Stand-in for the meet's media engine and devices (audio, camera, screen capture, rendering): there is no media here.
 * It keeps the local audio state (joined, microphone muted, speaker), the camera opened (by index, as the device
 * lists its cameras) and a screen capture, holds one video track (a participant and a size) for each participant whose
 * video is on, draws a track into a view as a frame of one solid colour (the participant's), and tells its room
 * listener of track, spotlight and active-speaker changes when the meet's manager reports them from the server.
 */
package standin.meet;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.belrazo.meetsdk.CameraInfo;
import com.belrazo.meetsdk.Document;
import com.belrazo.meetsdk.MeetingRoom;
import com.belrazo.meetsdk.Panel;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.meetsdk.ResultCallback;
import com.belrazo.mxvideo.util.MXCamerasUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaEngine implements MeetingRoom {
    /** The size of the frames a camera gives. */
    public static final int CAMERA_WIDTH = 640, CAMERA_HEIGHT = 480;
    private final Map<String, Track> tracks = new LinkedHashMap<>();
    private MeetingRoomListener listener;
    private boolean audioJoined, micMuted, speakerOn, screenCapture;
    private int cameraId = -1;

    public void setListener(MeetingRoomListener listener) {
        this.listener = listener;
    }

    /** Opens the room: it is ready at once. */
    @Override
    public void load(ResultCallback<Void> callback) {
        if (listener != null) {
            listener.onRoomReady(this);
        }
        if (callback != null) {
            callback.onCompleted(null);
        }
    }

    @Override
    public Panel getPanel() {
        return null;
    }

    @Override
    public void loadDocument(Document doc, ResultCallback<Void> callback) {
        callback.onCompleted(null);
    }

    @Override
    public List<Document> getDocuments() {
        return new ArrayList<Document>(tracks.values());
    }

    /** Closes everything: audio, camera, capture and the tracks. */
    public void reset() {
        audioJoined = micMuted = screenCapture = false;
        cameraId = -1;
        tracks.clear();
        listener = null;
    }

    // ---------------------------------------------------------------- audio

    public void joinAudio(boolean speaker) {
        audioJoined = true;
        speakerOn = speaker;
    }

    public void leaveAudio() {
        audioJoined = false;
    }

    public boolean isAudioJoined() {
        return audioJoined;
    }

    public void setMicMuted(boolean muted) {
        micMuted = muted;
    }

    public void setSpeakerOn(boolean on) {
        speakerOn = on;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    // ---------------------------------------------------------------- camera and screen

    /** Opens the device's camera of this index; false when the device has none such. */
    public boolean openCamera(int id) {
        if (id < 0 || id >= MXCamerasUtil.getCameraCount()) {
            return false;
        }
        cameraId = id;
        return true;
    }

    public void closeCamera() {
        cameraId = -1;
    }

    public boolean isCameraOn() {
        return cameraId >= 0;
    }

    /** The camera open, or null. */
    public CameraInfo getCurrentCamera() {
        return cameraId < 0 ? null : new CameraInfo(cameraId == MXCamerasUtil.getFrontCameraId()
                ? CameraInfo.Facing.Front : CameraInfo.Facing.Back);
    }

    /** Captures the screen, as the user allowed it (the projection). */
    public void startScreenCapture(Object projection) {
        screenCapture = true;
    }

    public void stopScreenCapture() {
        screenCapture = false;
    }

    public boolean isCapturingScreen() {
        return screenCapture;
    }

    /** What the capture shows: a frame of one colour. */
    public Bitmap getScreenSnapshot() {
        Bitmap bitmap = Bitmap.createBitmap(CAMERA_WIDTH, CAMERA_HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.DKGRAY);
        return bitmap;
    }

    // ---------------------------------------------------------------- tracks

    /** A participant's video went on (with this size) or off. */
    public void setVideo(Participant participant, boolean on, int width, int height) {
        String id = participant.getParticipantId();
        Track track = tracks.get(id);
        if (on && track == null) {
            track = new Track(participant, width, height);
            tracks.put(id, track);
            if (listener != null) {
                listener.onDocumentSelected(this, track);
            }
        } else if (!on && track != null) {
            tracks.remove(id);
            if (listener != null) {
                listener.onVideoTrackRemoved(this, track);
            }
        }
    }

    public Document findTrack(String participantId) {
        return participantId == null ? null : tracks.get(participantId);
    }

    /** The track everyone is shown (null: none). */
    public void setSpotlight(String participantId) {
        if (listener != null) {
            listener.onDocumentAdded(this, findTrack(participantId));
        }
    }

    /** The participant who speaks now. */
    public void setActiveSpeaker(String participantId) {
        if (listener != null) {
            listener.onActiveSpeakerTrackChanged(this, findTrack(participantId), participantId);
        }
    }

    private static final class Track implements Document {
        private final Participant participant;
        private final DocumentOption size;

        Track(Participant participant, int width, int height) {
            this.participant = participant;
            this.size = new DocumentOption(width, height);
        }

        @Override
        public Participant getParticipant() {
            return participant;
        }

        @Override
        public DocumentOption getVideoSize() {
            return size;
        }

        /** Draws the frame: the participant's colour, dimmed for a low-quality thumbnail. */
        @Override
        public void render(RenderViewGroup view, VideoQuality quality) {
            View frame = new View(view.getContext());
            int color = Color.HSVToColor(new float[]{(participant.getParticipantId().hashCode() & 0xff) * 360f / 256,
                    0.6f, quality == VideoQuality.HD ? 0.9f : 0.6f});
            frame.setBackgroundColor(color);
            view.addView(frame);
        }

        @Override
        public void stopRender(RenderViewGroup view) {
            if (view != null) {
                view.removeAllViews();
            }
        }
    }
}
