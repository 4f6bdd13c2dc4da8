// Stand-in for the support library's ActivityCompat (no registry serves com.android.support):
// compile-time only, kept out of the jar, so at run time SupportToAndroidXUtil picks androidx.core.
package android.support.v4.app;

import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return androidx.core.app.ActivityCompat.checkSelfPermission(context, permission);
    }
}
