/*
 * Configures a WebView for ad landing pages. It enables JavaScript, exposes an LPJsInterface bound
 * to the given Handler under AdConfig.JSOBJECT, and turns on DOM storage, a database and an app
 * cache in app-private directories. Downloads the page starts go to the system DownloadManager,
 * links whose scheme does not start with "http" open through an ACTION_VIEW intent, and pages with
 * SSL errors are cancelled.
 */
package com.selroren.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selroren.LPJsInterface;
import com.selroren.config.AdConfig;
import com.selroren.util.Log;

public class LPWebView extends WebView {

	/**
	 * Read from the default settings before anything else changes them, then written back
	 * unchanged, so the page sees the WebView's default user agent.
	 */
	public String org_UA = "";

	public LPWebView(Activity context, Handler adHandler) {
		super(context);

		final Activity activity = context;
		WebSettings settings = this.getSettings();
		// The field initializer runs before this body, so org_UA is still empty here and the
		// default is always read.
		if (TextUtils.isEmpty(org_UA)) {
			org_UA = settings.getUserAgentString();
		}

		settings.setJavaScriptEnabled(true);

		this.addJavascriptInterface(new LPJsInterface(this, adHandler), AdConfig.JSOBJECT);

		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);

		settings.setAppCacheEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setDomStorageEnabled(true);

		String WEBCACHEDIR = "cache";
		// getDir returns a private app directory, creating it if needed; the database path uses
		// the app's cache directory instead.
		String cacheDirPath = context.getDir(WEBCACHEDIR, Context.MODE_PRIVATE).getPath();
		settings.setAppCachePath(cacheDirPath);
		settings.setDatabaseEnabled(true);

		String databasePath = context.getApplicationContext().getCacheDir().getAbsolutePath();
		settings.setDatabasePath(databasePath);

		// 1024 × 1024 × 10 = 10,485,760 bytes, i.e. 10 MB.
		settings.setAppCacheMaxSize(1024 * 1024 * 10);

		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		settings.setNeedInitialFocus(false);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		settings.setJavaScriptCanOpenWindowsAutomatically(false);

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		this.setDrawingCacheEnabled(true);
		settings.setUserAgentString(org_UA);

		this.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_AUTO);

		settings.setLoadsImagesAutomatically(true);

		this.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
										String mimetype, long contentLength) {

				// 指定下载地址
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
				request.allowScanningByMediaScanner();
				// 设置通知的显示类型，下载进行时和完成后显示通知
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

				// NETWORK_WIFI is the only allowed network type and metered networks are refused,
				// so the download waits for Wi-Fi.
				request.setAllowedOverMetered(false);
				request.setVisibleInDownloadsUi(false);
				request.setAllowedOverRoaming(true);
				request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
				// 设置下载的路径
				String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
				Log.d("fileName:{}", fileName);
				request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

				DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
				// The id is only logged; completion is not tracked here.
				long downloadId = downloadManager.enqueue(request);
				Log.d("downloadId:{}", downloadId);
			}
		});

		this.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("AdContainer shouldOverrideUrlLoading", url);

				// Only a prefix check is made, so https passes and loads in the WebView (false).
				// Any other scheme, such as "mailto:", is handed to another app and returns true,
				// even when starting the activity fails and only the exception is logged.
				if (!url.startsWith("http")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						activity.startActivity(intent);
					} catch (Exception e) {
						Log.e(e);
					}
					return true;
				}
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.d("AdContainer onReceivedError", errorCode, description, failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();
				if (!url.startsWith("http")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(request.getUrl().toString()));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

						activity.startActivity(intent);
					} catch (Exception e) {
						Log.e(e);
					}
					return true;
				}
				return false;

			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Every SSL error stops the load; there is no path that proceeds.
				handler.cancel();
				Log.d("AdContainer error & cancel!");
			}


		});

	}

	private void trackingAction(int action) {
	}
}
