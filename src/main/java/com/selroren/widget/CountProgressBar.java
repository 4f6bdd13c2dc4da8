package com.selroren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The reward video's countdown: a ring that empties as the video plays and the seconds left
 * (leftTime) in its middle.
 */
public class CountProgressBar extends View {

    /**
     * leftTime is in seconds, while duration is in milliseconds.
     */
    public int leftTime;
    private int duration;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();

    public CountProgressBar(Context context) {
        super(context);
    }

    /**
     * The whole video's length in milliseconds.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setCurrentDuration(int leftTime) {
        this.leftTime = leftTime;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the width, and the ring is inset by a whole stroke on each
        // side.
        float stroke = getWidth() / 10f;
        ring.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#80000000"));
        canvas.drawOval(ring, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.WHITE);
        // With duration 15000 and leftTime 6, the fraction is 6000/15000 = 0.4, a 144° arc; it is
        // capped at 1, and a zero duration draws none.
        float left = duration > 0 ? Math.min(1f, leftTime * 1000f / duration) : 0;
        // -90 starts the arc at twelve o'clock and runs clockwise.
        canvas.drawArc(ring, -90, 360 * left, false, paint);
        paint.setStyle(Paint.Style.FILL);
        // The text is 40% of the view's height.
        paint.setTextSize(getHeight() / 2.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(leftTime), getWidth() / 2f,
                getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
