package com.belrazo.binder.ui.util;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.common.file.LocalFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * What kind of files the user picked.
 */
public final class FileTypeUtil {

    private FileTypeUtil() {
    }

    /** The uris a picker answered: its data, or each item of its clip data when several were picked. */
    public static List<Uri> getUrisFromIntent(Intent data) {
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data == null ? null : data.getClipData();
        // Clip data is checked first and the single data uri is then skipped, so a pick listed in
        // both is not added twice.
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                // An item without a uri adds null to the list.
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    private static boolean isVideo(String name) {
        // The match is case-insensitive and only at the end of the name: "clip.MP4" matches,
        // "mp4.txt" does not. Null is never a video.
        return name != null && name.toLowerCase(Locale.ROOT).matches(".*\\.(mp4|m4v|mov|3gp|webm|mkv|avi)");
    }

    /**
     * paths must not be null. True at the first video found; false for an empty list.
     */
    public static boolean containsVideo(List<String> paths) {
        for (String path : paths) {
            if (isVideo(path)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsVideoFiles(List<LocalFileInfo> files) {
        for (LocalFileInfo file : files) {
            if (isVideo(file.getName())) {
                return true;
            }
        }
        return false;
    }

    /** A readable, non-empty file. */
    public static boolean isUploadable(LocalFileInfo file) {
        File f = new File(file.getPath());
        // A folder, a missing or unreadable file, or a 0-byte file gives false.
        return f.isFile() && f.canRead() && f.length() > 0;
    }

    /** 0 when there is no file at the path. */
    public static long getFileSize(String path) {
        // File.length is 0 for a path with no file.
        return StringUtils.isEmpty(path) ? 0 : new File(path).length();
    }
}
