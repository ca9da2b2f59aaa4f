/*
 * Static wrappers over android.util.Log at four levels, each passing the message through the same
 * single format step before logging.
 */
package com.dorrarex.SDK;

import android.util.Log;

/** android.util.Log with printf-style messages, formatted only when arguments are given. */
public class Logger {
    public static void verbose(String tag, String message, Object... args) {
        Log.v(tag, format(message, args));
    }

    public static void debug(String tag, String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public static void info(String tag, String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public static void error(String tag, String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    /**
     * With no arguments the message is logged as is, so a literal '%' cannot break it; with
     * arguments, a malformed pattern makes String.format throw.
     */
    private static String format(String message, Object... args) {
        return args.length == 0 ? message : String.format(message, args);
    }
}
