package com.selroren.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The host's preload values (shell version, app id, channel id), kept in SharedPreferences so
 * every AdView's request can read them.
 */
public class AdManager {

    private static final String PREFS = "selroren_ad";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setShellV(Context context, double shellV) {
        // shellV is stored as a string and parsed back, so 1.12 reads back as 1.12.
        prefs(context).edit().putString("shellV", String.valueOf(shellV)).apply();
    }

    public static double getShellV(Context context) {
        // Before any preload this gives 0.0.
        return Double.parseDouble(prefs(context).getString("shellV", "0"));
    }

    public static void setAppId(Context context, String appId) {
        prefs(context).edit().putString("appId", appId).apply();
    }

    public static String getAppId(Context context) {
        // Empty before any preload; apply writes to disk later, but the new value can be read at
        // once.
        return prefs(context).getString("appId", "");
    }

    public static void setChannelId(Context context, String channelId) {
        prefs(context).edit().putString("channelId", channelId).apply();
    }

    public static String getChannelId(Context context) {
        return prefs(context).getString("channelId", "");
    }
}
