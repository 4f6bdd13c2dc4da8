package com.selroren.view;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selroren.AdView;
import com.selroren.config.AdConfig;
import com.selroren.util.AdUtil;
import com.selroren.widget.BannerContainer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Banner ad (adSize 0): AdView posts switchThread when it becomes visible; each run shows a new
 * ad in place of the last and, while AdView.requestFresh, runs again after
 * AdConfig.SWITCH_INTERVAL_NORMAL.
 */
public class BannerAds {

    final AdView adView;
    private BannerContainer container;
    private boolean destroyed;

    /**
     * Each run reschedules itself on adView.handler; destroy removes the pending run.
     */
    public final Runnable switchThread = new Runnable() {
        @Override
        public void run() {
            load();
            // requestFresh is static, so it governs every AdView at once.
            if (AdView.requestFresh) {
                adView.handler.postDelayed(this, AdConfig.SWITCH_INTERVAL_NORMAL);
            }
        }
    };

    public BannerAds(AdView adView) {
        this.adView = adView;
    }

    /**
     * Requests one ad and shows it in a BannerContainer filling the AdView.
     */
    void load() {
        AdUtil.loadAds(adView, new AdUtil.AdsCallback() {
            @Override
            public void onAds(JSONArray ads) {
                // The request thread may still answer after destroy; that answer is dropped here.
                if (destroyed) {
                    return;
                }
                // The old container is destroyed and removed first, so only one is ever shown.
                removeContainer();
                JSONObject ad = ads.optJSONObject(0);
                // The current ad is set before the container draws it, so impressions and clicks
                // go to this ad.
                adView.responseHelper.setCurrentAd(ad);
                container = new BannerContainer(adView.getContext(), adView);
                adView.addView(container, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                container.refreshFrame(ad);
                // onShow does nothing here; subclasses use it as a hook.
                onShow();
            }
        });
    }

    /**
     * Called once the ad's container is in the AdView.
     */
    void onShow() {
    }

    private void removeContainer() {
        if (container != null) {
            container.destroy();
            adView.removeView(container);
            container = null;
        }
    }

    public void destroy() {
        // The flag is set first, so an answer still in flight is ignored.
        destroyed = true;
        adView.handler.removeCallbacks(switchThread);
        removeContainer();
    }
}
