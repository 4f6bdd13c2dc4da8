package com.selroren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.selroren.config.AdConfig;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

/**
 * A host as the example drives the SDK: an Activity, AdViews whose events are kept in order, and
 * the stand-in ad server, which the code's fixed hosts also reach through the JVM's proxy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestBase {

    protected AdServer server;
    protected Activity activity;
    protected final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void startHost() throws Exception {
        // Port 0 lets the server take any free port.
        server = new AdServer(0, "stubs/server/adserver/ads.txt");
        // Plain-http requests go through the stub server as proxy. This must be set before any
        // AdView makes a request.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // Static state outlives a test and one test lowers the refresh interval, so both values
        // are reset before each test.
        AdView.requestFresh = true;
        AdConfig.SWITCH_INTERVAL_NORMAL = 45000;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** An AdView for the config, pointed at the stand-in server, its events kept in order. */
    protected AdView adView(String config) throws Exception {
        AdView adView = new AdView(activity, new JSONObject(config), msg -> {
            // Message 18 carries SDK events as "name data". Returning true marks it handled; other
            // messages pass on.
            if (msg.what == 18) {
                events.add(msg.getData().getString("event") + " " + msg.getData().getString("data"));
            }
            return msg.what == 18;
        });
        adView.invoke(new JSONObject().put("name", "setAdUrl").put("value", server.url() + "/adx"));
        return adView;
    }

    /** Loads the ad and puts the AdView on the host's screen, as the host does. */
    protected AdView show(String config) throws Exception {
        return show(adView(config));
    }

    protected AdView show(AdView adView) {
        adView.loadAdView();
        activity.setContentView(adView);
        // Marks the window visible, as it is on a real screen, before the checks that wait for a
        // show.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idleFor(200);
        return adView;
    }

    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms give the ten seconds. Idling first delivers work that background
        // threads posted to the main looper.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out; events " + events + ", requests " + server.requests);
    }

    /**
     * Prefix match, so "GET /imp?ad=" counts every impression.
     */
    protected long requests(String prefix) {
        return server.requests.stream().filter(r -> r.startsWith(prefix)).count();
    }

    protected long events(String prefix) {
        return events.stream().filter(e -> e.startsWith(prefix)).count();
    }
}
