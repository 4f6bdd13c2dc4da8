/*
 * Builds a white, slightly translucent card for a reward video ad from the JSON's "content"
 * object, with an icon, title, description, action button and an ad tag. The constructor reads the
 * fields and starts a thread that fetches the icon. Both the success and the failure callback send
 * one empty message to handler, whose dispatchMessage calls initView. initView lays out the views
 * in this RelativeLayout, with sizes taken from the width and height given to the constructor, and
 * then reports onAdShow to the AdView. Description and tag views are added only when the views
 * they are anchored to exist.
 */
package com.selroren.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.selroren.util.Log;
import com.selroren.util.picture.BitmapUtil;

import org.json.JSONObject;

public class BeforeVideoView extends RelativeLayout {

    private String iconUrl;
    private int act = 0;
    private Bitmap iconBitmap;
    private String desc,title;
    private ImageView icon;
    private TextView titleTextView,descTextView,adTextView;
    private ImageView iconView;
    private String backImgUrl;
    private Button button;
    /**
     * Fixed ids let the RIGHT_OF and BELOW rules refer to the icon, title and description, so
     * these values must stay distinct within this layout.
     */
    private final int iconId=598931;
    private final int titleId=598932;
    private final int descId=598933;
    private final int buttonId=598934;
    /**
     * Base for view sizes; margins use this view's own getWidth() instead.
     */
    private int width,height;
    private Context mContext;
    private AdView adView;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            initView();
        }
    };

    public BeforeVideoView(Context context, AdView view, JSONObject jsonObject, int width, int height) {
        super(context);
        this.mContext=context;
        this.adView=view;
        this.width=width;
        this.height=height;
        JSONObject contentJSON = jsonObject.optJSONObject("content");
        // Without a content object, iconUrl, title and desc stay null and act stays 0, so no title
        // or description is shown. Inside content, optString gives an empty string for a missing
        // key, so a title view is still created.
        if (contentJSON != null) {
            Log.d("reward", contentJSON);
            this.iconUrl = contentJSON.optString("icon_url");
            this.desc = contentJSON.optString("description");
            this.title = contentJSON.optString("title");
            this.act = contentJSON.optInt("act");
            Log.d("BackVideoView  desc ",desc," title ",title);
        }

        new Thread(new BitmapUtil.BitmapRunnable(iconUrl, new BitmapUtil.Callback() {
            @Override
            public void success(Bitmap bitmap) {
                // Set on the worker thread before the message is sent, so initView sees the
                // bitmap.
                iconBitmap=bitmap;
                if(handler!=null){
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void fail() {
                if(handler!=null){
                    handler.sendEmptyMessage(0);
                }
            }
        })).start();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        this.setBackgroundColor(Color.parseColor("#FFFFFF"));
        this.setAlpha(0.9f);
        button = new Button(mContext);
        button.setText("立即查看");
        button.setTextSize(18);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        // The button only shows a label. It is not clickable and its listener returns false, so
        // the touch is left unconsumed for the views containing this card.
        button.setClickable(false);
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        button.setBackgroundColor(Color.parseColor("#1088F0"));
        LayoutParams buttonParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // For example, with width 1080 and height 1920 the button is 324 by 126 (1920 × 0.066 =
        // 126.72, truncated), and the icon below is 183 px square.
        buttonParams.width= (int) (width*0.3);
        buttonParams.height=(int) (height*0.066);
        buttonParams.addRule(CENTER_VERTICAL);
        buttonParams.addRule(ALIGN_PARENT_RIGHT);
        // Scales with this view's current width rather than the width argument; a width of 1080
        // gives a 43 px margin.
        buttonParams.rightMargin=(int) (this.getWidth()*0.04);
        this.addView(button,buttonParams);

        if(iconBitmap!=null){
            icon=new ImageView(mContext);
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            icon.setId(iconId);
            icon.setImageBitmap(iconBitmap);
            LayoutParams iconParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            iconParams.width=(int) (width*0.17);
            iconParams.height=(int) (width*0.17);
            iconParams.addRule(CENTER_VERTICAL);
            iconParams.addRule(ALIGN_PARENT_LEFT);
            iconParams.leftMargin=(int) (this.getWidth()*0.04);
            this.addView(icon,iconParams);
        }

        if (title != null) {
            titleTextView = new TextView(mContext);
            titleTextView.setText(title);
            titleTextView.setId(titleId);
            titleTextView.setTextColor(Color.parseColor("#2C3343"));
            titleTextView.setTextSize(20);
            titleTextView.setGravity(Gravity.LEFT);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
            titleTextView.setMaxLines(1);
            LayoutParams titleParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            // Without an icon, title and description are centered horizontally instead of sitting
            // to its right.
            if(icon!=null){
                titleParams.addRule(RIGHT_OF,icon.getId());
            }else{
                titleParams.addRule(CENTER_HORIZONTAL);
            }
            titleParams.addRule(ALIGN_PARENT_TOP);
            // With height 1920 and width 1080 the title is 76 px tall and 388 px wide, with a 42
            // px top margin.
            titleParams.height=(int) (height*0.04);
            titleParams.width=(int) (width*0.36);
            titleParams.leftMargin=(int) (this.getWidth()*0.04);
            titleParams.topMargin=(int) (height*0.022);
            this.addView(titleTextView,titleParams);
        }

        // The description needs the title view, because it is placed BELOW the title's id.
        if(desc!=null&&titleTextView!=null){
            descTextView=new TextView(mContext);
            descTextView.setText(desc);
            descTextView.setId(descId);
            descTextView.setTextSize(14);
            descTextView.setTextColor(Color.parseColor("#848D98"));
            descTextView.setEllipsize(TextUtils.TruncateAt.END);
            descTextView.setMaxLines(1);
            LayoutParams descParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            descParams.width=(int) (width*0.36);
            descParams.height=(int) (height*0.03);
            if(icon!=null){
                descParams.addRule(RIGHT_OF,icon.getId());
            }else{
                descParams.addRule(CENTER_HORIZONTAL);
            }
            descParams.addRule(BELOW,titleTextView.getId());
            descParams.leftMargin=(int) (this.getWidth()*0.04);
            this.addView(descTextView,descParams);
        }

        // The tag is anchored both below the description and right of the icon, so it needs both
        // views.
        if(descTextView!=null&&icon!=null){
            adTextView=new TextView(mContext);
            adTextView.setText("广告");
            adTextView.setTextSize(12);
            adTextView.setTextColor(Color.parseColor("#D2D9E2"));
            LayoutParams tagParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            tagParams.addRule(BELOW,descTextView.getId());
            tagParams.addRule(RIGHT_OF,icon.getId());
            tagParams.leftMargin=(int) (this.getWidth()*0.04);
            this.addView(adTextView,tagParams);
        }

        adView.notifyEvent("onAdShow", null);

    }
}
