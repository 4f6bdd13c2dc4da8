package com.selroren.util;

import com.selroren.config.AdConfig;

/**
 * Joins its arguments with spaces (null prints as "null") and writes them to android.util.Log.
 * Debug lines are written only when AdConfig.LOG_DEBUG is on; errors always.
 */
public class Log {

    private static final String TAG = "selroren";

    public static void d(Object... args) {
        // When debugging is off the arguments are never joined, so the call costs nothing.
        if (AdConfig.LOG_DEBUG) {
            android.util.Log.d(TAG, join(args));
        }
    }

    public static void e(Object... args) {
        android.util.Log.e(TAG, join(args));
    }

    private static String join(Object[] args) {
        // Reached only when a null array itself is passed, such as d((Object[]) null).
        if (args == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // A null argument appends as "null".
            sb.append(arg);
        }
        return sb.toString();
    }
}
