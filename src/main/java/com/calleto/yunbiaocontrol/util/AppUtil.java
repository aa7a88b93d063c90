/*
 * Static helpers used across the app: dp/px conversion by screen density, reading the installed
 * version name, posting a version check through HttpUtil, checking connectivity, showing an
 * upgrade progress dialog, and resetting the shared editing state. resetAppState clears the
 * picture, music and background lists held by the CalletoApp instance and blanks the stored input
 * text through SpUtil. It also puts static fields of AddLayoutActivity and EditorActivity back to
 * their starting values. The progress dialog lives in a public static field, so other code can
 * reach the one created by showUpgradeDialog.
 */
package com.calleto.yunbiaocontrol.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.calleto.yunbiaocontrol.activity.AddLayoutActivity;
import com.calleto.yunbiaocontrol.activity.EditorActivity;
import com.calleto.yunbiaocontrol.app.CalletoApp;

import java.util.HashMap;
import java.util.Map;

public class AppUtil {

	/**
	 * Stays null until showUpgradeDialog first runs; each later call replaces it with a new
	 * dialog.
	 */
	public static ProgressDialog progressDialog;

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int pxToDp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds non-negative values to nearest: 50px at density
		// 3.0 gives 16.67 + 0.5 = 17.17, so 17dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dpToPx(Context context, int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in the other direction: 15dp at density 2.75 gives 41.25 + 0.5 = 41.75, so
		// 41px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 获取版本名
	 */
	public static String getVersionName(Context context) {
		PackageInfo packageInfo = getPackageInfo(context);
		return packageInfo.versionName;
	}

	/**
	 * 检查更新版本
	 */
	public static String checkVersion(String version) {
		Map<String, String> paramMap = new HashMap<>();
		paramMap.put("clientVersion", version);
		paramMap.put("type", 10 + "");


		// HttpUtil.post blocks the calling thread until a reply or a timeout, and its result is
		// returned as is, including its failure value.
		String reply = HttpUtil.post("http://www.signage-control.example/device/service/getversion.html", paramMap);
		Log.e("version", "paramMap: " + paramMap.toString());

		return reply;
	}

	/**
	 * 用于页面缓存初始化，数据清除
	 */
	public static void resetAppState(CalletoApp app, Context context) {
		// Clears the lists in place on the application object, so any code holding these same list
		// objects sees them empty.
		app.getFirstPictures().clear();
		app.getSecondPictures().clear();
		app.getMusicPaths().clear();
		app.getBackgrounds().clear();
		app.getMusicNames().clear();

		SpUtil.saveValue(context, "inputContent", "");
		// Layout and playback settings are stored as strings, for example font size "30" and play
		// time "5", not as numbers.
		AddLayoutActivity.firstHalfSelected = true;
		EditorActivity.firstHalfSelected = true;
		AddLayoutActivity.layoutType = "1_1";
		AddLayoutActivity.textFontSize = "30";
		AddLayoutActivity.textFontColor = "#000000";
		AddLayoutActivity.textBackgroundColor = "#00FFFFFF";
		AddLayoutActivity.isAutoPlay = "true";
		AddLayoutActivity.playTime = "5";
		AddLayoutActivity.imagePlayType = "0";
		AddLayoutActivity.isAutoPlaySecond = "true";
		AddLayoutActivity.playTimeSecond = "5";
		AddLayoutActivity.imagePlayTypeSecond = "0";
	}

	/**
	 * 判断是否联网
	 * @return true 有网络，false 没有网络。
	 */
	public static boolean isNetworkAvailable(Context context) {
		// A null context gives false without asking the system; with a context, having no active
		// network also gives false.
		if (context != null) {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null) {
				return info.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 展示更新进度条
	 */
	public static void showUpgradeDialog(Context context){
		// Each call builds a new dialog for the given context and overwrites the static reference,
		// without dismissing an earlier dialog.
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置进度条的形式
		progressDialog.setTitle("通知");
		progressDialog.setMessage("您正在进行软件升级，请耐心等待！");
		progressDialog.show();
	}

	/**
	 * Looks up this app's own package; any exception is printed and null is returned instead of
	 * being thrown.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			return pi;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}
}
