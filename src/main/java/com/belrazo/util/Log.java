package com.belrazo.util;

/**
 * The app's log: messages take "{}" placeholders, filled in order from the arguments.
 */
public final class Log {

    private Log() {
    }

    public static void d(String tag, String format, Object... args) {
        android.util.Log.d(tag, format(format, args));
    }

    public static void i(String tag, String format, Object... args) {
        android.util.Log.i(tag, format(format, args));
    }

    public static void w(String tag, String format, Object... args) {
        android.util.Log.w(tag, format(format, args));
    }

    public static void e(String tag, String format, Object... args) {
        android.util.Log.e(tag, format(format, args));
    }

    static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return format;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int arg = 0;
        int at;
        while (arg < args.length && (at = format.indexOf("{}", from)) >= 0) {
            sb.append(format, from, at).append(args[arg++]);
            from = at + 2;
        }
        return sb.append(format.substring(from)).toString();
    }
}
