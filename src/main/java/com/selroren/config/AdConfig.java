/*
 * Holds fixed SDK constants and mutable static settings shared process-wide; AdView writes
 * CHANNEL, SWITCH_INTERVAL_NORMAL, USER_AGENT and ADSLOT_ID at runtime.
 */
package com.selroren.config;

public final class AdConfig {

    public static final String WRAPPER_VER = "1.12";
    public static final Object WRAPPER = "android";

    public static final String PATCH_APK_FILE = "patch.apk";
    public final static boolean LOG_DEBUG = false;
    public final static boolean LOG_TO_TEXT = false;
    /**
     * The %s placeholder is filled through String.format-style formatting before use.
     */
    public final static String INSTALL_SERVER = "http://install-server.example/ad/adDirectionApp.txt?%s";

    public static final int READ_TIMEOUT = 60000;

    public final static long AD_FETCH_TIMEOUT = 10;

    public static final int CONNECT_TIMEOUT = 40000;

    /**
     * Replaced by AdView.setChannel.
     */
    public static String CHANNEL = "default";

    /**
     * Milliseconds; invoke "setRefreshTime" replaces it with seconds times 1000.
     */
    public static int SWITCH_INTERVAL_NORMAL = 45000;
    public static int SWITCH_INTERVAL_FIRST_UNNORMAL = 500;
    public static int SWITCH_INTERVAL_NOT_FIRST_UNNORMAL = 5000;
    public static int SWITCH_INTERVAL_UNNORMAL = 1000;

    public static int AD_COUNT = 5;
    public final static int SWITCH_INTERVAL = 1000;
    public static int AD_BUFFER_SIZE = 20;
    /**
     * Empty until an AdView is constructed and reads the WebView default.
     */
    public static String USER_AGENT = "";
    public static String ADSLOT_ID = "";
    public final static boolean CACHE_EXT = false;

    /**
     * 1 * 1024 * 1024 = 1048576.
     */
    public final static int MAX_CACHE = 1 * 1024 * 1024;
    public final static String ERROR = "{error}";
    public final static String JSOBJECT = "MHSDK";

    public static final String NEED_FINISH_EVENT = "needFinish";
    public static final String LP_CLOSE_EVENT = "lpClose";
    public static final String APP_PROCESS_EVENT = "appProcess";

    public static final String NEXT_ACTIVITY = "next_activity";
    public static final String NEXT_RECEIVER = "next_receiver";
    public static final String NEXT_SERVICE = "next_service";
}
