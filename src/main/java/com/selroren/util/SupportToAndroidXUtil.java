package com.selroren.util;

import android.support.v4.app.ActivityCompat;

public class SupportToAndroidXUtil {

    public static boolean isV7ActivityCompat = isV7("android.support.v4.app.ActivityCompat");
    public static boolean isV7FileProvide = isV7("android.support.v4.content.FileProvider");
    public static boolean isAndroidxFileProvide = isV7("androidx.core.content.FileProvider");


    public static boolean isActivityCompat(Object cls) {
        return isV7ActivityCompat && cls instanceof ActivityCompat;
    }

    private static boolean isV7(String cls) {
        boolean result = false;
        try {

            Class<?> zlass = Class.forName(cls);
            result = true;
        } catch (Throwable it) {

        }
        return result;
    }
}
