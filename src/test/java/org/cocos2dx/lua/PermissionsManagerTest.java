/*
 * Checks how PermissionsManager handles a denial on a CheckOBBActivity. For each known code,
 * denied() shows a dialog whose positive button requests again, under the same code, the single
 * permission tied to that code; an unknown code shows nothing new. The second test checks that
 * destroying an activity clears the manager's activity field, and that the activity still alive
 * can deny and ask again.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.cocos2dx.lua.PermissionsManager.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionsManagerTest {
	@Test
	public void deniedShowsADialogWhoseButtonAsksAgain() {
		ShadowEnvironment.addExternalDir("sdcard");
		CheckOBBActivity activity = Robolectric.buildActivity(CheckOBBActivity.class).setup().get();
		PermissionsManager pm = PermissionsManager.getInstance();
		// Each row holds the code passed to denied() and the code expected on the new request,
		// which here are the same; permissions holds the one permission expected for each row.
		int[][] asks = {{LOCATION, LOCATION}, {PHONE, PHONE}, {CAMERA, CAMERA}, {NETWORK, NETWORK}};
		String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CAMERA, Manifest.permission.INTERNET};
		AlertDialog dialog = null;
		for (int i = 0; i < asks.length; i++) {
			pm.denied(asks[i][0], activity);
			dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
			assertEquals(asks[i][1], again.requestCode);
			assertArrayEquals(new String[]{permissions[i]}, again.requestedPermissions);
		}
		pm.denied(99, activity);
		// Code 99 is unknown, so the latest dialog is still the one from the last row.
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aDestroyedActivityIsReleasedAndTheDenyingOneAsksAgain() {
		ShadowEnvironment.addExternalDir("sdcard");
		CheckOBBActivity first = Robolectric.buildActivity(CheckOBBActivity.class).setup().get();
		ActivityController<CheckOBBActivity> second = Robolectric.buildActivity(CheckOBBActivity.class).setup();
		second.destroy();
		// Destroying the later-built activity is expected to leave the manager's activity field
		// null.
		assertNull(PermissionsManager.getInstance().activity);

		first.denied(STORAGE);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// For STORAGE, only READ_EXTERNAL_STORAGE is expected in the repeated request.
		assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
				shadowOf(first).getLastRequestedPermission().requestedPermissions);
	}
}
