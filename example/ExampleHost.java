// The example host: does only the host app's part (preload, AdView for one adSize, ad server URL,
// loadAdView, setContentView, showRewardVideo or nativeAdsRegister on onAdReady) and prints every
// event. Run by example/run under Robolectric, which stands in for the device.

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.selroren.AdView;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /**
     * adSize picks the kind of ad: 0 banner, 1 initial, 3 reward video, 8 native express, 9
     * native.
     */
    static final int AD_SIZE = Integer.getInteger("adSize", 0);
    static final String AD_SERVER = System.getProperty("adServer", "http://127.0.0.1:18080/adx");

    public static class HostActivity extends Activity implements Handler.Callback {

        AdView adView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            try {
                // Preload runs before the AdView is built, so the preload values exist before the
                // AdView requests anything.
                AdView.onPreLoad(this, new JSONObject()
                        .put("shellV", 1.12).put("appSid", "example-app").put("cid", "example").put("loadTimes", 0));
                adView = new AdView(this, new JSONObject()
                        .put("shellV", 1.12).put("adSize", AD_SIZE).put("adId", "example").put("adNumber", 2), this);
                // The ad server URL is set before loadAdView, so the ad request goes to it.
                adView.invoke(new JSONObject().put("name", "setAdUrl").put("value", AD_SERVER));
                adView.loadAdView();
                setContentView(adView);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public boolean handleMessage(Message msg) {
            // SDK events arrive as message 18; returning false leaves every other message to the
            // Handler's own handling.
            if (msg.what != 18) {
                return false;
            }
            String event = msg.getData().getString("event");
            String data = msg.getData().getString("data");
            System.out.println("host event: " + event + " " + data);
            try {
                // A reward video is only loaded until the host asks for it, which it does here on
                // onAdReady.
                if ("onAdReady".equals(event) && AD_SIZE == 3) {
                    adView.invoke(new JSONObject().put("name", "showRewardVideo"));
                } else if ("onAdReady".equals(event) && AD_SIZE == 9) {
                    TextView title = new TextView(this);
                    // Native data is {"ads":[...]}; the host draws the first ad's title itself and
                    // registers that view for clicks.
                    title.setText(new JSONObject(data).getJSONArray("ads").getJSONObject(0).optString("title"));
                    adView.addView(title);
                    adView.nativeAdsRegister(this, adView, Collections.singletonList(title));
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return true;
        }
    }

    @Test
    public void run() throws Exception {
        // The device's part: the player knows the served video's length (15 s).
        String video = AD_SERVER.replace("/adx", "/video/reward.mp4");
        // The served video lasts 15000 ms, and the shadow player is prepared 100 ms after it is
        // asked to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(15000, 100));
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The window manager's part: the host's window is shown.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // 400 rounds of 50 ms give 20 s of looper time, more than the 15 s video; the real sleep
        // lets request and ping threads run.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        activity.adView.destroyAdView();
        // This gives background threads time to print before the test ends.
        Thread.sleep(500);
    }
}
