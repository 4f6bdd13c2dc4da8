/*
 * Builds ad tracking URLs from macro templates and sends them. Download, install and activation
 * reports each start a background thread that reads a URL array from the ad JSON ("durl" or
 * "dfurl", "iurl", "aurl") and passes it to arrayReport with a fixed action id. arrayReport fills
 * the click id, action id, timestamp and package macros and sends each URL through
 * HttpUtil.httpDirectPing. Click reports first post the "postCurl" bodies, then expand each "curl"
 * URL with replaceClickUrl from a ClickModel, while video monitors are expanded with fixed
 * playback values on the caller's thread. Every method is static and no state is kept between
 * calls.
 */
package com.selroren.util;

import android.content.Context;
import android.text.TextUtils;

import com.selroren.config.AdConfig;
import com.selroren.model.ClickModel;
import com.selroren.net.HttpUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdMonitorReport {


    /**
     * Returns at once and does its work on a new thread per call. Step 0 sends "durl" with action
     * id 102003, step 1 sends "dfurl" with 102000, and any other step sends nothing. A
     * JSONException ends the thread and only its cause is logged, so the URLs after the failing
     * entry are not sent.
     */
    public static void reportDownloadEvent(JSONObject jsonObject, final int step) {
        Log.d("reportDownloadEvent", jsonObject);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (step == 0) {
                        JSONArray jsonArray = jsonObject.optJSONArray("durl");
                        Log.d("reportDownloadEvent", jsonArray);
                        if (jsonArray != null && jsonArray.length() > 0) {

                            arrayReport(jsonArray, jsonObject, 102003);

                        }
                    } else if (step == 1) {
                        JSONArray jsonArray = jsonObject.optJSONArray("dfurl");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            arrayReport(jsonArray, jsonObject, 102000);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(e.getCause());
                }
            }
        }).start();
    }

    /**
     * For each non-blank entry, substitutes the macros and pings the result, taking "clickId" and
     * "pkg" from jsonObject. The outer check repeats the callers' test, so a null or empty array
     * does nothing.
     */
    private static void arrayReport(JSONArray jsonArray, JSONObject jsonObject, int action_id) throws JSONException {
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {

                String url = jsonArray.getString(i);
                if (!url.trim().equalsIgnoreCase("")) {
                    String click_id = "";
                    // Without a "clickId" key the macro becomes empty, so "x?c=__CLICK_ID__" turns
                    // into "x?c=".
                    if (jsonObject.has("clickId")) {
                        click_id = jsonObject.optString("clickId");
                    }
                    String packageName = jsonObject.optString("pkg");
                    // The server's click id and package name go in literally (replace, not
                    // replaceAll), so a "$" or "\" in them is kept as it is.
                    url = url.replaceAll("__ACTION_ID__", String.valueOf(action_id))
                            .replace("__CLICK_ID__", click_id)
                            .replaceAll("__LOCAL_TIMESTAMP__", String.valueOf(System.currentTimeMillis()));
                    // An empty "pkg" is swapped for the macro text itself, so the replace below
                    // leaves "__DP_NAME__" in the URL unchanged instead of blanking it.
                    if (TextUtils.isEmpty(packageName)) {
                        packageName = "__DP_NAME__";
                    }
                    url = url.replace("__DP_NAME__", packageName);
                    HttpUtil.httpDirectPing(url, AdConfig.USER_AGENT);
                }
            }
        }
    }


    /**
     * Same pattern as reportDownloadEvent, using the "iurl" array and action id 102001.
     */
    public static void reportInstallEvent(JSONObject jsonObject) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    JSONArray jsonArray = jsonObject.optJSONArray("iurl");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        arrayReport(jsonArray, jsonObject, 102001);
                    }
                } catch (JSONException e) {
                    Log.e(e.getCause());
                }
            }
        }).start();
    }

    public static void webLoadFinishTracking(Context context, List<String> conversion_link, String currentUrl, String referrerUrl) {
    }

    public static void webLoadCloseTracking(Context context, List<String> conversion_link, String currentUrl, String referrerUrl, long finishTime) {
    }

    public static void webActionTracking(Context context, List<String> conversion_link, int action) {
    }


    /**
     * Reads the URL array stored under monitor_type inside "monitor" and the "vduration" of
     * "content", which defaults to 0 when absent, then delegates to the overload below.
     */
    public static void handleVideoMonitor(JSONObject videoJson, Context context, String monitor_type) {
        JSONArray jsonArray = videoJson.optJSONObject("monitor").optJSONArray(monitor_type);
        int duration = videoJson.optJSONObject("content").optInt("vduration", 0);
        handleVideoMonitor(context, jsonArray, duration);
    }

    /**
     * Only __VIDEO_TIME__ varies; the other macros get constants. For example, a duration of 15
     * turns "t=__VIDEO_TIME__&s=__STATUS__" into "t=15&s=0". Empty entries are skipped.
     */
    public static void handleVideoMonitor(Context context, JSONArray jsonArray, int duration) {
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                String url = jsonArray.optString(i);
                if (!TextUtils.isEmpty(url)) {
                    url = url
                            .replaceAll("__VIDEO_TIME__", String.valueOf(duration))
                            .replaceAll("__BEGIN_TIME__", String.valueOf(0))
                            .replaceAll("__PLAY_FIRST_FRAME__", String.valueOf(0))
                            .replaceAll("__SCENE__", "1")
                            .replaceAll("__TYPE__", String.valueOf(1))
                            .replaceAll("__BEHAVIOR__", String.valueOf(1))
                            .replaceAll("__STATUS__", String.valueOf(0));
                    HttpUtil.httpPing(context, url);
                }
            }
        }
    }

    /**
     * Writes the four floats as JSON strings, for example {"down_x":"12.5",…}. On a JSONException
     * it returns whatever had been put up to that point.
     */
    private static String getPosJson(float down_x, float down_y, float up_x, float up_y) {
        JSONObject object = new JSONObject();
        try {
            object.put("down_x", String.valueOf(down_x));
            object.put("down_y", String.valueOf(down_y));
            object.put("up_x", String.valueOf(up_x));
            object.put("up_y", String.valueOf(up_y));
        } catch (JSONException e) {

            Log.e(e.getCause());
        }
        return object.toString();
    }


    /**
     * Expands one click URL from the touch data in clickModel, the app's package name, the value
     * from DeviceUtil.getImei and, when available, the location. Absolute coordinates come from
     * the raw_* fields and relative ones from down_x and the others. The patterns are regexes,
     * which is why the braces in the {…} macros are escaped.
     */
    public static String replaceClickUrl(Context context, String url, ClickModel clickModel) {
        String absolute_coord = getPosJson(clickModel.raw_down_x, clickModel.raw_down_y, clickModel.raw_up_x, clickModel.raw_up_y);
        String relative_coord = getPosJson(clickModel.down_x, clickModel.down_y, clickModel.up_x, clickModel.up_y);
        String packageName = context.getPackageName();
        // A zero reqWidth or reqHeight keeps its macro in place. For example, 0 leaves
        // "__REQ_WIDTH__" as it is, while 720 gives "720". The coordinate casts truncate, so 123.9
        // becomes 123. The OFFSET macros reuse the down position, and _TS_ and __LOCAL_TIMESTAMP__
        // read the clock separately.
        String curl = url
                .replaceAll("__REQ_WIDTH__", clickModel.reqWidth == 0 ? "__REQ_WIDTH__" : String.valueOf(clickModel.reqWidth))
                .replaceAll("__REQ_HEIGHT__", clickModel.reqHeight == 0 ? "__REQ_HEIGHT__" : String.valueOf(clickModel.reqHeight))
                .replaceAll("__WIDTH__", String.valueOf(clickModel.viewWidth))
                .replaceAll("__HEIGHT__", String.valueOf(clickModel.viewHeight))
                .replaceAll("__DOWN_X__", String.valueOf((int) clickModel.down_x))
                .replaceAll("__DOWN_Y__", String.valueOf((int) clickModel.down_y))
                .replaceAll("__UP_X__", String.valueOf((int) clickModel.up_x))
                .replaceAll("__UP_Y__", String.valueOf((int) clickModel.up_y))
                .replaceAll("\\{ABSOLUTE_COORD\\}", absolute_coord)
                .replaceAll("\\{RELATIVE_COORD\\}", relative_coord)
                .replaceAll("\\{UUID\\}", DeviceUtil.getImei(context))
                .replaceAll("__EVENT_TIME_START__", String.valueOf(clickModel.click_down_time))
                .replaceAll("__EVENT_TIME_END__", String.valueOf(clickModel.click_up_time))
                .replaceAll("__OFFSET_X__", String.valueOf((int) clickModel.down_x))
                .replaceAll("__OFFSET_Y__", String.valueOf((int) clickModel.down_y))
                .replaceAll("_TS_", String.valueOf(System.currentTimeMillis()))
                .replaceAll("__LOCAL_TIMESTAMP__", String.valueOf(System.currentTimeMillis()));
        // Same fallback as in arrayReport: an empty package name leaves "__DP_NAME__" untouched.
        if (TextUtils.isEmpty(packageName)) {

            packageName = "__DP_NAME__";
        }

        // Duration is up time minus down time; with 1000 and 1085 the URL gets "85".
        curl = curl.replaceAll("__DP_NAME__", packageName).replaceAll("__CLICK_DURATION__", String.valueOf(clickModel.click_up_time - clickModel.click_down_time));
        // Index 1 is used as latitude and index 0 as longitude. Both are replaced only for a
        // two-element array in which neither value is -1; otherwise the {LATITUDE} and {LONGITUDE}
        // macros stay in the URL.
        double[] location = LocationUtil.getLocation();
        if (location != null && location.length == 2) {
            if (location[0] != -1 && location[1] != -1) {
                curl = curl.replaceAll("\\{LATITUDE\\}", String.valueOf(location[1]))
                        .replaceAll("\\{LONGITUDE\\}", String.valueOf(location[0]));
            }
        }
        return curl;
    }


    /**
     * On a new thread, posts every "postCurl" entry first and then pings every "curl" URL.
     */
    public static void reportClickEvent(Context context, JSONObject extraJson, ClickModel clickModel) {
        Log.d("click monitor", "reportClickEvent", extraJson.toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    JSONArray postJsonArray = extraJson.optJSONArray("postCurl");
                    if (postJsonArray != null && postJsonArray.length() > 0) {
                        for (int i = 0; i < postJsonArray.length(); i++) {
                            // getJSONObject throws for an entry that is not an object, which skips
                            // all remaining posts and every curl ping.
                            JSONObject jsonObject = postJsonArray.getJSONObject(i);
                            String postBody = jsonObject.optString("post_body");
                            String monitor = jsonObject.optString("post_url");
                            String contentType = "";
                            JSONObject headers = jsonObject.optJSONObject("headers");
                            if (headers != null) {
                                // Headers without "Content-Type" send none.
                                contentType = headers.optString("Content-Type");
                            }
                            // In post bodies the timestamp is in seconds, whereas in URLs it is in
                            // milliseconds; for example, 1700000000123 ms becomes 1700000000.
                            postBody = postBody.replaceAll("__LOCAL_TIMESTAMP__", String.valueOf(System.currentTimeMillis() / 1000));
                            HttpUtil.httpPost(monitor, postBody, contentType);
                        }
                    }
                    JSONArray jsonArray = extraJson.optJSONArray("curl");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // With no ClickModel the URL is sent as given, with any macros left
                            // unexpanded.
                            if (clickModel != null) {
                                String monitor = replaceClickUrl(context, jsonArray.getString(i), clickModel);
                                Log.d("click monitor url", monitor);
                                HttpUtil.httpPing(context, monitor);
                            } else {
                                Log.d("click monitor url", jsonArray.getString(i));
                                HttpUtil.httpPing(context, jsonArray.getString(i));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown in the loops ends the whole report, so the work already
                    // done is kept and the rest is dropped.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Same pattern as reportDownloadEvent, using the "aurl" array and action id 102002.
     */
    public static void reportActiveEvent(JSONObject jsonObject) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("reportActiveEvent", jsonObject);
                    JSONArray jsonArray = jsonObject.optJSONArray("aurl");
                    Log.d("reportActiveEvent", jsonArray);
                    if (jsonArray != null && jsonArray.length() > 0) {

                        arrayReport(jsonArray, jsonObject, 102002);

                    }
                } catch (JSONException e) {
                    Log.e(e.getCause());
                }
            }
        }).start();
    }
}
