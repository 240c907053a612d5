/*
 * Stand-in for the AppsFlyer SDK (an ad attribution service), a plain stand-in with the members
 * this project calls: events go to the log, one line each with the name and values as JSON, and
 * nothing is sent anywhere. The UID is created once and kept in the given context's
 * SharedPreferences.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class AppsFlyerLib {
	public static final String TAG = "AppsFlyerLib";
	static final String PREFS = "appsflyer_standin";
	static final String KEY_UID = "uid";

	private static final AppsFlyerLib sInstance = new AppsFlyerLib();

	private AppsFlyerLib() {
	}

	public static AppsFlyerLib getInstance() {
		return sInstance;
	}

	/**
	 * Logs "trackEvent <name> <values as JSON>"; null values are logged as {}.
	 */
	public void trackEvent(Context ctx, String name, Map<String, Object> values) {
		JSONObject json = values != null ? new JSONObject(values) : new JSONObject();
		Log.i(TAG, "trackEvent " + name + " " + json);
	}

	/**
	 * Same form as AppsFlyer's ids: creation time in ms, "-", a random number.
	 */
	public synchronized String getAppsFlyerUID(Context ctx) {
		SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String uid = prefs.getString(KEY_UID, null);
		if (uid == null) {
			uid = System.currentTimeMillis() + "-" + (new Random().nextLong() & Long.MAX_VALUE);
			prefs.edit().putString(KEY_UID, uid).commit();
		}
		return uid;
	}
}
