/*
 * Sends every SDK log call through one builder that joins the parts with no separator and writes
 * the result with Log.println at the chosen priority.
 */
package com.lorlabex.tools;

import android.util.Log;

import java.text.MessageFormat;

/**
 * Logging for the SDK. The parts of a message are joined; a Throwable part is logged as the
 * throwable, with its stack trace.
 */
public class KGLog {

    public static void i(String tag, Object... parts) {
        log(Log.INFO, tag, parts);
    }

    public static void d(String tag, Object... parts) {
        log(Log.DEBUG, tag, parts);
    }

    public static void w(String tag, Object... parts) {
        log(Log.WARN, tag, parts);
    }

    public static void e(String tag, Object... parts) {
        log(Log.ERROR, tag, parts);
    }

    /** Formats with {0}-style placeholders. */
    public static void i_F(String tag, String pattern, Object... args) {
        // MessageFormat treats single quotes as escapes, so an apostrophe in the pattern must be
        // doubled to appear.
        log(Log.INFO, tag, MessageFormat.format(pattern, args));
    }

    public static void e_F(String tag, String pattern, Object... args) {
        log(Log.ERROR, tag, MessageFormat.format(pattern, args));
    }

    private static void log(int priority, String tag, Object... parts) {
        StringBuilder message = new StringBuilder();
        Throwable throwable = null;
        // Example: w(tag, "load failed: ", path, e) logs "load failed: " plus the path, then a
        // newline and e's stack trace. If several Throwables are passed, only the last one is
        // kept.
        for (Object part : parts) {
            if (part instanceof Throwable) {
                throwable = (Throwable) part;
            } else {
                message.append(part);
            }
        }
        if (throwable != null) {
            message.append('\n').append(Log.getStackTraceString(throwable));
        }
        Log.println(priority, tag, message.toString());
    }
}
