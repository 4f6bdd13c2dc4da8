/*
 * Shows an ad landing page inside an Activity: a WebView loaded from the given URL, a close icon
 * at the top right, and a thin progress bar along the top edge that follows the page's load
 * progress. The back key moves back through the WebView's history instead of leaving, so the close
 * icon is the way out. Tapping it detaches this view, reports a close event to the AdView and
 * finishes the Activity. destroy() releases the WebView and empties the layout.
 */
package com.selroren.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.selroren.AdView;
import com.selroren.config.AdConfig;
import com.selroren.util.AppUtil;
import com.selroren.util.Log;
import com.selroren.util.picture.BitmapUtil;

import org.json.JSONObject;

public class LandingPageView extends FrameLayout {

    LPWebView lpWebView;
    Activity context;
    AdView adView;

    public LandingPageView(final Activity context, final AdView adView, final Handler handler, final String url, final JSONObject responseObject) {
        super(context);
        this.context = context;
        this.adView = adView;

        lpWebView = new LPWebView(context, handler);
        lpWebView.loadUrl(url);

        LayoutParams webViewLayoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // These margins are raw pixels, not density-scaled like the icon and bar sizes below, so
        // the gap around the page shrinks on denser screens.
        webViewLayoutParams.leftMargin = 50;
        webViewLayoutParams.topMargin = 10;

        webViewLayoutParams.rightMargin = 50;
        webViewLayoutParams.bottomMargin = 10;

        addView(lpWebView, webViewLayoutParams);

        Bitmap closebp = BitmapUtil.readFromJar("mh_close_common.png");
        ImageView iv = new ImageView(context);
        iv.setImageBitmap(closebp);
        // The icon is a 20dp square, so density 3.0 gives 60 by 60 pixels. It is added after the
        // WebView so it draws over the page.
        LayoutParams ivRL = new LayoutParams((int) (20.0f * AppUtil.getMetrics(context).density), (int) (20.0f * AppUtil.getMetrics(context).density));
        ivRL.gravity = Gravity.RIGHT;
        ivRL.setMargins(0, 15, 15, 0);
        addView(iv, ivRL);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal comes first; with no parent, the removeView call throws and the catch
                // only logs it, so neither the event nor finish() happens.
                try {
                    ViewGroup parent = ((ViewGroup) getParent());
                    parent.removeView(LandingPageView.this);
                    if (adView != null) {
                        adView.notifyEvent("onEvent", new JSONObject().put(AdConfig.LP_CLOSE_EVENT, true));
                    }
                    context.finish();
                } catch (Exception e) {
                    Log.d(e);
                }
            }
        });

        // The bar is added last so it overlays the page, spanning the full width at the frame's
        // default top placement.
        ProgressBar prgBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        prgBar.setMax(100);
        int prgHeight = (int) (8.0f * AppUtil.getMetrics(context).density);
        LayoutParams progressLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, prgHeight);
        addView(prgBar, progressLP);
        lpWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                prgBar.setProgress(progress);
                // At 100 the bar is hidden; any later value below 100, such as a new navigation,
                // shows it again.
                if (progress >= 100) {
                    prgBar.setVisibility(View.INVISIBLE);
                } else {
                    prgBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // Focus is requested so key events, including back, pass through dispatchKeyEvent below.
        requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean value = false;
        // Every back key-down is consumed, even with no history, so back never reaches the
        // Activity and never closes the page; the matching key-up falls through to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Log.d("landingPage.backPressed");
            if (lpWebView.canGoBack()) {
                lpWebView.goBack();
            }
            value = true;
        } else {
            value = super.dispatchKeyEvent(event);
        }
        return value;
    }

    /**
     * The WebView's cache and content are cleared before destroy(), since a destroyed WebView must
     * not be used, and only then does the frame drop its children.
     */
    public void destroy() {
        lpWebView.destroyDrawingCache();
        lpWebView.clearCache(true);
        lpWebView.clearView();
        lpWebView.destroy();
        removeAllViews();
        destroyDrawingCache();
        clearDisappearingChildren();
    }
}
