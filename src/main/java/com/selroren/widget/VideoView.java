package com.selroren.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * A MediaPlayer drawing on a SurfaceView. setVideoPath prepares the video and starts it as soon
 * as it is ready; the callback hears of start, completion, errors and taps.
 */
public class VideoView extends FrameLayout {

    /**
     * There is one player per view, and stop releases it, so the view plays only once.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private VideoPlayCallbackImpl callback;

    public VideoView(Context context) {
        super(context);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // setDisplay needs a live surface, so it waits for surfaceCreated.
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as the player is prepared, with no call from outside.
                mp.start();
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (callback != null) {
                    callback.onCompletion(mp);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (callback != null) {
                    callback.onError(mp, what, extra);
                }
                // Returning true marks the error as handled, so the player does not also report
                // completion.
                return true;
            }
        });
        // Taps anywhere on the frame go to onClickVideo.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClickVideo();
                }
            }
        });
    }

    public void setVideoPlayCallback(VideoPlayCallbackImpl callback) {
        this.callback = callback;
    }

    public void setVideoPath(String path) throws IOException {
        // setDataSource is only allowed once on a fresh player; a second setVideoPath throws
        // IllegalStateException.
        mediaPlayer.setDataSource(path);
        // Returns at once, and onPrepared starts playback later.
        mediaPlayer.prepareAsync();
    }

    public void setVolume(float left, float right) {
        mediaPlayer.setVolume(left, right);
    }

    public int getDuration() {
        // The duration is valid only once the player is prepared.
        return mediaPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    /**
     * Stops playback and releases the player; the view cannot play again.
     */
    public void stop() {
        // After release, any further call on the player throws IllegalStateException.
        mediaPlayer.stop();
        mediaPlayer.release();
    }

    /**
     * VideoView itself calls only onStart, onCompletion, onError and onClickVideo; onCloseVideo
     * and onPause are left to its users.
     */
    public interface VideoPlayCallbackImpl {

        void onCloseVideo(int progress);

        void onClickVideo();

        void onStart();

        void onPause(int currentPosition);

        void onCompletion(MediaPlayer mp);

        void onError(MediaPlayer mp, int what, int extra);
    }
}
