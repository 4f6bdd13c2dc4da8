package com.selroren;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class NativeAdsTest extends HostTestBase {

    private AdView loaded() throws Exception {
        // adSize 9 asks for native ads; adNumber 2 makes onAdReady carry two.
        AdView adView = adView("{\"shellV\":1.0,\"adSize\":9,\"adNumber\":2}");
        adView.loadAdView();
        waitFor(() -> events("onAdReady") == 1);
        return adView;
    }

    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 6, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 7, 8, 0));
    }

    @Test
    public void loadingHandsTheAdsToTheHost() throws Exception {
        loaded();
        // Events are stored as "name data", so the name is stripped before parsing the JSON.
        JSONArray ads = new JSONObject(events.get(0).substring("onAdReady ".length())).getJSONArray("ads");
        assertEquals(2, ads.length());
        assertEquals("native2 title", ads.getJSONObject(1).getString("title"));
    }

    @Test
    public void registeredViewsReportImpressionAndClicks() throws Exception {
        AdView adView = loaded();
        FrameLayout container = new FrameLayout(activity);
        TextView title = new TextView(activity);
        TextView other = new TextView(activity);
        container.addView(title);
        container.addView(other);
        // Only title is registered, so taps on other, though in the same container, must report
        // nothing.
        adView.nativeAdsRegister(activity, container, Arrays.<View>asList(title));
        tap(title);
        tap(title);
        tap(other);
        // The first ad is native1; two taps on title still give one click.
        waitFor(() -> requests("GET /click?ad=native1&down=5,6&up=7,8") == 1);
        // After onAdReady come exactly one show and one click.
        assertEquals(Arrays.asList("onAdShow {}", "onAdClick {}"), events.subList(1, events.size()));
        waitFor(() -> requests("GET /imp?ad=native1") == 1);
        assertEquals(1, requests("POST /postclick?ad=native1"));
    }

    @Test
    public void emptyOrMissingViewListsRegisterNothing() throws Exception {
        AdView adView = loaded();
        FrameLayout container = new FrameLayout(activity);
        // A null or empty view list sends no impression. The sleep gives background requests time
        // to appear before counting.
        adView.nativeAdsRegister(activity, container, null);
        adView.nativeAdsRegister(activity, container, Collections.<View>emptyList());
        Thread.sleep(300);
        idleFor(0);
        assertEquals(1, events.size());
        assertEquals(0, requests("GET /imp"));
    }
}
