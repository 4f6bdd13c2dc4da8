/*
 * A panel container that draws a black 5-pixel line along its bottom edge; being a ViewGroup, it
 * runs onDraw only when drawing is enabled, e.g. by a background.
 */
package com.selroren.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.RelativeLayout;

public class BackDialogView extends RelativeLayout {


	public BackDialogView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		     //边框的颜色
				Paint paint = new Paint();
				paint.setColor(Color.BLACK);
				paint.setStrokeWidth(5);
				int width = getWidth();
				int height = getHeight();
				//bottom
				canvas.drawLine(1, height-1, width-1, height-1, paint);
			super.onDraw(canvas);
	}
}
