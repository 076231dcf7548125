package com.belrazo.binder.core.media;

import android.net.Uri;

/**
 * What a camera, picker or location result gives for a new file of a binder.
 */
public class CreateFileInfo {

    public static class ImageCreateInfo {
        public String path;
        /** The full-size image, uploaded as well when useOriginal is set. */
        public String originalPath;
        public boolean useOriginal;
        /** For a location: "latitude,longitude". */
        public String location;
        public int width;
        public int height;
        public int orientation;
    }

    public static class VideoCreateInfo {
        public String path;
        /** A video known only by its content uri, until it is copied to a path. */
        public Uri uri;
        public String thumbnailPath;
        public int width;
        public int height;
        public int orientation;
        public long duration;
    }
}
