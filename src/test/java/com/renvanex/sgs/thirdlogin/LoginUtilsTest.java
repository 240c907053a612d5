/*
 * Drives LoginUtils' login, logout, session check and goToApp for platform codes 3, 4 and 5
 * through the Facebook, LINE and Twitter SDK classes, inside a Robolectric AppActivity under the
 * ShadowSdkHelper shadow. A login call is expected to start a screen for result. answer() checks
 * that screen's action and request code and feeds a result back to the activity, and results()
 * then drains the main looper and returns the gathered JSON messages. The SDK sessions are static,
 * so start() clears them before building the activity: a leftover session adds a QQWX_logout
 * message ahead of the login, as the first test sets up on purpose.
 */
package com.renvanex.sgs.thirdlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.renvanex.sgs.ShadowSdkHelper;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkHelper.class)
public class LoginUtilsTest {
	/**
	 * These prefixes are left open. Append the platform and the closing brace, e.g. LOGOUT + "3}";
	 * FAIL takes the error code and the remaining fields the same way.
	 */
	private static final String LOGOUT = "{\"name\":\"QQWX_logout\",\"success\":false,\"platform\":";
	private static final String FAIL = "{\"name\":\"QQWX_login\",\"success\":false,\"error_code\":";
	private AppActivity game;

	@Before
	public void start() {
		ShadowSdkHelper.results.clear();
		LoginManager.getInstance().logOut();
		LineApiClient.keepLogin(null, null);
		TwitterCore.getInstance().getSessionManager().clearActiveSession();
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/** The results so far, one a line; error_sdkcode (an object's hash code) shows as N. */
	private String results() {
		shadowOf(Looper.getMainLooper()).idle();
		String all = String.join("\n", ShadowSdkHelper.results);
		ShadowSdkHelper.results.clear();
		// For example, "error_sdkcode":-1234 becomes "error_sdkcode":N; the optional minus is
		// needed because hash codes can be negative.
		return all.replaceAll("\"error_sdkcode\":-?\\d+", "\"error_sdkcode\":N");
	}

	/** Checks the screen the login started and answers it as the user would. */
	private void answer(String action, int requestCode, int resultCode, Intent data) {
		ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(action, screen.intent.getAction());
		assertEquals(requestCode, screen.requestCode);
		// receiveResult routes the result to the activity's onActivityResult, with the request
		// code the screen was started with.
		shadowOf(game).receiveResult(screen.intent, resultCode, data);
	}

	private void facebook(int resultCode, Intent data) {
		LoginUtils.doLoginIn(3);
		answer(LoginManager.ACTION_LOGIN, LoginManager.REQUEST_CODE, resultCode, data);
	}

	@Test
	public void facebookLoginReportsTheUserAndLogoutReportsIt() {
		// A token that already exists for another user makes the login expected to report a
		// platform-3 logout before the success message.
		AccessToken.setCurrentAccessToken(new AccessToken("old", "7", null));
		facebook(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "tok")
				.putExtra(LoginManager.EXTRA_USER_ID, "42").putExtra(LoginManager.EXTRA_NAME, "Ann"));
		assertEquals(LOGOUT + "3}\n{\"name\":\"QQWX_login\",\"success\":true,\"token\":\"tok\",\"openId\":\"42\",\"nickname\":\"Ann\",\"platform\":3}", results());

		LoginUtils.doLoginOut();
		assertEquals(LOGOUT + "3}", results());
		assertNull(AccessToken.getCurrentAccessToken());
	}

	@Test
	public void facebookWithoutNameAsksGraphAndCancelOrErrorFail() {
		// Without a name extra, a third_login_check message is expected first, and the login
		// succeeds with an empty nickname.
		facebook(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "tok").putExtra(LoginManager.EXTRA_USER_ID, "42"));
		assertEquals("{\"name\":\"third_login_check\",\"platform\":3}\n{\"name\":\"QQWX_login\",\"success\":true,\"token\":\"tok\",\"openId\":\"42\",\"nickname\":\"\",\"platform\":3}", results());

		facebook(Activity.RESULT_CANCELED, null);
		assertEquals(LOGOUT + "3}\n" + FAIL + "1,\"platform\":3}", results());

		facebook(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "denied"));
		assertEquals(LOGOUT + "3}\n" + FAIL + "2,\"error_msg\":\"denied\",\"platform\":3}", results());

		// Once the com.facebook.katana package is installed, the same error is expected to be
		// reported as code 5 instead of 2.
		shadowOf(game.getPackageManager()).installPackage(facebookApp());
		facebook(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "denied"));
		assertEquals(LOGOUT + "3}\n" + FAIL + "5,\"error_msg\":\"denied\",\"platform\":3}", results());
	}

	@Test
	public void facebookCheckSSOReportsTheSession() {
		// A null expiry date is expected to count as a live session, while new Date(0) below, the
		// epoch, is expected to count as expired and to report a logout and then a failure.
		AccessToken.setCurrentAccessToken(new AccessToken("tok", "42", null));
		Profile.setCurrentProfile(new Profile("42", "Ann"));
		LoginUtils.checkSSOLogin(3);
		assertEquals("{\"name\":\"check_session\",\"success\":true,\"nickname\":\"Ann\",\"openId\":\"42\",\"token\":\"tok\",\"platform\":3}", results());

		Profile.setCurrentProfile(null);
		LoginUtils.checkSSOLogin(3);
		assertEquals("{\"name\":\"check_session\",\"success\":true,\"nickname\":\"\",\"openId\":\"42\",\"token\":\"tok\",\"platform\":3}", results());

		AccessToken.setCurrentAccessToken(new AccessToken("tok", "42", new Date(0)));
		LoginUtils.checkSSOLogin(3);
		assertEquals(LOGOUT + "3}\n{\"name\":\"check_session\",\"success\":false,\"nickname\":\"\",\"platform\":3}", results());
	}

	private void line(Intent data) {
		LoginUtils.doLoginIn(4);
		// The result code is always RESULT_OK, and the extras decide success, cancel or error.
		// Null data is expected to read as a cancel preceded by two logout messages.
		answer(LineLoginApi.ACTION_LOGIN, LineSdk.REQUEST_CODE, Activity.RESULT_OK, data);
	}

	@Test
	public void lineLoginSucceedsCancelsAndFails() {
		line(new Intent().putExtra(LineLoginApi.EXTRA_TOKEN, "tok")
				.putExtra(LineLoginApi.EXTRA_USER_ID, "U1").putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, "Bo"));
		assertEquals("{\"name\":\"QQWX_login\",\"success\":true,\"token\":\"tok\",\"openId\":\"U1\",\"nickname\":\"Bo\",\"platform\":4}", results());

		line(null);
		assertEquals(LOGOUT + "4}\n" + LOGOUT + "4}\n" + FAIL + "1,\"platform\":4}", results());

		line(new Intent().putExtra(LineLoginApi.EXTRA_ERROR, "bad"));
		assertEquals(LOGOUT + "4}\n" + FAIL + "2,\"error_msg\":\"bad\",\"error_sdkcode\":N,\"platform\":4}", results());
	}

	private void twitter(int resultCode, Intent data) {
		LoginUtils.doLoginIn(5);
		answer(TwitterAuthClient.ACTION_AUTHORIZE, 140, resultCode, data);
	}

	@Test
	public void twitterLoginKeepsTheSecretAndCheckSSOReportsTheSession() {
		// The user id goes in as a long and is expected back as the string "99"; the secret is
		// expected back as token_secret.
		twitter(Activity.RESULT_OK, new Intent().putExtra(TwitterAuthClient.EXTRA_TOKEN, "tok").putExtra(TwitterAuthClient.EXTRA_SECRET, "sec")
				.putExtra(TwitterAuthClient.EXTRA_USER_ID, 99L).putExtra(TwitterAuthClient.EXTRA_USER_NAME, "Cy"));
		String session = "\"token\":\"tok\",\"token_secret\":\"sec\",\"openId\":\"99\",\"nickname\":\"Cy\",\"platform\":5}";
		assertEquals("{\"name\":\"QQWX_login\",\"success\":true," + session, results());

		LoginUtils.checkSSOLogin(5);
		// Comparison is exact, so field order matters: on platform 5 the check_session message
		// puts platform right after success, unlike on platform 3.
		assertEquals("{\"name\":\"check_session\",\"success\":true,\"platform\":5,\"nickname\":\"Cy\",\"openId\":\"99\",\"token\":\"tok\",\"token_secret\":\"sec\"}", results());

		TwitterCore.getInstance().getSessionManager().clearActiveSession();
		LoginUtils.checkSSOLogin(5);
		assertEquals(LOGOUT + "5}\n{\"name\":\"check_session\",\"success\":false,\"platform\":5}", results());

		// Unlike a Facebook cancel (code 1 after a logout), a Twitter cancel is expected as code
		// 2, with the SDK's message and no logout.
		twitter(Activity.RESULT_CANCELED, null);
		assertEquals(FAIL + "2,\"error_msg\":\"Authorize canceled.\",\"error_sdkcode\":N,\"platform\":5}", results());
	}

	@Test
	public void unknownTypeIsOnlyLogged() {
		LoginUtils.doLoginIn(9);
		LoginUtils.checkSSOLogin(9);
		assertEquals("", results());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	private static PackageInfo facebookApp() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.facebook.katana";
		return info;
	}

	@Test
	public void goToAppOpensFacebookOnlyWhenInstalled() throws Exception {
		LoginUtils.goToApp(3);
		assertNull(shadowOf(game).getNextStartedActivity());

		ComponentName main = new ComponentName("com.facebook.katana", "com.facebook.katana.Main");
		ShadowPackageManager pm = shadowOf(game.getPackageManager());
		pm.installPackage(facebookApp());
		// Installing the package alone is not relied on for the second call: a MAIN/LAUNCHER
		// activity is also registered, and that component is expected to start.
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		LoginUtils.goToApp(3);
		assertEquals(main, shadowOf(game).getNextStartedActivity().getComponent());
	}
}
