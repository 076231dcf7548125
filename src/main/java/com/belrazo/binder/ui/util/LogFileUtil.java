package com.belrazo.binder.ui.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The app log file (files/log.txt).
 */
public final class LogFileUtil {
    /** The most recent part of the log that is kept. */
    static final int KEEP_BYTES = 64 * 1024;

    private LogFileUtil() {
    }

    /**
     * Clears the log of its older content: only the last {@link #KEEP_BYTES} stay; an empty log is
     * deleted.
     */
    public static void clear(File log) throws IOException {
        if (!log.exists()) {
            return;
        }
        // Example: a 102400-byte log seeks to 36864 and keeps the last 65536 bytes.
        long length = log.length();
        if (length == 0) {
            log.delete();
            return;
        }
        // A log at or under the limit is left untouched.
        if (length <= KEEP_BYTES) {
            return;
        }
        byte[] tail = new byte[KEEP_BYTES];
        // The tail is read in full before the file is opened for writing, because opening with
        // append false truncates it.
        try (RandomAccessFile in = new RandomAccessFile(log, "r")) {
            in.seek(length - KEEP_BYTES);
            in.readFully(tail);
        }
        try (FileOutputStream out = new FileOutputStream(log, false)) {
            // The kept part starts at a byte offset, not at the start of a line.
            out.write(tail);
        }
    }
}
