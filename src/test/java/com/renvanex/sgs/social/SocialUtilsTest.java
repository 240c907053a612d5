/*
 * Exercises SocialUtils.shareToSocial and turnToQQGroup inside a Robolectric AppActivity under the
 * ShadowSdkHelper shadow, which gathers the reported JSON messages in its static results list.
 * start() writes a small PNG into the activity's files dir and keeps its path in image. Each test
 * makes the call, then reads the next started Intent through started() and the gathered messages
 * through results(). The expectations tie target 1 to com.twitter.android, 2 to the LINE app and 3
 * to com.facebook.katana; source type 100 gives a text-only share and 200 a JPEG copy.
 */
package com.renvanex.sgs.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.renvanex.sgs.ShadowSdkHelper;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkHelper.class)
public class SocialUtilsTest {
	// a 2x2 PNG
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR42mP4z8AARAwQCgAf7gP9Y167WwAAAABJRU5ErkJggg==";
	private AppActivity game;
	private String image;

	@Before
	public void start() throws Exception {
		// results is static, so it is emptied before each test; otherwise messages from an earlier
		// test would show up in this test's first results() call.
		ShadowSdkHelper.results.clear();
		ShadowEnvironment.addExternalDir("sdcard");
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		File file = new File(game.getFilesDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(file);
		out.write(Base64.getDecoder().decode(PNG));
		out.close();
		image = file.getPath();
	}

	private String results() {
		// Runs what is queued on the main looper first, so messages posted to the UI thread are
		// gathered before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		String all = String.join("\n", ShadowSdkHelper.results);
		ShadowSdkHelper.results.clear();
		return all;
	}

	/**
	 * For example, share(0, "", 1) gives {"name":"share","code":0,"msg":"","targetType":1}; msg
	 * goes in unescaped, so it must hold no quote or backslash.
	 */
	private static String share(int code, String msg, int target) {
		return "{\"name\":\"share\",\"code\":" + code + ",\"msg\":\"" + msg + "\",\"targetType\":" + target + "}";
	}

	private static PackageInfo app(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		return info;
	}

	/**
	 * Each call takes the next started Intent off the shadow's queue and gives null once none is
	 * left, so a test sees each started screen only once.
	 */
	private Intent started() {
		return shadowOf(game).getNextStartedActivity();
	}

	@Test
	public void twitterAndFacebookOpenTheirAppsAndReportZero() {
		SocialUtils.shareToSocial(0, "title", "text", "url", image, 1);
		Intent tweet = started();
		assertEquals("com.twitter.android", tweet.getPackage());
		assertEquals(Uri.parse(image), tweet.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(share(0, "", 1), results());

		SocialUtils.shareToSocial(0, "title", "text", "url", image, 3);
		Intent post = started();
		assertEquals("com.facebook.katana", post.getPackage());
		assertNotNull(post.getParcelableExtra("com.facebook.stub.BITMAP"));
		assertEquals(share(0, "", 3), results());
	}

	@Test
	public void lineWithoutTheAppReportsMinusTwoOnceElseOpensTheImage() {
		SocialUtils.shareToSocial(0, "title", "text", "url", image, 2);
		assertEquals(share(-2, "The Line app is not installed yet.", 2), results());
		assertEquals("The Line app is not installed yet.", ShadowToast.getTextOfLatestToast());
		assertNull(started());

		shadowOf(game.getPackageManager()).installPackage(app("jp.naver.line.android"));
		SocialUtils.shareToSocial(0, "title", "text", "url", image, 2);
		Intent line = started();
		assertEquals(Intent.ACTION_VIEW, line.getAction());
		assertEquals(Uri.parse("line://msg/image/" + image), line.getData());
		assertEquals(share(0, "", 2), results());
	}

	@Test
	public void sourceType200SharesTheCompressedCopy() throws Exception {
		SocialUtils.shareToSocial(200, "title", "text", "url", image, 1);
		File copy = new File(game.getExternalCacheDir(), "sgs_share_temp.jpeg");
		assertTrue(copy.length() > 0);
		// The shared Uri is expected to be the copy's canonical path, not the original image path.
		assertEquals(Uri.parse(copy.getCanonicalPath()), started().getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(share(0, "", 1), results());
	}

	@Test
	public void sourceType100SharesNoImage() {
		SocialUtils.shareToSocial(100, "title", "text", "url", image, 1);
		Intent tweet = started();
		assertEquals("text/plain", tweet.getType());
		assertNull(tweet.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(share(0, "", 1), results());
	}

	@Test
	public void unknownTargetReportsNothingAndQQGroupOpensTheLink() {
		SocialUtils.shareToSocial(0, "title", "text", "url", image, 9);
		assertEquals("", results());
		assertNull(started());

		SocialUtils.turnToQQGroup("https://example.com/group");
		Intent link = started();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("https://example.com/group"), link.getData());
	}
}
