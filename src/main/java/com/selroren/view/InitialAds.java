package com.selroren.view;

import android.app.Activity;
import android.view.ViewGroup;

import com.selroren.AdView;

/**
 * Initial ad (adSize 1): one image ad, requested at once, shown over the host Activity. A host
 * that has not put the AdView on screen itself gets it laid over the Activity's content.
 */
public class InitialAds extends BannerAds {

    private final Activity activity;

    public InitialAds(Activity activity, AdView adView) {
        super(adView);
        this.activity = activity;
        // Loads in the constructor instead of waiting for the AdView to become visible.
        load();
    }

    @Override
    void onShow() {
        // Adding a view that already has a parent throws, so it is added only when the host has
        // not placed it.
        if (adView.getParent() == null) {
            activity.addContentView(adView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
