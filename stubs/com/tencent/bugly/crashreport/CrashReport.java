/*
 * Small working replacement for Bugly crash reporting (CrashReport). The served Bugly AAR contacts
 * its own server as soon as it starts, which no run here may do. This one keeps the app id and the
 * version, and installs (once) an uncaught-exception handler that writes the exception to the log
 * under TAG with the app id and version, then hands it on to the previous handler.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
	public static final String TAG = "CrashReport";

	private static volatile String sAppId;
	private static volatile String sAppVersion;
	private static boolean sInstalled;

	/**
	 * The version defaults to the app's versionName unless setAppVersion has already set one. A
	 * repeat call only updates the app id.
	 */
	public static synchronized void initCrashReport(Context ctx, String appId, boolean debug) {
		sAppId = appId;
		if (sAppVersion == null && ctx != null) {
			try {
				sAppVersion = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			} catch (Exception e) {
				// no version known yet
			}
		}
		Log.i(TAG, "initCrashReport appId=" + appId + " version=" + sAppVersion + " debug=" + debug);
		if (sInstalled) {
			return;
		}
		sInstalled = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				try {
					Log.e(TAG, "crash appId=" + sAppId + " version=" + sAppVersion + " thread=" + t.getName(), e);
				} catch (Throwable ignored) {
					// the previous handler must still run
				}
				if (previous != null) {
					previous.uncaughtException(t, e);
				} else {
					e.printStackTrace();
				}
			}
		});
	}

	public static void setAppVersion(Context ctx, String version) {
		sAppVersion = version;
	}
}
