package com.selroren.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selroren.AdView;
import com.selroren.model.ClickModel;
import com.selroren.util.AdUtil;
import com.selroren.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Native ads (adSize 9): the ads go to the host as data ("onAdReady" with {"ads":[...]}); the
 * host draws them and registers its views, whose impression and clicks are reported here.
 */
public class NativeAds {

    private final AdView adView;
    private final ClickModel clickModel = new ClickModel();

    public NativeAds(final AdView adView) {
        this.adView = adView;
        AdUtil.loadAds(adView, new AdUtil.AdsCallback() {
            @Override
            public void onAds(JSONArray ads) {
                // Only the first ad is tracked for impressions and clicks, although every ad goes
                // to the host.
                adView.responseHelper.setCurrentAd(ads.optJSONObject(0));
                try {
                    adView.notifyEvent("onAdReady", new JSONObject().put("ads", ads));
                } catch (Exception e) {
                    Log.e(e);
                }
            }
        });
    }

    /**
     * Pings the impression only once per ad, but sends onAdShow on every call.
     */
    public void setNativeAdImpression() {
        adView.responseHelper.setImpressed(adView.getContext());
        adView.notifyEvent("onAdShow", null);
    }

    /**
     * A tap released on any of the click views is an ad click, unless it comes within
     * ClickModel.MIN_CLICK_SPACE_TIME of the last one.
     */
    public void registerNativeAdClick(final Context context, ViewGroup adContainer, List<View> clickViews) {
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long now = System.currentTimeMillis();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    clickModel.down_x = event.getX();
                    clickModel.down_y = event.getY();
                    clickModel.raw_down_x = event.getRawX();
                    clickModel.raw_down_y = event.getRawY();
                    clickModel.click_down_time = now;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    clickModel.up_x = event.getX();
                    clickModel.up_y = event.getY();
                    clickModel.raw_up_x = event.getRawX();
                    clickModel.raw_up_y = event.getRawY();
                    clickModel.click_up_time = now;
                    clickModel.viewWidth = clickModel.reqWidth = v.getWidth();
                    clickModel.viewHeight = clickModel.reqHeight = v.getHeight();
                    // Taps at 10.0 s and 10.6 s make one click; clickTime still moves to 10.6 s,
                    // so a tap at 11.3 s is dropped too.
                    boolean tooSoon = now - clickModel.clickTime < ClickModel.MIN_CLICK_SPACE_TIME;
                    clickModel.clickTime = now;
                    if (!tooSoon) {
                        adView.notifyEvent("onAdClick", null);
                        AdUtil.handleActionUrl(context, adView, adView.responseHelper.getClickJSONObject(), clickModel);
                    }
                }
                // Consuming DOWN is needed to get UP; the views' own click listeners never fire.
                return true;
            }
        };
        // All the views share one listener and one ClickModel.
        for (View view : clickViews) {
            view.setOnTouchListener(listener);
        }
    }
}
