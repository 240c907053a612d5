/*
 * Stand-in for the LINE SDK's LineLoginApi. getLoginIntent gives the login screen's Intent
 * (ACTION_LOGIN); the caller starts it for result. getLoginResultFromIntent reads the screen's
 * answer (the result code is not passed to it, as in the real SDK):
 *  - an EXTRA_ERROR message: AUTHENTICATION_AGENT_ERROR with that message as error;
 *  - EXTRA_TOKEN: SUCCESS. The profile is (EXTRA_USER_ID, EXTRA_DISPLAY_NAME) if a user id is
 *    given, else none; token and profile are kept as the LineApiClient's current login;
 *  - anything else, a null Intent included: CANCEL.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.api.LineApiClient;

public class LineLoginApi {
	public static final String ACTION_LOGIN = "com.linecorp.linesdk.stub.LOGIN";
	public static final String EXTRA_TOKEN = "com.linecorp.linesdk.stub.TOKEN";
	public static final String EXTRA_USER_ID = "com.linecorp.linesdk.stub.USER_ID";
	public static final String EXTRA_DISPLAY_NAME = "com.linecorp.linesdk.stub.DISPLAY_NAME";
	public static final String EXTRA_ERROR = "com.linecorp.linesdk.stub.ERROR";

	public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
		return new Intent(ACTION_LOGIN);
	}

	public static LineLoginResult getLoginResultFromIntent(Intent intent) {
		if (intent != null && intent.getStringExtra(EXTRA_ERROR) != null) {
			return new LineLoginResult(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, null, null,
					new LineApiError(intent.getStringExtra(EXTRA_ERROR)));
		}
		if (intent == null || intent.getStringExtra(EXTRA_TOKEN) == null) {
			return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, null);
		}
		LineAccessToken token = new LineAccessToken(intent.getStringExtra(EXTRA_TOKEN));
		String userId = intent.getStringExtra(EXTRA_USER_ID);
		LineProfile profile = userId == null ? null
				: new LineProfile(userId, intent.getStringExtra(EXTRA_DISPLAY_NAME));
		LineApiClient.keepLogin(token, profile);
		return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineCredential(token), profile, null);
	}
}
