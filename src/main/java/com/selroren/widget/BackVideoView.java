/*
 * Builds an ad end card from the "content" object of an ad JSON. The constructor reads the image
 * URL, icon URL, title, description and act, then downloads the main image and the icon on two
 * threads. Each finished download posts to handler, which calls initView after the second post, so
 * the layout is built once on the creating thread. initView picks a layout by act, adds the action
 * button, ad label and close icon, and reports onAdShow plus an impression. Button touches fill
 * clickModel and, unless they come too soon after the previous click, go to
 * AdUtil.handleActionUrl; the close icon finishes the hosting Activity.
 */
package com.selroren.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selroren.AdView;
import com.selroren.model.ClickModel;
import com.selroren.util.AdUtil;
import com.selroren.util.Log;
import com.selroren.util.picture.BitmapUtil;

import org.json.JSONObject;

public class BackVideoView extends RelativeLayout implements View.OnTouchListener {

	private static final String TAG = "BackVideoView";
	private final Context mContext;

	private String backImgUrl;

	/**
	 * Fixed ids let the title, description and button attach BELOW an earlier child inside
	 * backView; all four ids are non-zero, which lastId relies on.
	 */
	private final int iconViewId = 598921;

	private final int titleViewId = 598928;


	private Bitmap backBitmap, iconBitmap;

	private String backIconUrl;

	private String desc, title;

	private TextView adTextView;

	private ImageView iconImageView, backImageView;

	private TextView titleTextView;

	private TextView descTextView;

	/**
	 * Sizes passed to the constructor and used for most layout math; getWidth() and getHeight()
	 * are the view's own laid-out size.
	 */
	private int width, height;

	private Button button;

	private final int descViewId = 598929;

	private final int extraViewId = 598930;

	/**
	 * Holds the coordinates and times of the latest button press, plus the last click time used to
	 * space clicks apart.
	 */
	private ClickModel clickModel = new ClickModel();

	private ImageView closeImageView;

	private Bitmap closeBitmap;

	/**
	 * Layout selector taken from content.act: 1 gives the centred card with a download button, and
	 * anything else (0 when absent) gives the image-over-panel layout.
	 */
	private int act = 0;

	public BackVideoView(Context context, AdView adView, JSONObject jsonObj, int width, int height) {
		super(context);
		this.mContext = context;
		// adView must be non-null, because initView and onTouch call it without checks.
		this.adView = adView;
		this.width = width;
		this.height = height;
		// If content is missing, both URLs stay null, no download starts and initView is never
		// called.
		JSONObject adJSONObject = jsonObj.optJSONObject("content");
		Log.d("content", adJSONObject);
		if (adJSONObject != null) {
			backImgUrl = adJSONObject.optString("img_url");
			backIconUrl = adJSONObject.optString("icon_url");
			desc = adJSONObject.optString("description");
			title = adJSONObject.optString("title");
			act = adJSONObject.optInt("act");
			Log.d("BackVideoView  desc ", desc, " title ", title);
		}


		// optString returns "" rather than null for a missing key, so this check passes and
		// BitmapRunnable reports fail(). fail() still posts a message, so the view is built
		// anyway, once both downloads have posted.
		if(backIconUrl != null) {
			// The handler field is initialised before this constructor body runs, so the null
			// checks in these callbacks always pass.
			new Thread(new BitmapUtil.BitmapRunnable(backIconUrl, new BitmapUtil.Callback() {
				@Override
				public void success(Bitmap bitmap) {
					iconBitmap = bitmap;
					if (handler != null) {
						handler.sendEmptyMessage(0);
					}
				}

				@Override
				public void fail() {
					if (handler != null) {
						handler.sendEmptyMessage(0);
					}
				}
			})).start();
		}

		if(backImgUrl != null) {
			new Thread(new BitmapUtil.BitmapRunnable(backImgUrl, new BitmapUtil.Callback() {
				@Override
				public void success(Bitmap bitmap) {
					// Written on the worker thread and read by initView after the handler message
					// arrives.
					backBitmap = bitmap;
					if (handler != null) {
						handler.sendEmptyMessage(0);
					}
				}

				@Override
				public void fail() {
					Log.d(TAG, "fail: backIconUrl");
					if (handler != null) {
						handler.sendEmptyMessage(0);
					}
				}
			})).start();
		}
	}

	/**
	 * Runs initView on the thread that created this view, since the callbacks fire on worker
	 * threads; it waits for both downloads, so the end card is built once.
	 */
	Handler handler = new Handler() {
		// Counts posts from both downloads. The view is built on exactly the second post, and any
		// later post pushes the count past 2, so initView cannot run again.
		private int finishedDownloads = 0;

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (++finishedDownloads == 2) {
				initView();
			}
		}
	};

	AdView adView;

	private void initView() {
		// A nearly transparent background covers the whole view; the visible card is backView.
		setBackgroundColor(Color.parseColor("#01000000"));
		int iconH = (int) (getHeight() * 0.3);
		//背景
		BackDialogView backView = new BackDialogView(mContext);
		backView.setBackgroundColor(Color.parseColor("#FFFFFF"));


		if (act != 1) {
			// Without a main image the top 32% stays empty and only the panel is shown.
			if (backBitmap != null) {
				backImageView = new ImageView(mContext);
				backImageView.setImageBitmap(backBitmap);
				backImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				RelativeLayout.LayoutParams backViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				backViewParams.width = width;
				// The image takes the top 32% and the panel below it the bottom 68%; e.g. a height
				// of 1920 gives 614 and 1305 px.
				backViewParams.height = (int)( height*0.32);
				backViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				addView(backImageView, backViewParams);
			}

			RelativeLayout.LayoutParams backViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			backViewParams.width = width;
			backViewParams.height = (int)( height*0.68);
			backViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			addView(backView, backViewParams);


			if (iconBitmap != null) {
				iconImageView = new ImageView(mContext);
				iconImageView.setImageBitmap(iconBitmap);
				iconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iconImageView.setId(iconViewId);
				Log.d(TAG, "initView width " + getWidth() + " height " + getHeight());
				RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp0.setMargins(0, (int) (iconH * 0.7), 0, 0);
				// A square icon sized from width, e.g. 1080 gives 237 px; its final top margin is
				// height * 0.09.
				lp0.width = (int) (width * 0.22);
				lp0.height = (int) (width * 0.22);
				lp0.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp0.topMargin = (int) (height * 0.09);
				backView.addView(iconImageView, lp0);
			}


			if (!TextUtils.isEmpty(title)) {
				titleTextView = new TextView(mContext);
				titleTextView.setText(title);
				titleTextView.setId(titleViewId);
				titleTextView.setGravity(Gravity.CENTER);
				titleTextView.setTypeface(Typeface.SERIF);
				titleTextView.setTextColor(Color.parseColor("#314659"));
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				titleTextView.setTextSize(20);
				lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);

				lp1.width = (int) (width * 0.7);
				lp1.topMargin = (int) (height * 0.015);
				// Without an icon the title gets no BELOW rule and sits at the top of backView.
				if (iconImageView != null) {
					lp1.addRule(RelativeLayout.BELOW, iconImageView.getId());
				}
				backView.addView(titleTextView, lp1);
			}

			if (!TextUtils.isEmpty(desc)) {
				descTextView = new TextView(mContext);
				descTextView.setText(desc);
				descTextView.setId(descViewId);
				descTextView.setGravity(Gravity.CENTER);
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp1.width = (int) (width * 0.5);
				descTextView.setTextSize(14);
				// The description chains below the title, else below the icon, else it sits at the
				// top.
				if (titleTextView != null) {
					lp1.addRule(RelativeLayout.BELOW, titleTextView.getId());
				} else {
					if (iconImageView != null) {
						lp1.addRule(RelativeLayout.BELOW, iconImageView.getId());
					}
				}
				lp1.topMargin = (int) (height * 0.015);
				backView.addView(descTextView, lp1);
			}


			// lastId is the lowest existing element, so the button goes beneath it; 0 means none
			// exist and the button gets no BELOW rule.
			int lastId = 0;
			if (descTextView != null) {
				lastId = descTextView.getId();
			} else if (titleTextView != null) {
				lastId = titleTextView.getId();
			} else if (iconImageView != null) {
				lastId = iconImageView.getId();
			}
			button = new Button(mContext);
			button.setText("查看一下");
			button.setTextSize(18);
			button.setGravity(Gravity.CENTER);
			button.setTextColor(Color.WHITE);
			button.setBackgroundColor(Color.parseColor("#F45B2B"));
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp2.width = (int) (width * 0.6);
			// The button is 60% of width by 7.5% of height, e.g. 648 x 144 for 1080 x 1920.
			lp2.height = (int) (height * 0.075);
			if (lastId != 0) {
				lp2.addRule(RelativeLayout.BELOW, lastId);
			}
			lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp2.topMargin = (int) (height * 0.09);
			backView.addView(button, lp2);
			// Both layouts report the show and the impression a single time, because initView runs
			// only once.
			adView.notifyEvent("onAdShow", null);
			adView.responseHelper.setImpressed(mContext);

		} else {
		// act == 1: a centred card of 76% x 46%, e.g. 820 x 883 for 1080 x 1920, with half the
		// icon and button top margins of the other layout.
		RelativeLayout.LayoutParams backViewParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		backViewParams.width = (int) (width * 0.76);//背景的大小位置
		backViewParams.height = (int) (height * 0.46);
		backViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(backView, backViewParams);


		if (iconBitmap != null) {
			iconImageView = new ImageView(mContext);
			iconImageView.setImageBitmap(iconBitmap);
			iconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iconImageView.setId(iconViewId);
			Log.d(TAG, "initView width " + getWidth() + " height " + getHeight());
			RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp0.width = (int) (width * 0.22);
			lp0.height = (int) (width * 0.22);
			lp0.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp0.topMargin = (int) (height * 0.045);
			backView.addView(iconImageView, lp0);
		}


		if (!TextUtils.isEmpty(title)) {
			titleTextView = new TextView(mContext);
			titleTextView.setText(title);
			titleTextView.setId(titleViewId);
			titleTextView.setGravity(Gravity.CENTER);
			titleTextView.setTypeface(Typeface.SERIF);
			titleTextView.setTextColor(Color.parseColor("#314659"));
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			titleTextView.setTextSize(20);
			lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp1.topMargin = (int) (height * 0.015);
			// This title has no width set, so it wraps its text.
			if (iconImageView != null) {
				lp1.addRule(RelativeLayout.BELOW, iconImageView.getId());
			}
			backView.addView(titleTextView, lp1);
		}

		if (!TextUtils.isEmpty(desc)) {
			descTextView = new TextView(mContext);
			descTextView.setText(desc);
			descTextView.setId(descViewId);
			descTextView.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp1.width = (int) (width * 0.5);
			descTextView.setTextSize(14);
			if (titleTextView != null) {
				lp1.addRule(RelativeLayout.BELOW, titleTextView.getId());
			} else {
				if (iconImageView != null) {
					lp1.addRule(RelativeLayout.BELOW, iconImageView.getId());
				}
			}
			lp1.topMargin = (int) (height * 0.015);
			backView.addView(descTextView, lp1);
		}

		int lastId = 0;
		if (descTextView != null) {
			lastId = descTextView.getId();
		} else if (titleTextView != null) {
			lastId = titleTextView.getId();
		} else if (iconImageView != null) {
			lastId = iconImageView.getId();
		}

		//下载
		button = new Button(mContext);
		button.setText("点击下载");
		button.setTextSize(18);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(Color.parseColor("#F45B2B"));
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.width = (int) (width * 0.6);
		lp2.height = (int) (height * 0.075);
		if (lastId != 0) {
			lp2.addRule(RelativeLayout.BELOW, lastId);
		}
		lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp2.topMargin = (int) (height * 0.045);
		backView.addView(button, lp2);

			adView.notifyEvent("onAdShow", null);
			adView.responseHelper.setImpressed(mContext);
		}


		//广告  文字
		adTextView = new TextView(mContext);
		adTextView.setText("广告");
		adTextView.setTextSize(12);
		adTextView.setTextColor(Color.parseColor("#D2D9E2"));
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp3.topMargin = (int) (width * 0.013);
		lp3.leftMargin = (int) (width * 0.013);
		backView.addView(adTextView, lp3);


		// The button is always set by this point, and touches on it go to onTouch.
		if (button != null) {
			button.setOnTouchListener(this);
		}

		// The close icon comes from the jar; if it cannot be read, no close control is added.
		closeBitmap = BitmapUtil.readFromJar("mh_close.png");
		if (closeBitmap != null) {
			closeImageView = new ImageView(mContext);
			closeImageView.setImageBitmap(closeBitmap);
			closeImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					adView.notifyEvent("onAdClose", null);
					((Activity) (mContext)).finish();
				}
			});
			// Sized from the laid-out width rather than the constructor width, e.g. 1080 gives 81
			// x 81 px, placed 28 px from the top-right corner.
			LayoutParams lp4 = new RelativeLayout.LayoutParams((int) (getWidth() * 0.075), (int) (getWidth() * 0.075));
			lp4.topMargin = 28;
			lp4.rightMargin = 28;
			lp4.addRule(ALIGN_PARENT_RIGHT);
			lp4.addRule(ALIGN_PARENT_TOP);
			addView(closeImageView, lp4);

		}


	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns true for every event, so the Button's own press and click handling never sees
		// them; this listener does all the click work.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The down position and time are kept until the matching up event, so together
				// they describe the whole tap.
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

				// The requested size is reported as the view's current size.
				clickModel.reqHeight = getHeight();
				clickModel.reqWidth = getWidth();

				long now = System.currentTimeMillis();
				// Taps closer than MIN_CLICK_SPACE_TIME to the previous one are dropped but still
				// move clickTime, so a steady stream of quick taps keeps being dropped.
				if (now - clickModel.clickTime < ClickModel.MIN_CLICK_SPACE_TIME) {
					clickModel.clickTime = now;
					break;
				}

				clickModel.clickTime = now;
				adView.notifyEvent("onAdClick", null);

				// The click data from the ad response and the tap geometry are passed together to
				// AdUtil.handleActionUrl, with adView's context.
				JSONObject jsonObject = adView.responseHelper.getClickJSONObject();
				AdUtil.handleActionUrl(adView.getContext(), adView, jsonObject, clickModel);
				break;
		}
		return true;
	}
}
