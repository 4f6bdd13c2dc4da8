package com.selroren.net;

import android.content.Context;
import android.text.TextUtils;

import com.selroren.config.AdConfig;
import com.selroren.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /**
     * GETs the URL on the caller's thread; the body on a 2xx answer, otherwise null.
     */
    public static String httpGet(Context context, String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, AdConfig.USER_AGENT);
            // Any status outside 200–299 gives null, as does any exception.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            is.close();
            // The body is decoded as UTF-8 whatever charset the server names.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.d("HttpUtil.httpGet", url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * GETs the URL on the caller's thread and drops the answer.
     */
    public static void httpDirectPing(String url, String userAgent) {
        try {
            HttpURLConnection conn = open(url, userAgent);
            // getResponseCode is what sends the request; without it nothing would go out.
            Log.d("HttpUtil.httpDirectPing", url, conn.getResponseCode());
            conn.disconnect();
        } catch (Exception e) {
            Log.d("HttpUtil.httpDirectPing", url, e);
        }
    }

    /**
     * Pings the URL on a thread of its own, so it may be called from the UI thread.
     */
    public static void httpPing(Context context, final String url) {
        // Every call starts a new thread; nothing is pooled or retried.
        new Thread(new Runnable() {
            @Override
            public void run() {
                httpDirectPing(url, AdConfig.USER_AGENT);
            }
        }).start();
    }

    /**
     * POSTs the body on the caller's thread; an empty content type sends none.
     */
    public static void httpPost(String url, String body, String contentType) {
        try {
            HttpURLConnection conn = open(url, AdConfig.USER_AGENT);
            // Method and doOutput must be set before getOutputStream, which opens the connection.
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            if (!TextUtils.isEmpty(contentType)) {
                conn.setRequestProperty("Content-Type", contentType);
            }
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.close();
            // Reading the response code completes the exchange; failures are only logged, and the
            // caller never learns of them.
            Log.d("HttpUtil.httpPost", url, conn.getResponseCode());
            conn.disconnect();
        } catch (Exception e) {
            Log.d("HttpUtil.httpPost", url, e);
        }
    }

    /**
     * Only configures the connection; nothing is sent until a stream or the response code is
     * requested.
     */
    private static HttpURLConnection open(String url, String userAgent) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(AdConfig.CONNECT_TIMEOUT);
        conn.setReadTimeout(AdConfig.READ_TIMEOUT);
        // With an empty user agent the platform default is sent.
        if (!TextUtils.isEmpty(userAgent)) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        return conn;
    }
}
