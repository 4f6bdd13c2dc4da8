package com.selroren.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.lang.reflect.Method;

public abstract class PermissionUtil {

    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                // 通过反射，调用系统的 checkSelfPermission 方法判断是否有权限
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                int rest = (Integer) method.invoke(context, permission);
                if (rest == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }

    public static boolean hasSelfPermission(Context context, String[] permissions) {
        if (isM()) {
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    public static boolean hasSelfPermission(Context context, String permission) {
        try {
            int permission_status;
            if (SupportToAndroidXUtil.isV7ActivityCompat) {
                permission_status = ActivityCompat.checkSelfPermission(context, permission);
            } else {
                permission_status = androidx.core.app.ActivityCompat.checkSelfPermission(context, permission);
            }
            if (permission_status != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        } catch (Throwable ignored) {
        }
        return true;
    }

    public static boolean isM() {
        return Build.VERSION.SDK_INT >= 23;
    }
}
