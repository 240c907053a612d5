/*
 * Static entry points the Cocos2dx activity calls, passing each lifecycle event on to the billing,
 * login, analytics and crash-report helpers. init must run first: it stores the activity in
 * sActivity, which setAppVersion later hands to the analytics SDK and Bugly. onDestroy sends the
 * logout event through unInit before it disposes the Google billing helper.
 */
package com.renvanex.sgs;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.renvanex.sgs.google.GoogleUtils;
import com.renvanex.sgs.thirdlogin.LineSdk;
import com.renvanex.sgs.thirdlogin.TwitterSDK;
import com.obvivex.analyticshwsdk.AnalyticsHWSdk;
import com.obvivex.comlib.CommUtils;
import com.tencent.bugly.crashreport.CrashReport;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * SDK Helper
 */
public class SdkHelper {
	/**
	 * Null until init runs.
	 */
	public static Cocos2dxActivity sActivity;

	public static void init(Cocos2dxActivity act) {
		sActivity = act;
		BfsdkHelper.init(sActivity);
		AlipayHelper.init(sActivity);
		Qh360SdkHelper.init(sActivity);
		CommUtils.init(sActivity, CommHelper.getInstance());
		
		//Bugly
		CrashReport.initCrashReport(sActivity, "YOUR_BUGLY_APP_ID", false);
	}

	public static void onSaveInstanceState(Bundle outState) {

	}

	public static void unInit() {
		StatisticsData.getInstance().gameLogout();
	}

	public static void onDestroy() {
		unInit();

		GoogleUtils.getInstance().onDestroy();

	}

	public static void onPause(Cocos2dxActivity activity) {
		StatisticsData.getInstance().onPause(activity);
	}

	public static void onResume(Cocos2dxActivity activity) {
		StatisticsData.getInstance().onResume(activity);
	}

	/**
	 * Implemented natively, not in Java.
	 */
	public native static void onExcuteResult(String result);

	public native static void onExcuteHandlerResult(int nHandlerID, String result);

	// get sdk activity result
	public static void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Every activity result is offered to all three helpers in turn, whatever its request
		// code.
		GoogleUtils.getInstance().onActivityResult(requestCode, resultCode, intent);
		LineSdk.getInstance().onActivityResult(requestCode,resultCode,intent);
		TwitterSDK.getInstance().onActivityResult(requestCode,resultCode,intent);

	}

	public static void setAppVersion(String verionName) {
		Log.i("SdkHelper", "更新sdk版本号versionName=" + verionName);

		AnalyticsHWSdk.setEnvironment(sActivity, verionName);
		//Bugly
		CrashReport.setAppVersion(sActivity, verionName);
	}

}
