package com.selroren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.selroren.widget.BackVideoView;
import com.selroren.widget.BeforeVideoView;
import com.selroren.widget.CountProgressBar;
import com.selroren.widget.RewardVideoContainer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardVideoTest extends HostTestBase {

    private RewardVideoContainer container;

    /** Registers the video with the player (the device's part), loads the ad and shows it. */
    private void play(String adId, ShadowMediaPlayer.MediaInfo video) throws Exception {
        // Any non-empty adId here plays the download ad's video.
        String name = adId.isEmpty() ? "reward" : "rewarddl";
        // The shadow player plays only URLs registered beforehand. MediaInfo takes a duration and
        // a preparation delay in ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/video/" + name + ".mp4"), video);
        AdView adView = show("{\"shellV\":1.0,\"adSize\":3,\"adId\":\"" + adId + "\"}");
        waitFor(() -> events("onAdReady") == 1);
        adView.invoke(new JSONObject("{\"name\":\"showRewardVideo\"}"));
        // showRewardVideo puts the container in as child 0.
        container = (RewardVideoContainer) adView.getChildAt(0);
        idleFor(100);
    }

    private void play(String adId) throws Exception {
        play(adId, new ShadowMediaPlayer.MediaInfo(15000, 100));
    }

    /**
     * Searches depth-first, nested groups included.
     */
    private <T extends View> List<T> find(ViewGroup group, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof ViewGroup) {
                found.addAll(find((ViewGroup) child, type));
            }
        }
        return found;
    }

    /** Lets the player run for the given time at real speed, so the progress timer sees it. */
    private void playFor(long millis) throws Exception {
        // Virtual and real time advance in 50 ms steps, so 4000 means 80 steps.
        for (long t = 0; t < millis; t += 50) {
            idleFor(50);
            Thread.sleep(50);
        }
    }

    @Test
    public void playsWithCountdownMonitorsSoundToggleAndEndCard() throws Exception {
        play("");
        waitFor(() -> events("onAdShow") == 1);
        CountProgressBar countdown = find(container, CountProgressBar.class).get(0);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals(1, find(container, BeforeVideoView.class).size());
        // The full event carries the 15000 ms duration once playback starts.
        waitFor(() -> requests("GET /video?ad=reward&ev=full&t=15000") == 1);

        // Child 2 is the sound toggle; each click switches its icon and sends mute or unmute.
        ImageView sound = (ImageView) container.getChildAt(2);
        sound.performClick();
        // The centre pixel tells the two icons apart.
        assertEquals(0xffd23232, ((BitmapDrawable) sound.getDrawable()).getBitmap().getPixel(24, 24));
        waitFor(() -> requests("GET /video?ad=reward&ev=mute") == 1);
        sound.performClick();
        assertEquals(0xff28aa46, ((BitmapDrawable) sound.getDrawable()).getBitmap().getPixel(24, 24));
        waitFor(() -> requests("GET /video?ad=reward&ev=unmute") == 1);

        playFor(4000);
        // After 4 s the 3000 ms mark is reported but not the 7500 ms one.
        waitFor(() -> requests("GET /video?ad=reward&ev=p3000") == 1);
        assertEquals(0, requests("GET /video?ad=reward&ev=p7500"));
        // About 15 − 4 = 11 seconds remain, with one second of slack either way.
        assertTrue(countdown.leftTime <= 12 && countdown.leftTime >= 10);
        // 4000 + 11500 = 15500 ms passes the 15000 ms length, so the video completes.
        playFor(11500);
        waitFor(() -> events("onAdVideoComplete") == 1);
        waitFor(() -> find(container, Button.class).size() == 1);
        // The end card counts as a second show, and each progress mark is sent only once.
        assertEquals(2, events("onAdShow"));
        assertEquals(1, requests("GET /video?ad=reward&ev=p3000"));
        assertEquals(1, requests("GET /video?ad=reward&ev=p7500"));

        BackVideoView endCard = find(container, BackVideoView.class).get(0);
        Button button = find(endCard, Button.class).get(0);
        assertEquals("查看一下", button.getText());
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 2, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 3, 4, 0));
        waitFor(() -> events("onAdClick") == 1 && requests("GET /click?ad=reward&down=1,2&up=3,4") == 1);
        assertEquals(server.url() + "/landing/reward.html", shadowOf(activity).getNextStartedActivity().getDataString());

        // The end card's last child is its close button.
        endCard.getChildAt(endCard.getChildCount() - 1).performClick();
        waitFor(() -> events("onAdClose") == 1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadAdEndCardShowsOnce() throws Exception {
        play("download"); // its video has no icon: the bottom bar shows without one
        // Past the end, then further idling, must still leave a single end card and no third show.
        playFor(15500);
        waitFor(() -> events("onAdShow") == 2);
        Thread.sleep(300);
        idleFor(100);
        assertEquals(1, find(container, BackVideoView.class).size());
        List<Button> buttons = find(container, Button.class);
        assertEquals(1, buttons.size());
        assertEquals("点击下载", buttons.get(0).getText());
        assertEquals(2, events("onAdShow"));
    }

    @Test
    public void playerErrorSendsOnAdFailed() throws Exception {
        ShadowMediaPlayer.MediaInfo video = new ShadowMediaPlayer.MediaInfo(15000, 100);
        // The player fails at 1000 ms with what 1 and extra 0, inside the 1500 ms played.
        video.scheduleErrorAtOffset(1000, 1, 0);
        play("", video);
        playFor(1500);
        waitFor(() -> events("onAdFailed {\"err\":\"video error\"}") == 1);
    }
}
