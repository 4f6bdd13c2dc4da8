/*
 * Hosts one ad format inside a RelativeLayout, chosen by the integer ad-size code read from the
 * construction JSON; loadAdView builds the matching child renderer and destroyAdView tears it down
 * and clears the children. Settings flow into the shared AdSize and into static AdConfig fields,
 * which the layout and visibility overrides and the renderers read. Events reach the host as
 * message 18 through the main-thread handler, which hands every dispatched message to the
 * registered callback. The host calls invoke with a name/value JSON to change the server URL or
 * refresh interval, or to show a reward video. Context, proxy loader, package name and cache
 * server are static and shared by every instance.
 */
package com.selroren;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.selroren.config.AdConfig;
import com.selroren.model.AdSize;
import com.selroren.util.AdManager;
import com.selroren.util.AdsResponseHelper;
import com.selroren.util.AppUtil;
import com.selroren.util.Log;
import com.selroren.videocache.HttpProxyCacheServer;
import com.selroren.videocache.headers.HeaderInjector;
import com.selroren.view.BannerAds;
import com.selroren.view.InitialAds;
import com.selroren.view.NativeAds;
import com.selroren.view.NativeExpressAds;
import com.selroren.view.RewardVideoView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("unused")
public final class AdView extends RelativeLayout {

    final String TAG = AdView.class.getName();
    /**
     * Static, so clearing it through setRefreshTime with value 0 affects every AdView.
     */
    public static boolean requestFresh = true;
    public static final String cur_sdk_version = "1.12";
    long startTime = System.currentTimeMillis();
    public Object childView;
    int status = 0;
    /**
     * Replaced by invoke "setAdUrl" only when the given URL is non-empty.
     */
    public String AD_SERVER = "http://ad-server.example/adx";
    public AdSize adSize = new AdSize();
    /**
     * Runs on the main looper; after normal handling, every message is also passed to cbListener,
     * including those Android creates for posted Runnables such as the banner switchThread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (cbListener != null) {
                cbListener.handleMessage(msg);
            }
        }
    };
    /**
     * Created lazily by getProxy and kept for the process.
     */
    private static HttpProxyCacheServer httpProxyCacheServer;
    public AdsResponseHelper responseHelper = new AdsResponseHelper();
    /**
     * Default banner height as a share of the shorter screen side, e.g. 1080 px gives 162 px.
     */
    private static final float HEIGHT_FACTOR = .15f;
    Handler.Callback cbListener;
    /**
     * Starts INVISIBLE and is updated only by onWindowVisibilityChanged; getVisibility returns it
     * instead of the View's own flag.
     */
    int visibility = View.INVISIBLE;
    private static ClassLoader proxyLoader = null;
    private static String proxy_PackageName = "com.selroren.madsdk";
    /**
     * Overwritten by every constructor; getProxy reads it, so an AdView must have been constructed
     * before getProxy is called.
     */
    private static Context mContext;
    public JSONObject extraJson;

    /**
     * Without a callback, notifyEvent sends nothing until setListener is called.
     */
    public AdView(Context context, final JSONObject jObject) {
        super(context);
        AdViewInit(context, jObject);
    }

    /**
     * The callback is stored before AdViewInit so it is in place as soon as construction ends.
     */
    public AdView(Context context, final JSONObject jObject, Handler.Callback callback) {
        super(context);
        cbListener = callback;
        AdViewInit(context, jObject);
    }

    /**
     * Synchronized so that concurrent callers share one server, built on the application context
     * with a fixed referer header on each request.
     */
    public static synchronized HttpProxyCacheServer getProxy() {
        if (httpProxyCacheServer == null) {
            httpProxyCacheServer = new HttpProxyCacheServer.Builder(mContext.getApplicationContext())
                    .headerInjector(new UserAgentHeadersInjector())
                    .maxCacheSize(1073741824L) // 1 GB
                    .singleFileBandwidth(600)
                    .build();
        }
        return httpProxyCacheServer;
    }

    /**
     * Stores values as given; setLayoutParams later overwrites them with density-independent units
     * for banners.
     */
    public void setAdViewWH(int iWidth, int iHeight) {
        adSize.setHeight(iHeight);
        adSize.setWidth(iWidth);
    }

    /**
     * Only codes 0, 1, 3 and 8 get a destroy call; a null or mismatching childView throws inside
     * the try and is logged, and removeAllViews still runs.
     */
    public void destroyAdView() {
        Log.d("destroyAdView");
        try {
            switch (adSize.getAdSize()) {
                case 0: // banner
                    ((BannerAds) childView).destroy();
                    break;
                case 1: // initial
                    ((InitialAds) childView).destroy();
                    break;
                case 3: // reward video
                    ((RewardVideoView) childView).destroy();
                    break;
                case 8: // native express
                    ((NativeExpressAds) childView).destroy();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(e.getCause());
        }
        removeAllViews();
    }

    /**
     * Unknown codes leave childView as it was, since it is not cleared first.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void loadAdView() {
        try {
            switch (adSize.getAdSize()) {
                case 0: // banner
                    childView = new BannerAds(this);
                    break;
                case 1: // initial
                    try {
                        // Initial ads need an Activity; if the stored context is not one, the cast
                        // fails silently and no child is created.
                        Activity activity = (Activity) mContext;
                        childView = new InitialAds(activity, this);
                    } catch (Exception e) {
                    }
                    break;
                case 3: // reward video
                    Log.d(TAG, "AdViewInit: REWARD_VIDEO_ADS");
                    childView = new RewardVideoView(this);
                    break;
                case 8: // native express
                    childView = new NativeExpressAds(this);
                    break;
                case 9: // native
                    childView = new NativeAds(this);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e(e.getCause());
        }
    }

    /**
     * Any failure while reading the user agent is ignored, leaving the previous
     * AdConfig.USER_AGENT.
     */
    private void AdViewInit(Context context, final JSONObject jObject) {
        mContext = context;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                AdConfig.USER_AGENT = WebSettings.getDefaultUserAgent(context);
            } else {
                AdConfig.USER_AGENT = new WebView(context).getSettings().getUserAgentString();
            }
        } catch (Exception e) {
        }
        startTime = System.currentTimeMillis();
        // optDouble yields NaN for a missing key, and NaN >= 1.0 is false, so without shellV the
        // ad size stays at its defaults.
        if (jObject.optDouble("shellV") >= 1.0) {
            try {
                // getInt throws when adSize is absent, which skips every setting after it.
                adSize.setAdSize(jObject.getInt("adSize"));
                adSize.setAdId(jObject.optString("adId", ""));
                adSize.setAdNumber(jObject.optInt("adNumber", 1));
                // Width and height change only when adH is non-zero; adW is then applied even if
                // it is 0.
                if (jObject.optInt("adH", 0) != 0) {
                    adSize.setHeight(jObject.optInt("adH", 0));
                    adSize.setWidth(jObject.optInt("adW", 0));
                }
                // Static, so the slot of the most recently constructed AdView wins.
                AdConfig.ADSLOT_ID = adSize.getAdid();
            } catch (Exception e) {
            }
        }
    }

    public void setMaterial(JSONObject jsonObject) {
        extraJson = jsonObject;
    }

    /**
     * Static global shared by all ad views.
     */
    public static void setChannel(final String channel) {
        AdConfig.CHANNEL = channel;
    }

    /**
     * A missing loadTimes reads as 0, so the package list is also initialised then; any Throwable
     * is swallowed.
     */
    public static void onPreLoad(Context context, JSONObject sdkParams) {
        try {
            double shellV = sdkParams.optDouble("shellV");
            int loadTimes = sdkParams.optInt("loadTimes");
            AdManager.setShellV(context, shellV);
            if (shellV >= 1.0) {
                String appSid = sdkParams.optString("appSid", "");
                AdManager.setAppId(context, appSid);
                String channelId = sdkParams.optString("cid", "");
                AdManager.setChannelId(context, channelId);
            }
            if (loadTimes == 0) {
                AppUtil.initPackageList(context);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Returns an empty object unless the name is "getWxJson"; unknown names do nothing, and a
     * childView that is not a RewardVideoView makes "showRewardVideo" fail silently.
     */
    public JSONObject invoke(final JSONObject para) {
        JSONObject res = new JSONObject();
        try {
            String sMethod = para.optString("name", "");
            switch (sMethod) {
                case "setAdUrl":
                    String url = para.optString("value");
                    Log.d(TAG, "ad url" + url);
                    if (!TextUtils.isEmpty(url)) {
                        AD_SERVER = url;
                    }
                    break;
                case "setRefreshTime":
                    // Value is in seconds: 30 becomes 30000 ms; 0 disables refresh instead of
                    // setting an interval.
                    int ti = para.optInt("value", 0);
                    if (ti == 0) {
                        requestFresh = false;
                    } else {
                        AdConfig.SWITCH_INTERVAL_NORMAL = ti * 1000;
                    }
                    break;
                case "getWxJson":
                    res = responseHelper.getWxJsonObject();
                    break;
                case "showRewardVideo":
                    ((RewardVideoView) childView).showReward();
                    break;
            }
        } catch (Exception ignored) {
        }
        return res;
    }

    /**
     * Only "getServiceName" fills the result, as {NEXT_SERVICE: AppService class name}; the
     * context argument is not used.
     */
    public JSONObject invoke(final Context context, final JSONObject para) {
        JSONObject res = new JSONObject();
        try {
            String sMethod = para.optString("name", "");
            switch (sMethod) {
                case "getServiceName": {
                    res = new JSONObject().put(AdConfig.NEXT_SERVICE, AppService.class.getName());
                    break;
                }
                case "getReceiverName": {
                    break;
                }
            }
        } catch (Exception ignored) {
        }
        return res;
    }

    /**
     * Delivery is asynchronous on the main thread; a null jo is sent as "{}".
     */
    public void notifyEvent(String event, JSONObject jo) {
        if (cbListener != null) {
            JSONObject resp_data;
            if (jo == null) {
                resp_data = new JSONObject();
            } else {
                resp_data = jo;
            }
            try {
                Message msg = new Message();
                msg.what = 18;
                Bundle bd = new Bundle();
                bd.putString("event", event);
                bd.putString("data", resp_data.toString());
                msg.setData(bd);
                handler.sendMessage(msg);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Only banners are adjusted, and the caller's params object is changed in place. With density
     * 3 on a 1080x1920 screen, MATCH_PARENT width becomes 1080 and WRAP_CONTENT height becomes
     * 162, stored in adSize as 360x54.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layout) {

        int winW = AppUtil.getMetrics(getContext()).widthPixels;
        int winH = AppUtil.getMetrics(getContext()).heightPixels;
        float ratio = AppUtil.getMetrics(getContext()).density;
        switch (adSize.getAdSize()) {
            case 0: // banner
                int w = layout.width;
                int h = layout.height;
                Log.d("AdView.setLayoutParams", winW, winH, ratio);
                // MATCH_PARENT and WRAP_CONTENT are negative, so both fall back to the shorter
                // screen side; smaller positive widths are raised to 200 dp.
                if (w <= 0) {
                    w = Math.min(winW, winH);
                } else if (w > 0 && w < 200 * ratio) {
                    w = (int) (200 * ratio);
                }
                if (h <= 0) {
                    h = (int) (Math.min(winW, winH) * HEIGHT_FACTOR);
                } else if (h > 0 && h < 30 * ratio) {
                    h = (int) (30 * ratio);
                }
                layout.width = w;
                layout.height = h;
                Log.d("AdView.setLayoutParams adapter", layout.width, layout.height);
                adSize.setHeight((int) (layout.height / ratio));
                adSize.setWidth((int) (layout.width / ratio));
                break;
            default:
        }
        super.setLayoutParams(layout);
    }

    public void setListener(Handler.Callback cbListener) {
        this.cbListener = cbListener;
    }

    @Override
    public int getVisibility() {
        return visibility;
    }

    /**
     * For banners, becoming visible removes then reposts switchThread 200 ms later so only one run
     * is pending; any other visibility cancels it.
     */
    @Override
    protected void onWindowVisibilityChanged(int v) {
        visibility = v;
        super.onWindowVisibilityChanged(v);
        switch (adSize.getAdSize()) {
            case 0: // banner
                if (v == View.VISIBLE && childView instanceof BannerAds) {
                    Log.d("AdView.onWindowVisibilityChanged v=" + v + " switchThread started");
                    handler.removeCallbacks(((BannerAds) childView).switchThread);
                    handler.postDelayed(((BannerAds) childView).switchThread, 200);
                } else if (childView instanceof BannerAds) {
                    handler.removeCallbacks(((BannerAds) childView).switchThread);
                }
                break;
            default:
        }
    }

    public static void setProxyLoader(ClassLoader rProxyLoader) {
        Log.d(">>>setProxyLoader setted");
        proxyLoader = rProxyLoader;
    }

    public static ClassLoader getProxyLoader() {
        return proxyLoader;
    }

    public static void setPackageName(String rPack) {
        Log.d(">>>setPackageName setted, package=", rPack);
        proxy_PackageName = rPack;
    }

    public static String getProxyPackName() {
        return proxy_PackageName;
    }

    /**
     * Acts only for code 9 with a NativeAds child and a non-empty click list; the impression is
     * recorded before click registration.
     */
    public void nativeAdsRegister(Context context, ViewGroup adContainer, List<View> clickViews) {
        // 9: native ads
        if (adSize.getAdSize() == 9
                && childView != null && childView instanceof NativeAds) {
            if (clickViews == null || clickViews.size() <= 0) {
                return;
            }
            try {
                ((NativeAds) childView).setNativeAdImpression();
                ((NativeAds) childView).registerNativeAdClick(context, adContainer, clickViews);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Ignores the URL and returns the same single referer header for every request.
     */
    public static class UserAgentHeadersInjector implements HeaderInjector {
        @Override
        public Map<String, String> addHeaders(String url) {
            Map<String, String> headerParams = new HashMap<>();
            headerParams.put("referer", "ossassets");
            return headerParams;
        }
    }
}
