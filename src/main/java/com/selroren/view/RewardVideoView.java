package com.selroren.view;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selroren.AdView;
import com.selroren.util.AdUtil;
import com.selroren.widget.RewardVideoContainer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reward video (adSize 3): loads one video ad and sends "onAdReady"; the host then invokes
 * showRewardVideo, which plays it in a RewardVideoContainer filling the AdView.
 */
public class RewardVideoView {

    private final AdView adView;
    private JSONObject ad;
    private RewardVideoContainer container;

    public RewardVideoView(final AdView adView) {
        this.adView = adView;
        AdUtil.loadAds(adView, new AdUtil.AdsCallback() {
            @Override
            public void onAds(JSONArray ads) {
                // Until this first ad arrives, showReward does nothing.
                ad = ads.optJSONObject(0);
                adView.responseHelper.setCurrentAd(ad);
                // onAdReady carries no data for a reward video.
                adView.notifyEvent("onAdReady", null);
            }
        });
    }

    public void showReward() {
        // No show happens before the ad loads, and a second show while a container exists is
        // ignored.
        if (ad == null || container != null) {
            return;
        }
        container = new RewardVideoContainer(adView.getContext(), adView);
        adView.addView(container, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // initView runs after the container is in the AdView.
        container.initView(ad);
    }

    public void destroy() {
        if (container != null) {
            // The container is destroyed but stays in the AdView.
            container.destroy();
        }
    }
}
