/*
 * Stand-in for the Facebook SDK's GraphRequest "me" request. Nothing goes to the network:
 * executeAsync answers on the main thread with {"id": the token's user id}, plus "name" when the
 * current Profile is that user's, or with a null object when the token is null or expired.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	/** Not kept: the answer always has the same fields. */
	public void setParameters(Bundle parameters) {
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject me = null;
				if (accessToken != null && !accessToken.isExpired()) {
					me = new JSONObject();
					try {
						me.put("id", accessToken.getUserId());
						Profile profile = Profile.getCurrentProfile();
						if (profile != null && profile.getId() != null
								&& profile.getId().equals(accessToken.getUserId())) {
							me.put("name", profile.getName());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				callback.onCompleted(me, new GraphResponse());
			}
		});
	}
}
