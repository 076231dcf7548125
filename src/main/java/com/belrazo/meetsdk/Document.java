package com.belrazo.meetsdk;

/**
 * A participant's video track in the meet room: drawn into a {@link RenderViewGroup} until its render stops.
 */
public interface Document {

    /** A video size in pixels. */
    class DocumentOption {
        public int width;
        public int height;

        /**
         * Width first, then height, both in pixels.
         */
        public DocumentOption(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /** The size a track changed to. */
    class Dimension extends DocumentOption {
        /**
         * Same fields as DocumentOption; only the type marks the size as a change.
         */
        public Dimension(int width, int height) {
            super(width, height);
        }
    }

    enum VideoQuality {
        Low, HD
    }

    Participant getParticipant();

    DocumentOption getVideoSize();

    /**
     * Stop with stopRender on the same view.
     */
    void render(RenderViewGroup view, VideoQuality quality);

    void stopRender(RenderViewGroup view);
}
