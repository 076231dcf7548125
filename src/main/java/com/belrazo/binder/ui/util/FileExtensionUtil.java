package com.belrazo.binder.ui.util;

import java.util.Arrays;
import java.util.List;

/**
 * File name extensions, and the ones the app can preview.
 */
public final class FileExtensionUtil {
    private static final List<String> PREVIEWABLE = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt",
            "pptx", "txt", "rtf", "jpg", "jpeg", "png", "gif", "webp", "bmp");

    private FileExtensionUtil() {
    }

    /** The text after the last dot of the name or path; "" when there is none. */
    public static String getExtension(String name) {
        // name must not be null. A dot before the last "/" belongs to a folder: "a.b/c" gives "",
        // "x.tar.gz" gives "gz" and "file." gives "".
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1);
    }

    /**
     * The match is case-sensitive and the list is lowercase, so "PDF" must be lowered first.
     */
    public static boolean isSupportedExtension(String extension) {
        return PREVIEWABLE.contains(extension);
    }
}
