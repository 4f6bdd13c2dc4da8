package com.selroren.util;

import android.content.Context;

import com.selroren.net.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the ad an AdView is showing; clicks and impressions are reported for it.
 */
public class AdsResponseHelper {

    /**
     * Starts as an empty object, so the getters work before the first ad arrives.
     */
    private JSONObject currentAd = new JSONObject();
    private boolean impressed;

    public synchronized void setCurrentAd(JSONObject ad) {
        currentAd = ad;
        // A new ad clears the flag, so that ad's impression URLs are pinged too.
        impressed = false;
    }

    public synchronized JSONObject getClickJSONObject() {
        return currentAd;
    }

    public synchronized JSONObject getWxJsonObject() {
        JSONObject wx = currentAd.optJSONObject("wx");
        // A missing "wx" gives an empty object, never null.
        return wx == null ? new JSONObject() : wx;
    }

    /**
     * Pings the current ad's "imp" URLs, once per ad however often it is shown.
     */
    public synchronized void setImpressed(Context context) {
        // Later calls for the same ad do nothing.
        if (impressed) {
            return;
        }
        impressed = true;
        JSONArray imp = currentAd.optJSONArray("imp");
        for (int i = 0; imp != null && i < imp.length(); i++) {
            // Each URL is pinged on its own thread; a failed ping is not retried.
            HttpUtil.httpPing(context, imp.optString(i));
        }
    }
}
