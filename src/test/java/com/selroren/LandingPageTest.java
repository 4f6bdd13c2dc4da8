package com.selroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;

import com.selroren.model.ClickModel;
import com.selroren.util.AdMonitorReport;
import com.selroren.util.PermissionUtil;
import com.selroren.widget.LPWebView;
import com.selroren.widget.LandingPageView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWebView;

public class LandingPageTest extends HostTestBase {

    private static final String PAGE = "http://landing.example/page.html";

    private LandingPageView open(AdView adView) {
        // Child 0 of the page is the web view and child 1 the close button.
        LandingPageView page = new LandingPageView(activity, adView, adView.handler, PAGE, null);
        activity.setContentView(page);
        return page;
    }

    @Test
    public void pageLoadsClosesAndTalksToTheHost() throws Exception {
        AdView adView = adView("{\"shellV\":1.0,\"adSize\":0}");
        LandingPageView page = open(adView);
        LPWebView web = (LPWebView) page.getChildAt(0);
        ShadowWebView shadowWeb = shadowOf(web);
        // Creating the page loads the URL straight away.
        assertEquals(PAGE, shadowWeb.getLastLoadedUrl());

        ((LPJsInterface) shadowWeb.getJavascriptInterface("MHSDK")).onEvent("pageEvent", "{\"step\":2}");
        idleFor(0);
        // A page call through the "MHSDK" interface reaches the host as event name plus data.
        assertEquals("pageEvent {\"step\":2}", events.get(0));

        // Non-web schemes leave the web view: they open as ACTION_VIEW and return true. https
        // stays in the web view.
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=x"));
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=x", link.getDataString());
        assertFalse(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "https://landing.example/next"));

        // Back is always consumed, but it goes back only when the web view has history.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(page.dispatchKeyEvent(back));
        assertEquals(0, shadowWeb.getGoBackInvocations());
        shadowWeb.setCanGoBack(true);
        assertTrue(page.dispatchKeyEvent(back));
        assertEquals(1, shadowWeb.getGoBackInvocations());

        // Close reports lpClose to the host and finishes the activity.
        page.getChildAt(1).performClick();
        idleFor(0);
        assertEquals("onEvent {\"lpClose\":true}", events.get(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appServiceKeepsTheClickLocationWhilePermitted() throws Exception {
        JSONObject name = adView("{\"shellV\":1.0,\"adSize\":0}").invoke(activity, new JSONObject("{\"name\":\"getServiceName\"}"));
        // The SDK names AppService as the service for the host to run.
        assertEquals(AppService.class.getName(), name.getString("next_service"));
        LocationManager locations = activity.getSystemService(LocationManager.class);
        // The network provider is enabled so simulated locations reach listeners.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        String url = "lat={LATITUDE}&lon={LONGITUDE}";

        // Without coarse location permission the service keeps no location, and the placeholders
        // stay as they are.
        assertFalse(PermissionUtil.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION));
        assertFalse(PermissionUtil.hasSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION));
        ServiceController<AppService> service = Robolectric.buildService(AppService.class).create();
        shadowOf(locations).simulateLocation(location(31.25, 121.5));
        idleFor(0);
        assertEquals(url, AdMonitorReport.replaceClickUrl(activity, url, new ClickModel()));
        service.destroy();

        // Once permitted, a location received while the service runs fills the placeholders.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(PermissionUtil.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION));
        assertTrue(PermissionUtil.hasSelfPermission(activity, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}));
        service = Robolectric.buildService(AppService.class).create();
        shadowOf(locations).simulateLocation(location(31.25, 121.5));
        idleFor(0);
        assertEquals("lat=31.25&lon=121.5", AdMonitorReport.replaceClickUrl(activity, url, new ClickModel()));
        service.destroy();
        // After destroy, a new location changes nothing; the last one kept while the service ran
        // is still used.
        shadowOf(locations).simulateLocation(location(1, 2));
        idleFor(0);
        assertEquals("lat=31.25&lon=121.5", AdMonitorReport.replaceClickUrl(activity, url, new ClickModel()));
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
