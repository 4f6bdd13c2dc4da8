package com.selroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.selroren.util.picture.BitmapUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilTest extends HostTestBase {

    @Test
    public void readFromJarGivesEachDrawableAndNullForMissing() {
        for (String name : new String[]{"mh_close.png", "mh_close_common.png", "mh_sound.png", "mh_sound_close.png"}) {
            Bitmap bitmap = BitmapUtil.readFromJar(name);
            assertNotNull(name, bitmap);
            assertTrue(bitmap.getWidth() > 0);
        }
        assertNotEquals(BitmapUtil.readFromJar("mh_sound.png").getPixel(24, 24),
                BitmapUtil.readFromJar("mh_sound_close.png").getPixel(24, 24));
        assertNull(BitmapUtil.readFromJar("missing.png"));
    }

    @Test
    public void httpBitmapAndRunnable() {
        Bitmap bitmap = BitmapUtil.getHttpBitmap(server.url() + "/img/ff0000.png");
        assertEquals(0xffff0000, bitmap.getPixel(3, 3));
        assertNull(BitmapUtil.getHttpBitmap("http://127.0.0.1:1/none.png"));
        AtomicBoolean failed = new AtomicBoolean();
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
}
