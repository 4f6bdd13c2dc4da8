package com.selroren.util;

import android.content.Context;

import com.selroren.AdView;
import com.selroren.config.AdConfig;
import com.selroren.model.AdSize;
import com.selroren.model.ClickModel;
import com.selroren.net.HttpUtil;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad request every kind of AdView shares, and what a click on an ad does.
 */
public class AdUtil {

    public interface AdsCallback {

        /**
         * Called on the UI thread with one or more ads.
         */
        void onAds(JSONArray ads);
    }

    /**
     * Requests the AdView's ads off the UI thread and hands them to the callback on it; no ads
     * or a failed request send onAdFailed instead.
     */
    public static void loadAds(final AdView adView, final AdsCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs here on the worker thread, never on the UI thread.
                final JSONArray ads = requestAds(adView);
                // On null, requestAds has already sent onAdFailed, and the callback is never
                // called.
                if (ads != null) {
                    // Posting to adView.handler puts onAds on the UI thread.
                    adView.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAds(ads);
                        }
                    });
                }
            }
        }).start();
    }

    private static JSONArray requestAds(AdView adView) {
        String err = "no ads";
        try {
            // A set extraJson is used as the response, and no request goes to the server.
            JSONObject response = adView.extraJson;
            if (response == null) {
                Context context = adView.getContext();
                AdSize size = adView.adSize;
                // Each value is URL-encoded, so an adId of "a b" goes out as "a+b".
                String url = adView.AD_SERVER + "?adId=" + encode(size.getAdid())
                        + "&adSize=" + size.getAdSize() + "&adNumber=" + size.getAdNumber()
                        + "&w=" + size.getWidth() + "&h=" + size.getHeight()
                        + "&appSid=" + encode(AdManager.getAppId(context))
                        + "&cid=" + encode(AdManager.getChannelId(context))
                        + "&channel=" + encode(AdConfig.CHANNEL);
                Log.d("AdUtil.requestAds", url);
                String body = HttpUtil.httpGet(context, url);
                if (body == null) {
                    err = "request failed";
                } else {
                    response = new JSONObject(body);
                }
            }
            // A response without "ads", or with an empty array, keeps the error "no ads".
            JSONArray ads = response == null ? null : response.optJSONArray("ads");
            if (ads != null && ads.length() > 0) {
                return ads;
            }
        } catch (Exception e) {
            // A parse or network exception becomes the error text.
            err = String.valueOf(e);
        }
        try {
            // onAdFailed is sent from the worker thread, not the UI thread.
            adView.notifyEvent("onAdFailed", new JSONObject().put("err", err));
        } catch (Exception e) {
            Log.e(e);
        }
        return null;
    }

    private static String encode(String value) throws Exception {
        // Null is sent as an empty value.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /**
     * Reports the click, then opens the ad's landing page (act 0) or downloads its APK (act 1).
     */
    public static void handleActionUrl(Context context, AdView adView, JSONObject json, ClickModel clickModel) {
        // The click is reported before the landing page opens or the download starts.
        AdMonitorReport.reportClickEvent(context, json, clickModel);
        int act = json.optInt("act");
        if (act == 1) {
            AdMonitorReport.reportDownloadEvent(json, 0);
        }
        // ldp is passed with act, so act decides whether it is opened or downloaded.
        AppUtil.browserOutSide(context, json.optString("ldp"), act);
    }
}
