/*
 * Small working replacement for the Permissions4M library (not on Maven Central), with the
 * members this project calls. request() asks Android for the permissions not yet granted, or
 * reports them granted at once; the outcome goes to the activity's <Activity>$$PermissionsProxy.
 */
package com.joker.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.joker.api.wrapper.AnnotationWrapper;

import java.util.ArrayList;
import java.util.List;

public class Permissions4M {
	/** The last request: its result arrives through onRequestPermissionsResult. */
	private static Permissions4M sLast;
	private final Activity mActivity;
	private boolean mForce;
	private String[] mPermissions = new String[0];
	private int mRequestCode;

	private Permissions4M(Activity activity) {
		mActivity = activity;
	}

	public static Permissions4M get(Activity activity) {
		return new Permissions4M(activity);
	}

	public Permissions4M requestForce(boolean force) {
		mForce = force;
		return this;
	}

	public Permissions4M requestOnRationale() {
		mForce = false;
		return this;
	}

	public Permissions4M requestPermissions(String... permissions) {
		mPermissions = permissions;
		return this;
	}

	/**
	 * Only the first code is kept. Unlike the Permissions4M library, which gives each permission
	 * its own code, request() here asks for every missing permission at once under that single
	 * code, and the proxy hears of them under that code alone.
	 */
	public Permissions4M requestCodes(int... requestCodes) {
		mRequestCode = requestCodes[0];
		return this;
	}

	public void request() {
		sLast = this;
		List<String> missing = new ArrayList<String>();
		for (String permission : mPermissions) {
			if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			proxy(mActivity).granted(mActivity, mRequestCode);
		} else {
			ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[missing.size()]), mRequestCode);
		}
	}

	public static void requestPermission(Activity activity, String permission, int requestCode) {
		get(activity).requestPermissions(permission).requestCodes(requestCode).request();
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, int[] grantResults) {
		AnnotationWrapper.PermissionsProxy<Activity> proxy = proxy(activity);
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			proxy.granted(activity, requestCode);
		} else if (shouldShowRationale(activity, sLast.mPermissions)) {
			if (!proxy.customRationale(activity, requestCode)) {
				proxy.rationale(activity, requestCode);
			}
		} else if (sLast.mForce) {
			Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.fromParts("package", activity.getPackageName(), null));
			proxy.intent(activity, requestCode, settings);
		} else {
			proxy.denied(activity, requestCode);
		}
	}

	private static boolean shouldShowRationale(Activity activity, String[] permissions) {
		for (String permission : permissions) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static AnnotationWrapper.PermissionsProxy<Activity> proxy(Activity activity) {
		try {
			return (AnnotationWrapper.PermissionsProxy<Activity>) Class
					.forName(activity.getClass().getName() + "$$PermissionsProxy").newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("No permissions proxy for " + activity.getClass().getName(), e);
		}
	}
}
