/*
 * Stand-in for the engine's native bridge: a device id made once and kept in the app's
 * preferences, and the CHANNEL meta-data of the manifest.
 */
package org.cocos2dx.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxHelper;

import java.util.UUID;

public class PSNative {
	public static String getOpenUDID() {
		SharedPreferences prefs = Cocos2dxHelper.getActivity().getSharedPreferences("openudid", Activity.MODE_PRIVATE);
		String udid = prefs.getString("udid", null);
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			prefs.edit().putString("udid", udid).apply();
		}
		return udid;
	}

	public static int getAndroidChannelId() {
		Activity activity = Cocos2dxHelper.getActivity();
		try {
			Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return metaData == null ? 0 : metaData.getInt("CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
}
