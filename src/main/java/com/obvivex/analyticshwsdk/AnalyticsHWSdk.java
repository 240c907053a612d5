package com.obvivex.analyticshwsdk;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The project's own analytics module. There is no collection server: each event is one JSON
 * record written to the log under TAG, with the keys "id", "name" or "label" when given, "params"
 * for events with parameters, "version" (null until init or setEnvironment sets it) and "time"
 * (ms since the epoch).
 */
public class AnalyticsHWSdk {
	public static final String TAG = "AnalyticsHWSdk";

	private static volatile String version;

	/**
	 * Runs the first-run check (BaseInfo.init) before anything else, then keeps the version.
	 */
	public static void init(Context ctx, String version) {
		AnalyticsEvent.BaseInfo.init(ctx);
		AnalyticsHWSdk.version = version;
	}

	public static void setEnvironment(Context ctx, String version) {
		AnalyticsHWSdk.version = version;
	}

	public static void onEvent(Context ctx, String id) {
		record(id, null, null, null, false);
	}

	public static void onEvent(Context ctx, String id, String label) {
		record(id, null, label, null, false);
	}

	/**
	 * A null map is sent as empty params.
	 */
	public static void onEvent(Context ctx, String id, String name, Map<String, Object> params) {
		record(id, name, null, params, true);
	}

	/** Recorded as event "resume". */
	public static void onResume(Context ctx) {
		record("resume", null, null, null, false);
	}

	/** Recorded as event "pause". */
	public static void onPause(Context ctx) {
		record("pause", null, null, null, false);
	}

	private static void record(String id, String name, String label, Map<String, Object> params, boolean withParams) {
		try {
			JSONObject rec = new JSONObject();
			rec.put("id", id);
			if (name != null)
				rec.put("name", name);
			if (label != null)
				rec.put("label", label);
			if (withParams)
				rec.put("params", params != null ? new JSONObject(params) : new JSONObject());
			rec.put("version", version != null ? version : JSONObject.NULL);
			rec.put("time", System.currentTimeMillis());
			Log.i(TAG, String.valueOf(rec));
		} catch (JSONException e) {
			Log.w(TAG, "event " + id + " not recorded: " + e);
		}
	}
}
