/*
 * Stand-in for the Facebook SDK's LoginManager. A login starts the login screen (ACTION_LOGIN)
 * for result with REQUEST_CODE; its answer comes back through the CallbackManager given to
 * registerCallback:
 *  - an EXTRA_ERROR message: onError, whatever the result code;
 *  - any result code but RESULT_OK: onCancel;
 *  - RESULT_OK: onSuccess. With EXTRA_TOKEN (and EXTRA_USER_ID) the token becomes the current
 *    AccessToken, and the current Profile becomes (user id, EXTRA_NAME) if a name is given, else
 *    none. Without EXTRA_TOKEN the LoginResult has no token and nothing is kept.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {
	public static final int REQUEST_CODE = 64206;
	public static final String ACTION_LOGIN = "com.facebook.stub.LOGIN";
	public static final String EXTRA_TOKEN = "com.facebook.stub.TOKEN";
	public static final String EXTRA_USER_ID = "com.facebook.stub.USER_ID";
	public static final String EXTRA_NAME = "com.facebook.stub.NAME";
	public static final String EXTRA_ERROR = "com.facebook.stub.ERROR";

	private static final LoginManager instance = new LoginManager();

	public static LoginManager getInstance() {
		return instance;
	}

	/** The permissions are not passed on: the stand-in screen answers the same either way. */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
				if (error != null) {
					callback.onError(new FacebookException(error));
				} else if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
				} else {
					AccessToken token = null;
					if (data != null && data.getStringExtra(EXTRA_TOKEN) != null) {
						String userId = data.getStringExtra(EXTRA_USER_ID);
						String name = data.getStringExtra(EXTRA_NAME);
						token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), userId, null);
						AccessToken.setCurrentAccessToken(token);
						Profile.setCurrentProfile(name != null ? new Profile(userId, name) : null);
					}
					callback.onSuccess(new LoginResult(token));
				}
			}
		});
	}
}
