package com.selroren.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.selroren.net.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {
	private static List<String> packageList = new ArrayList<String>();
	private static Set<String> installAppList = new HashSet<String>();
	private static DisplayMetrics displayMetrics = new DisplayMetrics();

	public static void initPackageList(final Context context) {
		initAppPackageList(context);
		getCheckAppList(context);
	}
	private static void getCheckAppList(final Context context) {
		installAppList.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String res = HttpUtil.httpGet(context, String.format("http://res.adhost.example/ad/adDirectionApp.txt?%s", System.currentTimeMillis()));
					JSONArray array = new JSONArray(res.trim());
					if (null != array && array.length() > 0) {
						// 需要判断所有应用中存不存在
						if (null != packageList && packageList.size() > 0) {// 如果所有应用是空的，就直接取消
							for (int i = 0; i < array.length(); i++) {
								String packageName = array.getString(i);
								if (packageList.contains(packageName)) {
									installAppList.add(packageName);
								}
							}
						}
					}
				} catch (JSONException e) {
				} catch (Throwable e) {
				}
			}
		}).start();
	}

	/**
	 * 初始化应用列表
	 *
	 * @param context
	 */
	private static void initAppPackageList(Context context) {
		if (Build.BRAND.equalsIgnoreCase("coolpad") && Build.VERSION.SDK_INT <= 21) {
			return;
		}
		List<PackageInfo> packageInfos;
		try {
			packageList.clear();
			PackageManager pm = context.getPackageManager();
			if (pm == null) return;
			packageInfos = pm.getInstalledPackages(0);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		try {
			for (final PackageInfo packageInfo : packageInfos) {
				if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					final String packageName = packageInfo.packageName;
					packageList.add(packageName);
				}
			}
		} catch (Exception e) {
		}
	}

	private static Toast mToast;

	public static void clearWebViewCache(Context context) {
		try {
			context.deleteDatabase("webview.db");
			context.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			Log.e(e.getCause());
		}
		File appCacheDir = new File(context.getFilesDir().getAbsolutePath() + "/webcache");
		File webviewCacheDir = new File(context.getCacheDir().getAbsolutePath() + "/webviewCache");
		if (webviewCacheDir.exists()) {
			FileUtil.deleteFile(webviewCacheDir);
		}
		if (appCacheDir.exists()) {
			FileUtil.deleteFile(appCacheDir);
		}
	}

	public static void showNormalToast(Context context, String strMsg) {
		if (StringUtil.isEmpty(strMsg)) {
			return;
		}
		if (mToast == null) {
			mToast = Toast.makeText(context, strMsg, Toast.LENGTH_LONG);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(strMsg);
		}
		mToast.show();
	}

	public static void showNormalToast(Context context, int msgId) {
		String msg = context.getString(msgId);
		showNormalToast(context, msg);
	}


	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);    //四舍五入取整
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}


	public static DisplayMetrics getMetrics(Context context) {

		((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}

	/**
	 * 返回设备密度
	 *
	 * @return
	 */
	public static float getDensity(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		float density = -1;
		if (context instanceof Activity) {
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			density = dm.density;
		}
		return density;
	}

	public static boolean startAPP(Context context, String appPackageName) {
		boolean flag = false;
		if (appPackageName != null) {
			try {
				PackageManager packageManager = context.getPackageManager();
				Intent intentOpen = packageManager.getLaunchIntentForPackage(appPackageName);
				if (intentOpen != null) {
					intentOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//必须设定

					if (packageManager.resolveActivity(intentOpen, PackageManager.MATCH_DEFAULT_ONLY) == null) {
					}

					context.startActivity(intentOpen);
					flag = true;
				}
			} catch (Exception e) {
				Toast.makeText(context, "没有安装", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(context, "包名为空，无法打开", Toast.LENGTH_LONG).show();
		}
		return flag;
	}

	public static boolean isHorizontal(Activity context) {
		boolean mIsHorizontal;
		Configuration mConfiguration = context.getResources().getConfiguration();
		int ori = mConfiguration.orientation; //获取屏幕方向
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			mIsHorizontal = true;
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			mIsHorizontal = false;
		} else {
			mIsHorizontal = false;
		}
		return mIsHorizontal;
	}


	public static int getStatusBarHeight(Context context) {
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public static String getCurrentProcessName(Context context) {
		int pid = android.os.Process.myPid();
		String processName = "";
		ActivityManager manager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		if (manager != null && manager.getRunningAppProcesses() != null) {
			for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
				if (process.pid == pid) {
					processName = process.processName;
					break;
				}
			}
		}
		return processName;
	}

	public static String getVersion(Context context) {
		String version = "unkown";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info;
			info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
			return version;
		} catch (Exception e) {
			Log.e(e.getCause());
			return version;
		}
	}

	public static String getApplicationName(Context context) {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		String applicationName =
				(String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	/**
	 * px转sp
	 *
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}


	public static int getScreenW(Context aty) {
		int w = aty.getResources().getDisplayMetrics().widthPixels;
		return w;
	}

	public static int getScreenH(Context aty) {
		int h = aty.getResources().getDisplayMetrics().heightPixels;
		return h;
	}

	public static String getDisplay(Context aty) {
		return getScreenW(aty) + "*" + getScreenH(aty);
	}

	private static boolean hasFileProvider() {
		boolean result = false;
		try {
			Class.forName("android.support.v4.content.FileProvider");
			result = true;
		} catch (ClassNotFoundException e) {
		}
		return result;
	}

	private static Intent generateInstallIntent(Context context, File file) {
		Context localContext = context.getApplicationContext();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && localContext.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N) {
			Uri uri = null;
			if (SupportToAndroidXUtil.isV7FileProvide) {
				uri = android.support.v4.content.FileProvider.getUriForFile(localContext, localContext.getPackageName() + ".fileprovider", file);
			} else if (SupportToAndroidXUtil.isAndroidxFileProvide) {
				uri = androidx.core.content.FileProvider.getUriForFile(localContext, localContext.getPackageName() + ".fileprovider", file);
			}
			Log.d("generateInstallIntent", uri + "----" + SupportToAndroidXUtil.isV7FileProvide);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		return intent;
	}

	public static void installApk(Context context, File mFile) {
		try {
			Intent installIntent = generateInstallIntent(context, mFile);
			context.startActivity(installIntent);
		} catch (Throwable tr) {
			Log.e("installApk", tr.getMessage());
			tr.printStackTrace();
		}
	}

	public static void chmod(String permission, String path) {
		try {
			String command = "chmod " + permission + " " + path;
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取打开该app的前一个页面
	 *
	 * @param context
	 * @return
	 */
	public static String getRecentTaskName(Context context) {
		ActivityManager.RecentTaskInfo recentInfo = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRecentTasks(2,
				ActivityManager.RECENT_WITH_EXCLUDED).get(0);//0表示当前task,1表示上一个task
		Intent intent = recentInfo.baseIntent;
		String recentTaskName = intent.getComponent().getPackageName();
		return recentTaskName;
	}
	/**
	 *  首次安装时间，api是9才有的，版本号小于9的，返回是0，需要对异常进行捕获，其它
	 */
	public static long getFirstInstallTime(Context context, String pkgkey) {
		long fIT = 0;
		try {

			if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
				PackageInfo pi = context.getPackageManager().getPackageInfo(pkgkey, 0);
				Field fITField = PackageInfo.class.getField("firstInstallTime");
				fITField.setAccessible(true);
				fIT = (Long) fITField.get(pi);
			}
		} catch (Exception e) {
			Log.d("获取 " + pkgkey + "的最早安装时间失败");
		}
		return fIT;
	}

	/**
	 * 返回最近打开过的android应用
	 *
	 * @param context
	 * @return
	 */
	public static JSONArray showRecentTask(Context context) {
		final JSONArray ja = new JSONArray();
		ActivityManager mAm = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		PackageManager mPM = context.getPackageManager();
		List<ActivityManager.RecentTaskInfo> taskList = mAm.getRecentTasks(100, 0);

		for (ActivityManager.RecentTaskInfo rti : taskList) {
			ResolveInfo ri = mPM.resolveActivity(rti.baseIntent, 0);
			try {
				JSONObject task = new JSONObject();//新建一个app对象，加入到jsonarray中
				task.put("p", ri.loadLabel(mPM).toString());
				ja.put(task);
			} catch (Exception e) {
				Log.d(e);
			}
		}
		return ja;


	}

	public static void browserOutSide(final Context context, final String url, final int act) {
		if (act == 1) {
			try {
				final DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
				final String apkNameString = StringUtil.getMD5(url) + ".apk";
				request.setDestinationInExternalPublicDir("mh", apkNameString);
				final long downloadId = downloadManager.enqueue(request);
				new Thread(new Runnable() {
					@Override
					public void run() {
						while (true) {
							try {
								Thread.sleep(1000);
								DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
								myDownloadQuery.setFilterById(downloadId);
								Cursor myDownload = downloadManager.query(myDownloadQuery);
								int sizeUriIdx = myDownload.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
								long size = myDownload.moveToFirst() ? myDownload.getLong(sizeUriIdx) : -1;
								myDownload.close();
								PackageManager pm = context.getPackageManager();
								String filePath = new File(Environment.getExternalStoragePublicDirectory("mh"), apkNameString).getPath();
								PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
								if (info != null && size != -1) {
									Uri uri = Uri.fromFile(new File(filePath));
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.addCategory(Intent.CATEGORY_DEFAULT);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.setDataAndType(uri, "application/vnd.android.package-archive");
									context.startActivity(intent);
									break;
								} else {
									continue;
								}
							} catch (Exception e) {
								Log.d(e);
							}
						}
					}
				}).start();
			} catch (Exception e) {
				// 下载失败时改用浏览器打开
				AppUtil.browserOutSide(context, url, 0);
				Log.d("AdUtil:" + e);
			}
		} else if (act == 0) {
			Intent browserIntent = null;
			if (isInstalled(context, "com.google.android.browser")) {
				browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.browser");
			} else if (isInstalled(context, "com.android.browser")) {
				browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.browser");
			} else if (isInstalled(context, "com.lenovo.browser")) {
				browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.lenovo.browser");
			} else if (isInstalled(context, "com.UCMobile")) {
				browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.UCMobile");
			} else if (isInstalled(context, "org.mozilla.firefox")) {
				browserIntent = context.getPackageManager().getLaunchIntentForPackage("org.mozilla.firefox");
			} else if (isInstalled(context, "com.android.chrome")) {
				browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.android.chrome");
			} else if (isInstalled(context, "com.tencent.mtt")) {
				browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mtt");
			} else if (isInstalled(context, "com.ksmobile.cb")) {
				browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.ksmobile.cb");
			} else if (isInstalled(context, "com.opera.browser")) {
				browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.opera.browser");
			} else if (isInstalled(context, "com.mx.browser")) {
				browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.mx.browser");
			} else if (isInstalled(context, "com.apusapps.browser")) {
				browserIntent = context.getPackageManager().getLaunchIntentForPackage("com.apusapps.browser");
			} else if (isInstalled(context, "mobi.mgeek.TunnyBrowser")) {
				browserIntent = context.getPackageManager().getLaunchIntentForPackage("mobi.mgeek.TunnyBrowser");
			}
			if (browserIntent == null) {
				browserIntent = new Intent();
			}
			try {
				browserIntent.setData(Uri.parse(url));
				browserIntent.setAction(Intent.ACTION_VIEW);
				browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(browserIntent);

			} catch (Exception e) {
				Log.e(e.getCause());
			}
		}

	}

	/**
	 * 是否运行过。
	 *
	 * @param context
	 * @param pkg
	 * @return
	 */
	synchronized public static boolean hasRunRecord(Context context, String pkg) {
		try {
			long privateFileLastModified = new File(context.getFilesDir().getPath() + "/data/" + pkg).lastModified();
			long fIT = getFirstInstallTime(context, pkg);
			Log.d("AdUtil.hasRunRecord:file:" + privateFileLastModified);
			Log.d("AdUtil.hasRunRecord:fit:" + fIT);
			if (fIT <= 0 || privateFileLastModified <= 0) {

			} else {
				if (privateFileLastModified - fIT > 5000) {
					return true;
				}
				if (getLastUpdateTime(context, pkg) > fIT) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> apps = am
				.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo app : apps) {
			if (pkg.equals(app.processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 最后一次更新时间，api是9才有的，版本号小于9的，返回是0，需要对异常进行捕获，其它
	 */
	public static long getLastUpdateTime(Context context, String pkgkey) {
		long lUT = 0;
		try {
			if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
				PackageInfo pi = context.getPackageManager().getPackageInfo(pkgkey, 0);
				Field lUTField = PackageInfo.class.getField("lastUpdateTime");
				lUTField.setAccessible(true);
				lUT = (Long) lUTField.get(pi);
			}
		} catch (Exception e) {
			Log.d("获取 " + pkgkey + "的最后更新时间失败");
		}
		return lUT;
	}

	/**
	 * 是否为系统软件
	 *
	 * @param pkgInfo
	 * @return
	 */
	private static boolean isSystemPackage(PackageInfo pkgInfo) {
		return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	public static JSONArray getAdDirectionAppInfo() {
		Log.d("installAppList.size()", installAppList.size());
		return new JSONArray(installAppList);
	}

	/**
	 * 获取安装的app信息，格式为[{p: packageName, t1: firstInstallTime, t2: lastUpdateTime, t3: apkFileLastWriteTime, v: versionName},...]
	 * 时间参数均为毫秒时间戳
	 *
	 * @param context
	 * @return
	 */
	public static JSONArray getInstalled(Context context) {
		JSONArray installs = new JSONArray();
		try {
			List<PackageInfo> pkgs = context.getPackageManager().getInstalledPackages(0);
			for (PackageInfo pkg : pkgs) {
				if (isSystemPackage(pkg)) {// if this is a system package
					continue;//skip it
				}
				JSONObject install = new JSONObject();//新建一个app对象，加入到jsonarray中
				install.put("p", pkg.packageName);
				install.put("t1", getFirstInstallTime(context, pkg.packageName));
				install.put("t2", getLastUpdateTime(context, pkg.packageName));
				install.put("t3", new File(pkg.applicationInfo.sourceDir).lastModified());
				install.put("v", pkg.versionName);
				installs.put(install);
			}
		} catch (Exception e) {
			Log.d(e);
		}
		return installs;
	}

	/**
	 * 检查应用是否已安装
	 *
	 * @param context
	 * @param pkg
	 * @return
	 */
	public static boolean isInstalled(Context context, String pkg) {
		try {
			ApplicationInfo app = context.getPackageManager().getApplicationInfo(pkg, 0);
			if (app != null && pkg.equals(app.packageName)) {
				return true;
			} else {
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
