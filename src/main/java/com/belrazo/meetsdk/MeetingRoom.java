package com.belrazo.meetsdk;

import java.util.List;

/**
 * This interface defines the API of MeetingRoom.
 * <p>
 * MeetingRoom provides the capability of handling docs in the meeting.
 * </p>
 */
public interface MeetingRoom {
    /**
     * Listener interface for call back when some MeetingRoom changes.
     */
    interface MeetingRoomListener {

        /**
         * This callback is triggered when the meeting room is ready.
         *
         * @param room The MeetingRoom instance.
         */
        void onRoomReady(MeetingRoom room);

        /**
         * This callback is triggered when the error occurs.
         *
         * @param room The MeetingRoom instance.
         * @param error The MeetError instance.
         */
        void onRoomError(MeetingRoom room, MeetError error);

        /**
         * This callback will be called when a doc is added into meeting room.
         *
         * @param room The MeetingRoom instance.
         * @param doc The doc just added.
         */
        void onDocumentAdded(MeetingRoom room, Document doc);

        /**
         * This callback will be called when a doc is renamed.
         *
         * @param room The MeetingRoom instance.
         * @param doc The doc being renamed.
         * @param title old title of doc.
         */
        void onDocumentRenamed(MeetingRoom room, Document doc, String title);

        /**
         * This callback will be called when currently-opened doc changes.
         *
         * @param meetingRoom The MeetingRoom instance.
         * @param doc The selected doc.
         */
        void onDocumentSelected(MeetingRoom meetingRoom, Document doc);

        /**
         * This callback will be called when the option of selected document changes.
         *
         * @param room The MeetingRoom instance.
         * @param doc The changed doc.
         * @param option Option parameter.
         */
        public void onDocumentChanged(MeetingRoom room, Document doc, Document.DocumentOption option);

        /**
         * This callback will be called when a doc is toggled.
         *
         * @param meetingRoom The MeetingRoom instance.
         * @param doc The doc which is toggled.
         * @param isToggled Is doc toggled or not.
         */
        void onDocumentToggled(MeetingRoom meetingRoom, Document doc, boolean isToggled);

        /**
         * This callback will be called when the meeting room has been closed.
         *
         * @param meetingRoom The MeetingRoom instance.
         */
        void onRoomClosed(MeetingRoom meetingRoom);

        /**
         * This callback will be called when a doc is removed from meeting room.
         *
         * @param room The MeetingRoom instance.
         * @param doc The being removed doc.
         */
        void onDocumentRemoved(MeetingRoom room, Document doc);

        // A video room tells its listener of video tracks under these names: a track added is onDocumentSelected,
        // the spotlight track (null: none) onDocumentAdded.

        void onVideoTrackRemoved(MeetingRoom room, Document track);

        void onVideoBlockStatusChanged(MeetingRoom room, Document track, boolean isBlocked);

        void onVideoDimensionChanged(MeetingRoom room, Document track, Document.Dimension dimension);

        void onActiveSpeakerTrackChanged(MeetingRoom room, Document track, String participantId);
    }

    /**
     * Load the meeting room.
     *
     * @param callback The callback instance will be invoked after finished loading the meeting room.
     */
    void load(ResultCallback<Void> callback);

    /**
     * Get panel in the meeting room.
     * @return The panel instance.
     */
    Panel getPanel();

    /**
     * Load the doc in the meeting room.
     *
     * @param doc The doc instance will be opened in meeting room.
     * @param callback The result callback.
     */
    void loadDocument(Document doc, ResultCallback<Void> callback);

    /**
     * Get the docs held by the meeting room. Callers receive a List<Document>; whether it reflects
     * later additions, renames or removals reported through MeetingRoomListener is not defined by
     * this interface.
     */
    List<Document> getDocuments();
}
