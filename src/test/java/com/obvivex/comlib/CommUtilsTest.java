/*
 * Covers the CommUtils helpers against a Robolectric AppActivity: toasts, URI-to-path lookup,
 * image compression, permission requests, manifest metadata, app launching and results passed to
 * the engine. ShadowSdkHelper catches results that would go to native code. Work that CommUtils
 * posts to the main looper shows up only after idle() runs it. Each test starts from a freshly
 * set-up activity, an external "sdcard" dir and an emptied results list.
 */
package com.obvivex.comlib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.renvanex.sgs.ShadowSdkHelper;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.CheckOBBActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkHelper.class)
public class CommUtilsTest {
	private AppActivity game;

	/**
	 * A minimal provider for content URIs. The cursor has exactly the columns the caller asks for,
	 * and only path /1 gets a row, so /2 yields an empty cursor.
	 */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] columns, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(columns);
			if (u.getPath().equals("/1")) cursor.addRow(new Object[]{"/sdcard/DCIM/a.jpg"});
			return cursor;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void startGame() {
		// results is static and shared by every test class that installs the shadow, so it is
		// emptied before each test.
		ShadowSdkHelper.results.clear();
		ShadowEnvironment.addExternalDir("sdcard");
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	private void idle() {
		// Runs the tasks queued on the main looper, such as a posted toast or engine callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Asserts that the latest permission request had this code and exactly these permissions in
	 * this order. It returns the request so later checks can compare identity.
	 */
	private ShadowActivity.PermissionsRequest asked(int code, String... permissions) {
		ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
		assertEquals(code, request.requestCode);
		assertArrayEquals(permissions, request.requestedPermissions);
		return request;
	}

	@Test
	public void showTipsShowsAToast() {
		CommUtils.showTips("hello");
		idle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void getRealFilePathForFileBareAndContentUris() {
		Robolectric.buildContentProvider(Media.class).create("media.test");
		assertEquals("/sdcard/a.png", CommUtils.getRealFilePath(game, Uri.parse("file:///sdcard/a.png")));
		// A URI with no scheme is taken as a plain path.
		assertEquals("/sdcard/b.png", CommUtils.getRealFilePath(game, Uri.parse("/sdcard/b.png")));
		assertEquals("/sdcard/DCIM/a.jpg", CommUtils.getRealFilePath(game, Uri.parse("content://media.test/1")));
		// An empty cursor gives null, and so does a null URI.
		assertNull(CommUtils.getRealFilePath(game, Uri.parse("content://media.test/2")));
		assertNull(CommUtils.getRealFilePath(game, null));
	}

	@Test
	public void compressImageSamplesDownToTheBoundsAsJpeg() throws Exception {
		File png = new File(game.getCacheDir(), "big.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(2800, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		File jpeg = CommUtils.compressImage(png.getPath(), 1334, 750, "out.jpeg");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(jpeg.getPath(), options);
		// A 2800x1600 image read against bounds of 1334x750 is sampled at 2, giving 1400x800. The
		// output can stay above the bounds.
		assertEquals(1400, options.outWidth);
		assertEquals(800, options.outHeight);

		options.outWidth = 4000;
		options.outHeight = 3000;
		// Against the same bounds, 4000x3000 gives 2 and 6000x3000 gives 4. An image exactly at
		// the bounds gives 1.
		assertEquals(2, CommUtils.calculateInSampleSize(options, 1334, 750));
		options.outWidth = 6000;
		assertEquals(4, CommUtils.calculateInSampleSize(options, 1334, 750));
		options.outWidth = 1334;
		options.outHeight = 750;
		assertEquals(1, CommUtils.calculateInSampleSize(options, 1334, 750));
	}

	@Test
	public void permissionChecksAskWithTheirCodesOnlyWhileNotGranted() {
		String[] all = {Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// The comma-separated names become one request under the given code.
		CommUtils.CheckPermissions(9, all[0] + "," + all[1]);
		asked(9, all[0], all[1]);
		// The audio check returns 1 when it had to ask, using its own code 3. Location asks for
		// fine and coarse together under 4, and photos ask for write storage under 5.
		assertEquals(1, CommUtils.CheckAudioPermission());
		asked(3, all[2]);
		CommUtils.CheckLocationPermission();
		asked(4, all[3], all[4]);
		CommUtils.CheckPhotoPermission();
		ShadowActivity.PermissionsRequest last = asked(5, all[5]);

		// Once the permissions are granted, none of the checks asks again. The last request is
		// therefore still the photo one, and audio returns 0.
		shadowOf(game.getApplication()).grantPermissions(all);
		CommUtils.CheckPermissions(9, all[0] + "," + all[1]);
		assertEquals(0, CommUtils.CheckAudioPermission());
		CommUtils.CheckLocationPermission();
		CommUtils.CheckPhotoPermission();
		assertSame(last, shadowOf(game).getLastRequestedPermission());
	}

	@Test
	public void metaDataIsReadFromTheManifest() throws Exception {
		// Channel id 1 comes from the test manifest's metadata.
		assertEquals(1, CommUtils.getAndroidChannelId());
		android.content.pm.ApplicationInfo info = shadowOf(game.getPackageManager())
				.getInternalMutablePackageInfo(game.getPackageName()).applicationInfo;
		info.metaData.putString("APP_KEY", " key1 ");
		// The value is trimmed, and a missing key gives null.
		assertEquals("key1", CommUtils.getMetaData("APP_KEY"));
		assertNull(CommUtils.getMetaData("NONE"));
		// With no metadata bundle at all, lookups give null and the channel id falls back to 0.
		info.metaData = null;
		assertNull(CommUtils.getMetaData("APP_KEY"));
		assertEquals(0, CommUtils.getAndroidChannelId());
	}

	@Test
	public void disPatchPayLoadEventSendsThePayloadOrEmpty() {
		CommUtils.disPatchPayLoadEvent("{\"payload\":\"p1\"}");
		// Text that is not JSON still sends the event, but with an empty param.
		CommUtils.disPatchPayLoadEvent("not json");
		idle();
		assertEquals("{\"name\":\"update_payload\",\"param\":\"p1\"}", ShadowSdkHelper.results.get(0));
		assertEquals("{\"name\":\"update_payload\",\"param\":\"\"}", ShadowSdkHelper.results.get(1));
	}

	@Test
	public void goToAppOpensAnInstalledAppOnly() {
		assertFalse(CommUtils.goToApp(game, "com.example.missing"));
		// An empty package name counts as not installed.
		assertFalse(CommUtils.checkApkExist(game, ""));
		assertTrue(CommUtils.goToApp(game, game.getPackageName()));
		// Opening this app starts CheckOBBActivity and exactly one activity.
		assertEquals(CheckOBBActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void resultsReachTheEngineThroughCommHelper() {
		CommUtils.onExcuteResult("{\"a\":1}");
		CommUtils.onExcuteHandlerResult(7, "ok");
		// The shadow joins the handler id and the text with a colon.
		assertEquals("[{\"a\":1}, 7:ok]", ShadowSdkHelper.results.toString());
	}
}
