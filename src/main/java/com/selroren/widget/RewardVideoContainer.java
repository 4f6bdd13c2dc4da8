/*
 * Plays a rewarded video ad described by a JSON object and tracks its playback. initView reads the
 * video URL, its duration and the progress markers, then builds the player, a countdown badge and
 * a mute toggle. When playback starts, a 300 ms timer polls the position to fire progress trackers
 * and update the countdown. A bottom banner is also added whose touches become ad clicks. On
 * completion the banner is replaced by a full-size end view and the AdView is told the video
 * finished; destroy() stops the timers and playback and empties this view and its parent.
 */
package com.selroren.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selroren.AdView;
import com.selroren.model.ClickModel;
import com.selroren.util.AdMonitorReport;
import com.selroren.util.AdUtil;
import com.selroren.util.AppUtil;
import com.selroren.util.Log;
import com.selroren.util.picture.BitmapUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardVideoContainer extends FrameLayout implements View.OnTouchListener {

    final String TAG = "RewardVideoContainer";
    /**
     * This is treated as milliseconds by the progress task, which divides the remainder by 1000;
     * onStart replaces the JSON value with the player's duration.
     */
    private int videoDuration = 0;
    private String videoUrl;
    private CountProgressBar timeView;
    private ImageView soundImg;
    private CountDownTimer playTimeoutTimer;
    private CountDownTimer playErrorCallbackTimer;
    private Timer progressTimer;
    private ProgressTimerTask progressTimerTask;
    private VideoView videoView;
    BackVideoView backVideoView;
    BeforeVideoView beforeVideoView;
    private Context mContext;
    private AdView adView;
    private ClickModel clickModel = new ClickModel();
    /**
     * The field starts false, matching the volume of 1 set in initVideoView, and only the sound
     * icon flips it.
     */
    private boolean isMute = false;
    /**
     * The key is a playback time in ms and the value is the tracking URLs to report then. Entries
     * are removed once fired, so each fires at most once, and a repeated millisec keeps only the
     * last URL list.
     */
    private Map<Integer, JSONArray> progressMonitors = new HashMap<>();
    private Bitmap soundBitmap;
    private JSONObject currentJson;

    public RewardVideoContainer(Context context, AdView adView) {
        super(context);
        this.mContext = context;
        this.adView = adView;
    }

    public void initView(JSONObject videoJson) {
        // This must be set before initData, because initVideoMonitor and the player callbacks read
        // currentJson rather than the argument.
        this.currentJson = videoJson;
        initData(videoJson);
        setBackgroundColor(Color.BLACK);
    }

    private void initData(JSONObject videoJson) {
        JSONObject content = videoJson.optJSONObject("content");
        Log.d(TAG, "initData: "+content);
        // Without a content object nothing is built: no player, countdown or sound icon.
        if (content != null) {
            videoUrl = content.optString("vurl");
            videoDuration = content.optInt("vduration",0);
            initVideoMonitor();
            initVideoView();
        }
    }

    private void initVideoMonitor() {
        try {
            if(currentJson!=null) {
                JSONObject jsonObject = currentJson.optJSONObject("monitor");
                if(jsonObject!=null) {
                    JSONArray jsonArray = jsonObject.optJSONArray("mpro");
                    if (jsonArray!=null&&jsonArray.length()>0){
                        // An entry missing millisec or url throws, which ends the loop but keeps
                        // the entries read before it.
                        for (int i=0;i<jsonArray.length();i++) {
                            progressMonitors.put(jsonArray.getJSONObject(i).getInt("millisec"),jsonArray.getJSONObject(i).getJSONArray("url"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(e.getCause());
        }
    }

    private void initVideoView() {
        videoView = new VideoView(mContext);
        LayoutParams rl = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rl.gravity = Gravity.CENTER;
        addView(videoView, rl);

        timeView = new CountProgressBar(mContext);
        // The badge stays hidden until onStart has a real duration to show.
        timeView.setVisibility(View.INVISIBLE);
        int timeViewSizeLen = AppUtil.dip2px(mContext, 32);
        LayoutParams timeParams = new LayoutParams(timeViewSizeLen, timeViewSizeLen);
        int margin = AppUtil.dip2px(mContext, 20);
        timeParams.topMargin = margin;
        timeParams.rightMargin = margin;
        timeParams.gravity = Gravity.TOP | Gravity.RIGHT;
        addView(timeView, timeParams);

        videoView.setVolume(1, 1);
        videoView.setVideoPlayCallback(new VideoView.VideoPlayCallbackImpl() {
            @Override
            public void onCloseVideo(int progress) {
                Log.d(TAG, "onCloseVideo: ");
            }

            @Override
            public void onClickVideo() {
                Log.d(TAG, "onClickVideo: ");
            }

            @Override
            public void onStart() {
                Log.d(TAG, "onStart: ");
                // The player's reported length replaces the JSON duration, so the countdown and
                // the remaining-time math use the real video length.
                videoDuration = videoView.getDuration();
                timeView.setDuration(videoDuration);
                timeView.setCurrentDuration(videoDuration);
                timeView.setVisibility(View.VISIBLE);
                startProgressTimer();
                AdMonitorReport.handleVideoMonitor(currentJson,mContext,"full");
                // The banner is created only on the first start and reused after that. Its height
                // is 15% of this container, so a 1920px tall container gives a 288px banner.
                if(beforeVideoView==null){
                    beforeVideoView = new BeforeVideoView(mContext,adView,currentJson, getWidth(), getHeight());
                    LayoutParams layoutParams = new LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, (int) (getHeight() * 0.15));
                    layoutParams.gravity = Gravity.BOTTOM;
                    addView(beforeVideoView,layoutParams);
                }
                if (beforeVideoView!=null){
                    // Banner touches are routed to onTouch below, which turns them into ad clicks.
                    beforeVideoView.setOnTouchListener(RewardVideoContainer.this);
                }
                if(soundImg!=null)
                    soundImg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPause(int currentPosition) {
                Log.d(TAG, "onPause: ");
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "onCompletion: ");
                if (beforeVideoView!=null){
                    removeView(beforeVideoView);
                }
                adView.notifyEvent("onAdVideoComplete",null);
                timeView.setVisibility(View.GONE);
                // The end view fills the container and is added last, so it covers the finished
                // video.
                backVideoView = new BackVideoView(mContext,adView,currentJson,getWidth(),getHeight());
                LayoutParams layoutParams = new LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                addView(backVideoView, layoutParams);
                if(soundImg!=null)
                    soundImg.setVisibility(View.GONE);
            }

            @Override
            public void onError(MediaPlayer mp, int what, int extra) {
                Log.d(TAG, "onError: ");
                try {
                    adView.notifyEvent("onAdFailed", new JSONObject().put("err", "video error"));
                } catch (JSONException e) {
                    Log.e(e.getCause());
                }
            }
        });
        // With an empty URL no path is set and no sound icon is made. Otherwise the URL goes
        // through AdView's proxy, and the player opens the proxy's result.
        if (!TextUtils.isEmpty(videoUrl)) {
            String proxyUrl = AdView.getProxy().getProxyUrl(videoUrl);
            try {
                videoView.setVideoPath(proxyUrl);
            } catch (IOException e) {
                Log.e(e);
                try {
                    adView.notifyEvent("onAdFailed", new JSONObject().put("err", "video error"));
                } catch (JSONException ignored) {
                }
            }
            // The icon exists only when the bundled image loads; onStart shows it and onCompletion
            // hides it.
            soundBitmap = BitmapUtil.readFromJar("mh_sound.png");
            if (soundBitmap!=null){
                soundImg = new ImageView(mContext);
                soundImg.setImageBitmap(soundBitmap);
                soundImg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        float sound = 0;
                        // Playback starts loud: the first tap mutes, the next unmutes, and each
                        // reports its new state.
                        if (isMute) {
                            soundBitmap = BitmapUtil.readFromJar("mh_sound.png");
                            isMute = false;
                            sound = 1;
                            AdMonitorReport.handleVideoMonitor(currentJson,mContext,"unmute");
                        } else {
                            soundBitmap = BitmapUtil.readFromJar("mh_sound_close.png");
                            sound = 0;
                            isMute = true;
                            AdMonitorReport.handleVideoMonitor(currentJson,mContext,"mute");
                        }
                        soundImg.setImageBitmap(soundBitmap);
                        videoView.setVolume(sound, sound);
                    }
                });

                // The icon is 20dp square, placed 20dp from the top and left edges.
                int size = AppUtil.dip2px(mContext,20);
                LayoutParams params = new LayoutParams(size,size);
                params.setMargins(size,size,0,0);
                params.gravity = Gravity.TOP|Gravity.LEFT;
                addView(soundImg, params);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only down and up are handled. Returning true for every event keeps the gesture coming to
        // this listener; move and cancel are consumed with no effect.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickModel.down_x = event.getX();
                clickModel.down_y = event.getY();
                clickModel.raw_down_x = event.getRawX();
                clickModel.raw_down_y = event.getRawY();
                clickModel.click_down_time = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                clickModel.up_x = event.getX();
                clickModel.up_y = event.getY();
                clickModel.raw_up_x = event.getRawX();
                clickModel.raw_up_y = event.getRawY();
                clickModel.click_up_time = System.currentTimeMillis();
                // Both the view size and the requested size record this container's size, not the
                // banner's.
                clickModel.viewHeight = getHeight();
                clickModel.viewWidth = getWidth();
                clickModel.reqHeight = getHeight();
                clickModel.reqWidth = getWidth();
                long clickTime = System.currentTimeMillis();
                // A tap within MIN_CLICK_SPACE_TIME of the previous one is swallowed. Because
                // clickTime is still updated, a run of fast taps stays swallowed until a gap
                // exceeds the limit.
                if ((clickTime - clickModel.clickTime) < ClickModel.MIN_CLICK_SPACE_TIME) {
                    clickModel.clickTime = clickTime;
                    return true;
                }
                clickModel.clickTime = clickTime;
                adView.notifyEvent("onAdClick", null);
                JSONObject clickJsonObject = adView.responseHelper.getClickJSONObject();
                // The ad's click data and the recorded touch points and times go to the shared
                // action handler.
                AdUtil.handleActionUrl(adView.getContext(), adView, clickJsonObject, clickModel);
                break;
        }
        return true;
    }

    private void checkProgress(int position) {
        // A marker fires when the position is within 300 ms of it on either side, a window twice
        // the poll interval wide; for example, marker 5000 fires at position 4800 or 5200.
        // Returning right after the remove stops iterating the key set of a map that was just
        // changed, and fires at most one marker per tick.
        for (Integer key : progressMonitors.keySet()) {
            if(Math.abs(position-key)<=300&&progressMonitors.get(key)!=null){
                AdMonitorReport.handleVideoMonitor(mContext, progressMonitors.get(key), videoDuration);
                progressMonitors.remove(key);
                return;
            }
        }
    }

    private void cancelPlayTimeoutTimer() {
        if (playTimeoutTimer != null) {
            playTimeoutTimer.cancel();
            playTimeoutTimer = null;
        }
    }

    /**
     * Both the Timer and its task are cancelled; the fields keep their old references until
     * startProgressTimer replaces them.
     */
    public void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
        }
    }

    public void startProgressTimer() {
        // Cancelling first means a repeated onStart never leaves two timers polling. The task runs
        // at once, then every 300 ms on the Timer's own thread.
        cancelProgressTimer();
        progressTimer = new Timer();
        progressTimerTask = new ProgressTimerTask();
        progressTimer.schedule(progressTimerTask, 0, 300);
    }

    private class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
            // This runs off the UI thread; only the countdown update is posted back to it.
            if (videoView != null) {
                int position = videoView.getCurrentPosition();
                checkProgress(position);
                int residueTime = 0;
                // With no JSON the remainder stays 0, which stops the timer on the first tick.
                if (currentJson != null) {
                    residueTime = videoDuration - position;
                }
                // Whole seconds, rounded down: a duration of 15000 and a position of 3400 leave
                // 11600 ms, shown as 11.
                final int residueTimeResult = residueTime / 1000;
                Log.d(TAG, "run  " + timeView.leftTime + " : " + residueTimeResult);
                // The task posts only when the whole-second value changes, so most 300 ms ticks do
                // no UI work.
                if (timeView.leftTime != residueTimeResult) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (timeView != null) {
                                Log.d(TAG, "run ProgressTimerTask " + timeView.leftTime);
                                timeView.setCurrentDuration(residueTimeResult);
                            }
                        }
                    });
                }

                // Under 300 ms left, another tick is not needed; at position 14800 of 15000 the
                // timer stops.
                if (residueTime < 300) {
                    cancelProgressTimer();
                }
                // Any position past 0 shows playback has begun, so the start timeout is cancelled.
                if (position != 0) {
                    cancelPlayTimeoutTimer();
                }
            }
        }
    }

    private void cancelPlayErrorCallbackTimer() {
        if (playErrorCallbackTimer != null) {
            playErrorCallbackTimer.cancel();
            playErrorCallbackTimer = null;
        }
    }

    public void destroy() {
        // Timers stop before the player so no poll reads a stopped or removed video. This must run
        // while attached to a ViewGroup parent, since the last line also empties that parent,
        // siblings included.
        cancelPlayTimeoutTimer();
        cancelProgressTimer();
        cancelPlayErrorCallbackTimer();
        if(videoView!=null&&videoView.isPlaying()){
            videoView.stop();
        }
        if (videoView!=null){
            videoView.removeAllViews();
            removeView(videoView);
        }
        removeAllViews();
        ((ViewGroup) getParent()).removeAllViews();
    }
}
