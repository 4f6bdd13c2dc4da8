// Stand-in for the support library's FileProvider (no registry serves com.android.support):
// compile-time only, kept out of the jar, so at run time SupportToAndroidXUtil picks androidx.core.
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        return androidx.core.content.FileProvider.getUriForFile(context, authority, file);
    }
}
