/*
 * Drives ImagePicker.openPhoto end to end. It asks for storage permissions and starts a pick
 * intent for result. On an OK answer it re-encodes the chosen image as JPEG in the external cache
 * and reports the path to the engine as JSON. ShadowSdkHelper catches that report, and the setup
 * keeps the started intent so each test can answer it.
 */
package com.obvivex.comlib.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.renvanex.sgs.ShadowSdkHelper;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkHelper.class)
public class ImagePickerTest {
	private AppActivity game;
	/**
	 * Holds the pick intent that openPhoto started, which is needed as the key when feeding back a
	 * result.
	 */
	private ShadowActivity.IntentForResult pick;

	@Before
	public void openGallery() {
		ShadowSdkHelper.results.clear();
		ShadowEnvironment.addExternalDir("sdcard");
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
		ImagePicker.openPhoto();
		pick = shadowOf(game).getNextStartedActivityForResult();
	}

	@Test
	public void pickedImageReachesTheEngineAsJpeg() throws Exception {
		ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
		// The permission request uses code 1 for read and write storage, and the pick itself uses
		// request code 2.
		assertEquals(1, asked.requestCode);
		assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
		assertEquals(2, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		File png = new File(game.getCacheDir(), "pick.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		shadowOf(Looper.getMainLooper()).idle();

		File jpeg = new File(game.getExternalCacheDir(), "sgs_temp.jpeg");
		assertEquals(1, ShadowSdkHelper.results.size());
		JSONObject json = new JSONObject(ShadowSdkHelper.results.get(0));
		assertEquals("ImagePickerEvent", json.getString("name"));
		assertEquals("success", json.getString("result"));
		assertEquals(jpeg.getAbsolutePath(), json.getString("path"));
		FileInputStream in = new FileInputStream(jpeg);
		// The first two bytes FF D8 are the JPEG start-of-image marker, so the PNG was re-encoded
		// as JPEG.
		assertEquals(0xFFD8, in.read() << 8 | in.read());
		in.close();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(jpeg.getPath(), options);
		// The size is unchanged, so an image this small is not scaled down.
		assertEquals(40, options.outWidth);
		assertEquals(30, options.outHeight);
	}

	@Test
	public void cancelledOrEmptyPickReportsNothing() {
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		// Neither a cancel nor an OK without data produces a report or the temp file.
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowSdkHelper.results.isEmpty());
		assertFalse(new File(game.getExternalCacheDir(), "sgs_temp.jpeg").exists());
	}
}
