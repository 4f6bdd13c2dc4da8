package com.selroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.selroren.util.AppUtil;
import com.selroren.util.picture.BitmapUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilTest extends HostTestBase {

    @Test
    public void readFromJarGivesEachDrawableAndNullForMissing() {
        // Each bundled drawable decodes; an unknown name gives null, not an exception.
        for (String name : new String[]{"mh_close.png", "mh_close_common.png", "mh_sound.png", "mh_sound_close.png"}) {
            Bitmap bitmap = BitmapUtil.readFromJar(name);
            assertNotNull(name, bitmap);
            assertTrue(bitmap.getWidth() > 0);
        }
        // The sound-on and sound-off icons differ at the centre pixel.
        assertNotEquals(BitmapUtil.readFromJar("mh_sound.png").getPixel(24, 24),
                BitmapUtil.readFromJar("mh_sound_close.png").getPixel(24, 24));
        assertNull(BitmapUtil.readFromJar("missing.png"));
    }

    @Test
    public void httpBitmapAndRunnable() {
        Bitmap bitmap = BitmapUtil.getHttpBitmap(server.url() + "/img/ff0000.png");
        assertEquals(0xffff0000, bitmap.getPixel(3, 3));
        // An unreachable host gives null, not an exception.
        assertNull(BitmapUtil.getHttpBitmap("http://127.0.0.1:1/none.png"));
        AtomicBoolean failed = new AtomicBoolean();
        // An empty URL ends in fail(). run() is called directly, so the callback comes before the
        // check.
        new BitmapUtil.BitmapRunnable("", new BitmapUtil.Callback() {
            @Override
            public void success(Bitmap bitmap) {
            }

            @Override
            public void fail() {
                failed.set(true);
            }
        }).run();
        assertTrue(failed.get());
        assertFalse(server.requests.isEmpty());
    }

    /** Installs a package for the tests; system ones carry FLAG_SYSTEM. */
    static void install(android.content.Context context, String pkg, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = "/tmp/" + pkg + ".apk";
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void installedPackages() throws Exception {
        install(activity, "com.example.listed", false);
        install(activity, "com.example.system", true);
        // The host's own package gets a source path too.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.sourceDir = "/tmp/host.apk";
        assertTrue(AppUtil.isInstalled(activity, "com.example.system"));
        assertFalse(AppUtil.isInstalled(activity, "com.example.absent"));
        assertFalse(AppUtil.startAPP(activity, "com.example.absent"));
        // With no data folder the package has no run record. Creating files/data/<pkg> gives it
        // one.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.example.listed").firstInstallTime = 1;
        assertFalse(AppUtil.hasRunRecord(activity, "com.example.listed"));
        assertTrue(new File(activity.getFilesDir(), "data/com.example.listed").mkdirs());
        assertTrue(AppUtil.hasRunRecord(activity, "com.example.listed"));
        // Installed packages are listed without the system one.
        JSONArray installed = AppUtil.getInstalled(activity);
        String all = installed.toString();
        assertTrue(all, all.contains("com.example.listed"));
        assertFalse(all, all.contains("com.example.system"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dipAndPx() {
        // xhdpi has density 2: 10 dp is 20 px and 20 px is 10 dp.
        assertEquals(20, AppUtil.dip2px(activity, 10));
        assertEquals(10, AppUtil.px2dip(activity, 20));
    }

    @Test
    public void toastIgnoresEmptyMessage() {
        // Empty and null messages show no toast.
        AppUtil.showNormalToast(activity, "");
        AppUtil.showNormalToast(activity, (String) null);
        assertEquals(0, ShadowToast.shownToastCount());
        AppUtil.showNormalToast(activity, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearWebViewCacheDeletesCacheDirs() throws Exception {
        // Both the webcache folder under files and webviewCache under the cache folder are
        // removed, files and subfolders included.
        File appCache = new File(activity.getFilesDir(), "webcache/sub");
        File webviewCache = new File(activity.getCacheDir(), "webviewCache");
        assertTrue(appCache.mkdirs() && webviewCache.mkdirs());
        assertTrue(new File(appCache, "page").createNewFile());
        AppUtil.clearWebViewCache(activity);
        assertFalse(appCache.getParentFile().exists());
        assertFalse(webviewCache.exists());
    }
}
