package com.selroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selroren.config.AdConfig;
import com.selroren.widget.BannerContainer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerTest extends HostTestBase {

    /**
     * Config for an adSize 0 banner; the adId slot picks which stub ad the server answers with,
     * and "" gives the plain banner.
     */
    private static final String BANNER = "{\"shellV\":1.0,\"adSize\":0,\"adId\":\"%s\"}";

    private static List<View> children(ViewGroup group) {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            views.add(group.getChildAt(i));
        }
        return views;
    }

    /**
     * One entry per child: "text:" plus its text, "image" or "empty". Any child that is not a
     * TextView is cast to ImageView, so another view type throws ClassCastException.
     */
    private static String kinds(ViewGroup group) {
        StringBuilder kinds = new StringBuilder();
        for (View view : children(group)) {
            kinds.append(view instanceof TextView ? "text:" + ((TextView) view).getText()
                    : ((ImageView) view).getDrawable() != null ? "image" : "empty").append(';');
        }
        return kinds.toString();
    }

    /**
     * The count is the running total of onAdShow events in the whole test, not per AdView, so each
     * call passes the next total.
     */
    private BannerContainer shown(AdView adView, int shows) throws Exception {
        waitFor(() -> events("onAdShow") == shows);
        assertEquals(1, adView.getChildCount());
        return (BannerContainer) adView.getChildAt(0);
    }

    @Test
    public void eachCreativeTypeShowsWithCloseButtonAndOneImpression() throws Exception {
        // Shows are counted across the test: 1, 2 and 3 for the three creatives.
        assertEquals("image;image;", kinds(shown(show(String.format(BANNER, "")), 1)));
        assertEquals("text:text title;text:text description;image;", kinds(shown(show(String.format(BANNER, "text")), 2)));
        assertEquals("image;text:mixed title;text:mixed description;image;", kinds(shown(show(String.format(BANNER, "mixed")), 3)));
        // Wait for all three impressions, then check that each ad was reported exactly once.
        waitFor(() -> requests("GET /imp?ad=") == 3);
        for (String ad : new String[]{"banner", "text", "mixed"}) {
            assertEquals(ad, 1, requests("GET /imp?ad=" + ad));
        }
        AdView textOnly = adView(String.format(BANNER, ""));
        // The material is set before showing, so this title and description are the ones shown.
        textOnly.setMaterial(new JSONObject("{\"ads\":[{\"crt_type\":1,\"title\":\"t\",\"description\":[\"d\"]}]}"));
        assertEquals("text:t;text:d;image;", kinds(shown(show(textOnly), 4)));
    }

    @Test
    public void refreshesEveryIntervalUntilRefreshIsTurnedOff() throws Exception {
        AdView adView = adView(String.format(BANNER, ""));
        // The refresh time is given in seconds and stored as milliseconds: 2 becomes 2000.
        adView.invoke(new JSONObject("{\"name\":\"setRefreshTime\",\"value\":2}"));
        assertEquals(2000, AdConfig.SWITCH_INTERVAL_NORMAL);
        shown(show(adView), 1);
        idleFor(2000);
        shown(adView, 2);
        // Refresh is turned off after the second show, yet one more show still arrives on the next
        // 2-second tick.
        adView.invoke(new JSONObject("{\"name\":\"setRefreshTime\",\"value\":0}"));
        idleFor(2000);
        shown(adView, 3);
        // Long after the last tick, no further /adx request may appear. The sleep gives any
        // background request time to reach the server.
        idleFor(10000);
        Thread.sleep(300);
        assertEquals(3, requests("GET /adx"));
    }

    @Test
    public void closeSendsOnAdCloseAndEmptiesTheBanner() throws Exception {
        BannerContainer banner = shown(show(String.format(BANNER, "")), 1);
        // Child 1 is the second "image" of a plain banner, the close button.
        children(banner).get(1).performClick();
        idleFor(0);
        assertEquals("onAdClose {}", events.get(events.size() - 1));
        assertEquals(0, banner.getChildCount());
    }

    private void tap(View view) {
        // Down at (12,34) and up at (15,36), 80 ms apart. These coordinates reappear in the click
        // URL.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 34, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 15, 36, 0));
    }

    @Test
    public void tapReportsTheClickAndOpensTheLandingPage() throws Exception {
        AdView adView = show(String.format(BANNER, ""));
        BannerContainer banner = shown(adView, 1);
        assertEquals("wx-banner", adView.invoke(new JSONObject("{\"name\":\"getWxJson\"}")).getString("appId"));
        // Two taps must still give one onAdClick.
        tap(banner);
        tap(banner);
        idleFor(0);
        assertEquals(1, events("onAdClick"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.url() + "/landing/banner.html", page.getDataString());
        // 320x48 is the size the banner gets when its layout params are left unset.
        waitFor(() -> requests("GET /click?ad=banner&down=12,34&up=15,36&size=320x48") == 1);
        assertEquals(1, requests("POST /postclick?ad=banner"));
        // A landing-page ad sends no download report.
        assertEquals(0, requests("GET /download"));
    }

    @Test
    public void tapOnADownloadAdReportsItAndFallsBackToTheBrowser() throws Exception {
        // Android 10+ refuses the non-standard "mh" download folder, so the APK link opens instead.
        tap(shown(show(String.format(BANNER, "download")), 1));
        waitFor(() -> requests("GET /download?ad=download&action=102003&click=click-download") == 1);
        assertEquals(0, shadowOf(activity.getSystemService(DownloadManager.class)).getRequestCount());
        assertEquals(server.url() + "/landing/download.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void initialAndNativeExpressAdsShow() throws Exception {
        // An adSize 1 ad without adId; it must attach itself to a parent and fetch its image once.
        AdView initial = adView("{\"shellV\":1.0,\"adSize\":1}");
        initial.loadAdView();
        waitFor(() -> events("onAdShow") == 1);
        assertNotNull(initial.getParent());
        assertTrue(requests("GET /img/33aa33.png") == 1);
        shown(show("{\"shellV\":1.0,\"adSize\":8}"), 2);
        waitFor(() -> requests("GET /imp?ad=express") == 1);
    }

    @Test
    public void noAdsOrAFailedRequestSendOnAdFailed() throws Exception {
        AdView empty = adView(String.format(BANNER, ""));
        empty.setMaterial(new JSONObject("{\"ads\":[]}"));
        // Port 1 refuses connections, so a real request fails. The empty material answers first
        // with "no ads".
        empty.invoke(new JSONObject().put("name", "setAdUrl").put("value", "http://127.0.0.1:1/adx"));
        show(empty);
        waitFor(() -> events.size() == 1);
        assertEquals("onAdFailed {\"err\":\"no ads\"}", events.get(0));
        // With the material cleared, running the switch task forces a request to the unreachable
        // URL.
        empty.setMaterial(null);
        ((com.selroren.view.BannerAds) empty.childView).switchThread.run();
        waitFor(() -> events.size() == 2);
        assertEquals("onAdFailed {\"err\":\"request failed\"}", events.get(1));
    }

    @Test
    public void destroyLeavesNoViewsAndNoPendingRefresh() throws Exception {
        AdView adView = show(String.format(BANNER, ""));
        // Destroyed right after loading: the /adx request already under way still counts, but
        // nothing may follow it.
        adView.destroyAdView();
        waitFor(() -> requests("GET /adx") == 1);
        Thread.sleep(300);
        // 60 s is past the 45 s refresh interval set for every test, so a pending refresh would
        // have fired.
        idleFor(60000);
        Thread.sleep(300);
        assertEquals(0, adView.getChildCount());
        assertEquals(0, events.size());
        assertEquals(1, requests("GET /adx"));
    }

    @Test
    public void bannerLayoutParamsFollowTheSizeRules() throws Exception {
        AdView adView = adView(String.format(BANNER, ""));
        // Params that are too small are raised: 100×10 becomes 200×30.
        ViewGroup.LayoutParams small = new ViewGroup.LayoutParams(100, 10);
        adView.setLayoutParams(small);
        assertEquals(200, small.width);
        assertEquals(30, small.height);
        // MATCH_PARENT (-1) becomes 320×48, and adSize takes the same values.
        ViewGroup.LayoutParams unset = new ViewGroup.LayoutParams(-1, -1);
        adView.setLayoutParams(unset);
        assertEquals(320, unset.width);
        assertEquals(48, unset.height);
        assertEquals(320, adView.adSize.getWidth());
        assertEquals(48, adView.adSize.getHeight());
        ViewGroup.LayoutParams other = new ViewGroup.LayoutParams(-1, -1);
        // Other ad sizes leave the params as given.
        adView("{\"shellV\":1.0,\"adSize\":3}").setLayoutParams(other);
        assertEquals(-1, other.width);
    }
}
