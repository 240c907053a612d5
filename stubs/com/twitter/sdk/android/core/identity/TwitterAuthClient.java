/*
 * Stand-in for the Twitter Kit's TwitterAuthClient. authorize starts the authorize screen
 * (ACTION_AUTHORIZE) for result with REQUEST_CODE and keeps the callback; onActivityResult with
 * that code answers it once:
 *  - an EXTRA_ERROR message: failure with that message, whatever the result code;
 *  - any result code but RESULT_OK: failure "Authorize canceled.";
 *  - RESULT_OK without EXTRA_TOKEN: failure "Authorize failed.";
 *  - RESULT_OK with EXTRA_TOKEN: a session of EXTRA_TOKEN, EXTRA_SECRET, EXTRA_USER_ID (a long)
 *    and EXTRA_USER_NAME, missing ones null (user id 0), becomes the active session, then success.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
	public static final int REQUEST_CODE = 140;
	public static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.stub.AUTHORIZE";
	public static final String EXTRA_TOKEN = "com.twitter.sdk.android.stub.TOKEN";
	public static final String EXTRA_SECRET = "com.twitter.sdk.android.stub.SECRET";
	public static final String EXTRA_USER_ID = "com.twitter.sdk.android.stub.USER_ID";
	public static final String EXTRA_USER_NAME = "com.twitter.sdk.android.stub.USER_NAME";
	public static final String EXTRA_ERROR = "com.twitter.sdk.android.stub.ERROR";

	private Callback<TwitterSession> pending;

	public void authorize(Activity activity, Callback<TwitterSession> callback) {
		pending = callback;
		activity.startActivityForResult(new Intent(ACTION_AUTHORIZE), REQUEST_CODE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || pending == null) {
			return;
		}
		Callback<TwitterSession> callback = pending;
		pending = null;
		String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
		if (error != null) {
			callback.failure(new TwitterException(error));
		} else if (resultCode != Activity.RESULT_OK) {
			callback.failure(new TwitterException("Authorize canceled."));
		} else if (data == null || data.getStringExtra(EXTRA_TOKEN) == null) {
			callback.failure(new TwitterException("Authorize failed."));
		} else {
			TwitterSession session = new TwitterSession(
					new TwitterAuthToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_SECRET)),
					data.getLongExtra(EXTRA_USER_ID, 0), data.getStringExtra(EXTRA_USER_NAME));
			TwitterCore.getInstance().getSessionManager().setActiveSession(session);
			callback.success(new Result<TwitterSession>(session));
		}
	}
}
