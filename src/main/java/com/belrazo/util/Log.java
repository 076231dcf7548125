/*
 * Each level method formats the message, sends it to the platform log, then appends a timestamped
 * line to the log file if one has been set. Writing and setting the file share the class lock, so
 * lines from different threads do not interleave, and a file switch waits for any write in
 * progress.
 */
package com.belrazo.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The app's log: messages take "{}" placeholders, filled in order from the arguments. Once a log
 * file is set, each message is also appended to it (the crash report takes it along).
 */
public final class Log {
    private static File file;

    private Log() {
    }

    public static void d(String tag, String format, Object... args) {
        String message = format(format, args);
        android.util.Log.d(tag, message);
        write("D", tag, message);
    }

    public static void i(String tag, String format, Object... args) {
        String message = format(format, args);
        android.util.Log.i(tag, message);
        write("I", tag, message);
    }

    public static void w(String tag, String format, Object... args) {
        String message = format(format, args);
        android.util.Log.w(tag, message);
        write("W", tag, message);
    }

    public static void e(String tag, String format, Object... args) {
        String message = format(format, args);
        android.util.Log.e(tag, message);
        write("E", tag, message);
    }

    public static synchronized void setFile(File logFile) {
        file = logFile;
    }

    private static synchronized void write(String level, String tag, String message) {
        if (file == null) {
            return;
        }
        // Opens the file in append mode for each message, so the file keeps growing and no handle
        // is held between calls. A write failure goes to the platform log only and is never
        // thrown.
        try (FileWriter out = new FileWriter(file, true)) {
            out.write(System.currentTimeMillis() + " " + level + "/" + tag + ": " + message + "\n");
        } catch (IOException e) {
            android.util.Log.w("Log", "log file not written", e);
        }
    }

    static String format(String format, Object... args) {
        // With no arguments, any braces stay as written; a null format is returned as null.
        if (format == null || args == null || args.length == 0) {
            return format;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int arg = 0;
        int at;
        // Stops at whichever runs out first: format("{} of {}", 3) gives "3 of {}", and
        // format("{}", 1, 2) drops the 2.
        while (arg < args.length && (at = format.indexOf("{}", from)) >= 0) {
            // A null argument appears as "null", as StringBuilder.append(Object) writes it.
            sb.append(format, from, at).append(args[arg++]);
            from = at + 2;
        }
        return sb.append(format.substring(from)).toString();
    }
}
