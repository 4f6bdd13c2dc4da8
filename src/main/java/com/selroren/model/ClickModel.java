package com.selroren.model;

/**
 * One tap on an ad: where it went down and up (view and screen coordinates), when, and the size
 * of the view, as filled in by the widgets' touch listeners for the click monitors.
 */
public class ClickModel {

    /**
     * Taps closer together than this, in milliseconds, count as one.
     */
    public static final long MIN_CLICK_SPACE_TIME = 1000;

    public float down_x, down_y, up_x, up_y;
    public float raw_down_x, raw_down_y, raw_up_x, raw_up_y;
    /**
     * clickTime holds the last released tap; it starts at 0, so the first tap always counts.
     */
    public long click_down_time, click_up_time, clickTime;
    /**
     * NativeAds sets the req sizes equal to the view sizes.
     */
    public int viewWidth, viewHeight, reqWidth, reqHeight;
}
