/*
 * Shows a banner ad built from a JSON response. refreshFrame stores the image URL, title,
 * description and creative type, creates the image and close views, and starts a background
 * thread. That thread downloads the banner bitmap and reads the close icon. It then posts
 * loadResource to a Handler, which adds views for the crt_type, attaches the close button, makes
 * this container its own touch listener and reports the show and the impression to the parent
 * AdView. Touches fill a shared ClickModel, and an up event reports a click unless it comes too
 * soon after the previous one.
 */
package com.selroren.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selroren.AdView;
import com.selroren.model.ClickModel;
import com.selroren.util.AdUtil;
import com.selroren.util.Log;
import com.selroren.util.picture.BitmapUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * banner广告容器view
 */

public final class BannerContainer extends FrameLayout implements View.OnTouchListener {

	private static final String TAG = BannerContainer.class.getSimpleName();

	private String banner_url;
	private Bitmap banner_bitmap;
	private ImageView banner_imgV;

	private String adLogo_url;

	private Bitmap close_bitmap;
	private ImageView close_imgV;

	private TextView title_tv;
	private TextView desc_tv;

	private String desc;
	private String title;
	private int banner_type;

	AdView parentView;
	ClickModel clickModel = new ClickModel();



	/**
	 * Last JSON passed to refreshFrame, kept as it was given.
	 */
	public JSONObject currentJson;

	public BannerContainer(Context context, AdView parent) {
		super(context);
		parentView = parent;
	}

	/**
	 * Uses parentView's context, so the constructor's AdView must be set first. Calling it again
	 * replaces banner_imgV and close_imgV and starts another download, but it does not remove
	 * views that were already added.
	 */
	public void refreshFrame(JSONObject jsonData) {
		currentJson = jsonData;
		try {
			JSONArray banner_array = jsonData.optJSONArray("img_url");
			// Only the first URL is used; when img_url is missing, the banner_url from an earlier
			// refresh is kept.
			if (banner_array != null) {
				banner_url = banner_array.optString(0);
			}
			String adLogo = jsonData.optString("mob_adlog");
			if (adLogo != null) {
				adLogo_url = adLogo;
			}

			JSONArray descriptions = jsonData.optJSONArray("description");
			// Only the first description is used, and a missing array keeps the previous value.
			if (descriptions != null) {
				desc = descriptions.optString(0);
			}

			// optString returns an empty string for a missing key, so title is never null here;
			// the isEmpty checks later skip an empty title.
			title = jsonData.optString("title");

			banner_type = jsonData.optInt("crt_type");  //素材类型: 1 -文字; 2 -图片; 7 -图文;

			Log.d(TAG, "refreshFrame " + banner_url + " " + adLogo_url + " " + desc + " " + title + " " + banner_type);

			banner_imgV = new ImageView(parentView.getContext());
			close_imgV = new ImageView(parentView.getContext());
			close_imgV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The parent is told first, then every child view is removed; the container
					// itself stays attached.
					parentView.notifyEvent("onAdClose", null);
					removeAllViews();
				}
			});
			// The network fetch runs off this thread, and its results come back through handler.
			new Thread(requestBitmap).start();
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * Bound to the Looper of the thread that constructs the container, so loadResource runs on
	 * that thread, where the views are changed.
	 */
	private Handler handler = new Handler();

	Runnable requestBitmap = new Runnable() {
		@Override
		public void run() {
			// With an empty URL, banner_bitmap keeps its earlier value or stays null, and types 2
			// and 7 then show no image.
			if (!TextUtils.isEmpty(banner_url)) {
				banner_bitmap = BitmapUtil.getHttpBitmap(banner_url);
			}
			close_bitmap = BitmapUtil.readFromJar("mh_close.png");

			// Posted whether or not the download succeeded, so the close button and the show event
			// still happen when the image is missing.
			handler.post(loadResource);
		}
	};

	Runnable loadResource = new Runnable() {
		@Override
		public void run() {
			if (parentView != null) {

				// Any crt_type other than 2, 1 or 7 adds no content, only the close button.
				if (banner_type == 2) {
					if (banner_bitmap != null) {
						banner_imgV.setImageBitmap(banner_bitmap);
						// FIT_XY with MATCH_PARENT stretches the image to the container's size,
						// ignoring its aspect ratio.
						banner_imgV.setScaleType(ImageView.ScaleType.FIT_XY);
						LayoutParams layoutParams = new LayoutParams(
								LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

						BannerContainer.this.addView(banner_imgV, layoutParams);
					}
				} else if (banner_type == 1) {
					if (!TextUtils.isEmpty(title)) {
						title_tv = new TextView(parentView.getContext());
						title_tv.setText(title);
						title_tv.setTextSize(17);
						title_tv.setEllipsize(TextUtils.TruncateAt.END);

						LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.gravity = Gravity.RIGHT | Gravity.TOP;
						lp.setMargins(10, 10, 10, 0);
						BannerContainer.this.addView(title_tv, lp);
					}

					if (!TextUtils.isEmpty(desc)) {
						desc_tv = new TextView(parentView.getContext());
						desc_tv.setText(desc);
						desc_tv.setTextSize(13);
						desc_tv.setEllipsize(TextUtils.TruncateAt.END);

						LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
						lp.setMargins(0, 0, 5, 10);
						BannerContainer.this.addView(desc_tv, lp);
					}

				} else if (banner_type == 7) {
					if (banner_bitmap != null) {
						// 显示图文banner资源
						banner_imgV.setImageBitmap(banner_bitmap);
						banner_imgV.setScaleType(ImageView.ScaleType.FIT_XY);
						// Sizes come from the parent's measured height. For example, with a height
						// of 100 the image is 100 wide and 120 tall, and both text views start at
						// a left margin of 140 (100 + 40).
						LayoutParams imgLayoutParams = new LayoutParams(parentView.getMeasuredHeight(), (int)(parentView.getMeasuredHeight() * 1.2));
						imgLayoutParams.setMargins(10, 2, 2, 2);
						BannerContainer.this.addView(banner_imgV, imgLayoutParams);
					}

					if (!TextUtils.isEmpty(title)) {
						title_tv = new TextView(parentView.getContext());
						title_tv.setText(title);
						TextPaint tp = title_tv.getPaint();
						tp.setFakeBoldText(true);

						title_tv.setLines(1);
						title_tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);


						// Title and description get 57% and 38% of the parent height, so a height
						// of 100 gives 57 and 38 pixels.
						LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(parentView.getMeasuredHeight() * 0.57));
						lp.gravity = Gravity.RIGHT;
						lp.setMargins(parentView.getMeasuredHeight() + 40, 1, 5, 0);
						BannerContainer.this.addView(title_tv, lp);
					}

					if (!TextUtils.isEmpty(desc)) {
						desc_tv = new TextView(parentView.getContext());
						desc_tv.setText(desc);
						desc_tv.setLines(1);
						desc_tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);


						LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(parentView.getMeasuredHeight() * 0.38));
						lp.gravity = Gravity.RIGHT;
						lp.setMargins(parentView.getMeasuredHeight() + 40, 0, 5, 1);
						BannerContainer.this.addView(desc_tv, lp);
					}
				}

				if (close_bitmap != null) {
					close_imgV.setImageBitmap(close_bitmap);

					// The button is a square whose side is width / 33 using integer division, so a
					// width of 660 gives 20 px. The negative margins push it one pixel past the
					// top-right edge.
					LayoutParams lp = new LayoutParams(parentView.getMeasuredWidth()/33, parentView.getMeasuredWidth()/33);
					lp.gravity = Gravity.RIGHT | Gravity.TOP;
					lp.setMargins(0, -1, -1, 0);
					BannerContainer.this.addView(close_imgV, lp);
				}

				// The listener is attached only once content is loaded, so earlier touches are not
				// recorded.
				BannerContainer.this.setOnTouchListener(BannerContainer.this);

				// Show and impression are reported even when no content view was added.
				parentView.notifyEvent("onAdShow", null);

				parentView.responseHelper.setImpressed(getContext());
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true for every event consumes it, so this container's own onTouchEvent is
		// never reached.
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
				clickModel.viewHeight = getHeight();
				clickModel.viewWidth = getWidth();
				clickModel.reqHeight = getHeight();
				clickModel.reqWidth = getWidth();

				long clickTime = System.currentTimeMillis();
				// Taps closer together than MIN_CLICK_SPACE_TIME are swallowed. clickTime is still
				// updated on a swallowed tap, so a run of fast taps stays suppressed until there
				// is a gap of at least the minimum.
				if ((clickTime - clickModel.clickTime) < ClickModel.MIN_CLICK_SPACE_TIME) {
					clickModel.clickTime = clickTime;
					return true;
				}
				clickModel.clickTime = clickTime;

				parentView.notifyEvent("onAdClick", null);
				// The click payload comes from the parent's responseHelper, not from currentJson.
				JSONObject jsonObject = parentView.responseHelper.getClickJSONObject();
				AdUtil.handleActionUrl(parentView.getContext(), parentView, jsonObject, clickModel);

				break;

		}
		return true;
	}


	public void destroy() {
		// Drops any loadResource still queued on handler, then clears the child views.
		this.handler.removeCallbacksAndMessages(null);
		this.removeAllViews();
	}

}
