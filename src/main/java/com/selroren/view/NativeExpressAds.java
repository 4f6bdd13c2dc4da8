package com.selroren.view;

import com.selroren.AdView;

/**
 * Native express ad (adSize 8): one ad, requested at once and rendered by the SDK itself.
 */
public class NativeExpressAds extends BannerAds {

    public NativeExpressAds(AdView adView) {
        super(adView);
        // Loads at once instead of waiting for the AdView to become visible.
        load();
    }
}
