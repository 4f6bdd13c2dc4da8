package com.selroren.util;

import android.support.v4.app.ActivityCompat;

public class SupportToAndroidXUtil {

    public static boolean isV7ActivityCompat = hasClass("android.support.v4.app.ActivityCompat");
    public static boolean isV7FileProvide = hasClass("android.support.v4.content.FileProvider");
    public static boolean isAndroidxFileProvide = hasClass("androidx.core.content.FileProvider");


    public static boolean isActivityCompat(Object cls) {
        return isV7ActivityCompat && cls instanceof ActivityCompat;
    }

    private static boolean hasClass(String cls) {
        boolean result = false;
        try {

            Class.forName(cls);
            result = true;
        } catch (Throwable it) {

        }
        return result;
    }
}
