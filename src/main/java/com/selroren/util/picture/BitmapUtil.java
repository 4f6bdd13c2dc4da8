/*
 * Loads bitmaps from a classpath resource or over HTTP, and runs a combined scale-and-shake
 * animation on a view. BitmapRunnable wraps the HTTP fetch so it can run on a worker thread and
 * reports back through Callback. It calls success with whatever getHttpBitmap returned, and calls
 * fail only for an empty URL. Every loader returns null instead of throwing when loading fails.
 */
package com.selroren.util.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

import com.selroren.util.AdUtil;
import com.selroren.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class BitmapUtil {

    public static Bitmap readFromJar(String resFileName) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            // Resolves "/drawable/<name>" on the classpath; a missing resource gives a null URL,
            // and a resource outside a jar fails the cast, both caught below so the method returns
            // null.
            URL resUrl = AdUtil.class.getResource("/drawable/" + resFileName);
            JarURLConnection conn = (JarURLConnection) resUrl.openConnection();
            // Zero means no timeout for connecting or reading.
            conn.setConnectTimeout(0);
            conn.setReadTimeout(0);
            conn.setUseCaches(false);
            conn.connect();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            Log.d("AdUtil.readFromJar", e);
        } catch (Throwable throwable) {
            Log.d("AdUtil.readFromJar", throwable);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.d("AdUtil.readFromJar", e);
                }
            }
        }
        return bitmap;
    }

    public static void startShakeByViewAnim(final View view, float scaleSmall, float scaleLarge, float shakeDegrees, final long duration) {
        if (null != view) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(scaleSmall, scaleLarge, scaleSmall, scaleLarge);
            // A pivot of 0.5/0.5 relative to the view itself rotates it about its centre, swinging
            // between -shakeDegrees and +shakeDegrees.
            RotateAnimation rotateAnim = new RotateAnimation(-shakeDegrees, shakeDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(duration);
            // Each swing lasts duration/13 (integer division) and plays 14 times: one run plus 13
            // reversed repeats. For duration 1300 that is 100 ms per swing, so 1400 ms of shaking
            // against 1300 ms of scaling.
            rotateAnim.setDuration(duration / 13);
            rotateAnim.setRepeatMode(Animation.REVERSE);
            rotateAnim.setRepeatCount(13);
            AnimationSet smallAnimationSet = new AnimationSet(false);
            smallAnimationSet.addAnimation(scaleAnimation);
            smallAnimationSet.addAnimation(rotateAnim);
            view.startAnimation(smallAnimationSet);

        }
    }

    // 得到网络图片
    public static Bitmap getHttpBitmap(String url) {
      return getHttpBitmap(url,6000);
    }

    public static Bitmap getHttpBitmap(String url,int timeOut) {
        URL myFileURL;
        Bitmap bitmap = null;
        try {
            myFileURL = new URL(url);
            // 获得连接
            HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
            // Only the connect timeout is set; reading keeps the connection's default.
            conn.setConnectTimeout(timeOut);// 设置超时时间
            conn.setDoInput(true);
            conn.setUseCaches(false);//不缓存
            // 连接设置获得数据流
            InputStream is = conn.getInputStream();
            // 解析得到图片
            bitmap = BitmapFactory.decodeStream(is);
            // 关闭数据流
            is.close();

        } catch (Exception e) {
            Log.d(e);
        }
        return bitmap;
    }



    /*
    用于创建线程 加载图片
     */
    public static class BitmapRunnable implements Runnable {

        String imgUrl;

        Callback callback;

        public BitmapRunnable(String imgUrl, Callback callback) {
            this.imgUrl = imgUrl;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (!TextUtils.isEmpty(imgUrl)) {
                // Percent-escapes are undone before fetching, e.g. %2F becomes /, and the decoded
                // value also replaces the field.
                imgUrl =  URLDecoder.decode(imgUrl);
                Bitmap bitmap = getHttpBitmap(imgUrl);
                // Runs on the worker thread, and the bitmap may be null if the download or the
                // decode failed.
                callback.success(bitmap);
            } else {
                callback.fail();
            }
        }
    }


    public interface Callback {

        void success(Bitmap bitmap);

        void fail();
    }
}
