/*
 * init stores the activity, builds a ShareDialog on it and initialises GoogleUtils. It must run
 * before any result method, because sendResult posts to sActivity's GL thread. Each call or update
 * method packs its arguments into a JSONObject whose "name" tells the game which result this is,
 * and sendResult passes that object's string form to SdkHelper.onExcuteResult. pay forwards sku
 * and payload to GoogleUtils as a two-element array.
 */
package com.renvanex.sgs;

import com.facebook.share.widget.ShareDialog;
import com.renvanex.sgs.google.GoogleUtils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the activity the store, login and share helpers run on, and reports their results to the
 * game as JSON objects with a "name", on the GL thread.
 */
public class Qh360SdkHelper {
	public static Cocos2dxActivity sActivity;
	public static ShareDialog shareDialog;

	public static void init(Cocos2dxActivity activity) {
		sActivity = activity;
		shareDialog = new ShareDialog(activity);
		GoogleUtils.getInstance().init(activity);
	}

	public static void pay(String sku, String payload) {
		GoogleUtils.getInstance().pay(new String[] {sku, payload});
	}

	public static void callCheckPayEnviormentResult(int code, String msg, String action) {
		// With org.json, putting a null string removes the key, so a null msg or action is left
		// out of the object rather than sent as null.
		JSONObject json = new JSONObject();
		try {
			json.put("name", "checkPayEnviorment");
			json.put("code", code);
			json.put("msg", msg);
			json.put("action", action);
		} catch (JSONException e) {
			// A failed put is only printed, and the partly filled object is still sent.
			e.printStackTrace();
		}
		sendResult(json);
	}

	public static void callPayFailedResult(int status, String result, int code, String msg) {
		JSONObject json = new JSONObject();
		try {
			json.put("name", "payFailed");
			json.put("status", status);
			json.put("result", result);
			json.put("code", code);
			json.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendResult(json);
	}

	public static void callGooPayPayResult(int status, String result, String purchaseData, String signature, String payload) {
		JSONObject json = new JSONObject();
		try {
			json.put("name", "gooPay");
			json.put("status", status);
			json.put("result", result);
			json.put("purchaseData", purchaseData);
			json.put("signature", signature);
			json.put("payload", payload);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendResult(json);
	}

	public static void updateProductsDetails(String productsDetails) {
		JSONObject json = new JSONObject();
		try {
			json.put("name", "productsDetails");
			json.put("products", productsDetails);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendResult(json);
	}

	public static void callShareResult(int code, String msg, int targetType) {
		JSONObject json = new JSONObject();
		try {
			json.put("name", "share");
			json.put("code", code);
			json.put("msg", msg);
			json.put("targetType", targetType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendResult(json);
	}

	/**
	 * The object is built on the calling thread; only its serialisation and delivery run on the GL
	 * thread.
	 */
	private static void sendResult(final JSONObject json) {
		sActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				SdkHelper.onExcuteResult(json.toString());
			}
		});
	}
}
