/*
 * Runs CheckOBBActivity's launch path under Robolectric. It asks for storage permission; once that
 * is granted, it unpacks the main expansion obb from getObbDir into the files dir while showing
 * progress, then finishes and starts AppActivity. That work completes asynchronously, so
 * awaitNextActivity and the failure test poll the main looper for up to ten seconds. The cases
 * cover a normal extraction, a second launch that does not extract again, a truncated obb that
 * stops on a failure message, no obb at all, and a refused permission whose dialog asks again.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvivex.comlib.CommUtils;
import com.playbest.sgsen.R;
import com.renvanex.sgs.BfsdkHelper;
import com.renvanex.sgs.CommHelper;
import com.renvanex.sgs.Qh360SdkHelper;
import com.renvanex.sgs.SdkHelper;
import com.renvanex.sgs.ShadowSdkHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkHelper.class)
public class LaunchTest {
	private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	@Before
	public void mountStorage() {
		ShadowEnvironment.addExternalDir("sdcard");
	}

	private CheckOBBActivity launch() {
		return Robolectric.buildActivity(CheckOBBActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	private void grantStorage(CheckOBBActivity activity) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(PermissionsManager.STORAGE, request.requestCode);
		// The permissions are also granted on the application's shadow, so later permission checks
		// pass; this lets the second launch in the first test go on without a new grant. The 0s
		// passed next are PERMISSION_GRANTED.
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
	}

	private Intent awaitNextActivity(CheckOBBActivity activity) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// Idling the main looper every 10 ms lets posted progress updates and finish() run while
		// extraction goes on; the 10 s limit keeps a stuck launch from hanging the test.
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(activity.isFinishing());
		return shadowOf(activity).getNextStartedActivity();
	}

	private File writeObb(Application app) throws Exception {
		// The name follows the expansion file pattern main.<version code>.<package>.obb.
		File obb = new File(app.getObbDir(), "main.1.com.playbest.sgsen.obb");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
		zip.putNextEntry(new ZipEntry("upd/flist"));
		// flist carries a version line, and ui.png is 300 zero bytes, so two files must come out.
		zip.write("[\"version\"] = \"1.2.0\"\n".getBytes());
		zip.putNextEntry(new ZipEntry("res_hd/ui.png"));
		zip.write(new byte[300]);
		zip.close();
		return obb;
	}

	@Test
	public void extractsTheObbOnceThenStartsTheGame() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		writeObb(app);
		CheckOBBActivity first = launch();
		grantStorage(first);
		Intent next = awaitNextActivity(first);

		File flist = new File(app.getFilesDir(), "upd/flist");
		assertTrue(flist.isFile());
		assertTrue(new File(app.getFilesDir(), "res_hd/ui.png").isFile());
		assertEquals("Resource extracting 100.00%", ((TextView) first.findViewById(R.id.load_percent)).getText().toString());
		assertEquals(100, ((ProgressBar) first.findViewById(R.id.bottom_progressbar)).getSecondaryProgress());
		assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());

		// With flist deleted, the second launch is still expected to go straight to the game
		// without recreating flist, so extraction is done only once.
		flist.delete();
		CheckOBBActivity second = launch();
		assertEquals(AppActivity.class.getName(), awaitNextActivity(second).getComponent().getClassName());
		assertFalse(flist.exists());

		// Building the game from the intent CheckOBBActivity started is expected to point
		// AppActivity, the SDK helpers and CommUtils at the new activity.
		AppActivity game = Robolectric.buildActivity(AppActivity.class, next).setup().get();
		assertEquals(game, AppActivity.actInstance);
		assertEquals(game, SdkHelper.sActivity);
		assertEquals(game, BfsdkHelper.sActivity);
		assertEquals(game, Qh360SdkHelper.sActivity);
		assertNotNull(Qh360SdkHelper.shareDialog);
		assertEquals(game, CommUtils.sContext);
		assertEquals(CommHelper.getInstance(), CommUtils.sHelper);
	}

	@Test
	public void aFailedExtractionStopsBeforeTheGame() throws Exception {
		File obb = new File(RuntimeEnvironment.getApplication().getObbDir(), "main.1.com.playbest.sgsen.obb");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb));
		zip.putNextEntry(new ZipEntry("res_hd/ui.png"));
		// A fixed seed keeps the 20000 random ints the same on every run; as text they make an
		// entry large enough that halving the file below breaks it.
		zip.write(new java.util.Random(1).ints(20000).collect(StringBuilder::new, StringBuilder::append, StringBuilder::append).toString().getBytes());
		zip.close();
		new java.io.RandomAccessFile(obb, "rw").setLength(obb.length() / 2);

		CheckOBBActivity activity = launch();
		grantStorage(activity);
		TextView percent = (TextView) activity.findViewById(R.id.load_percent);
		long end = System.currentTimeMillis() + 10000;
		while (!"Resource extracting failed".equals(percent.getText().toString()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("Resource extracting failed", percent.getText().toString());
		// A failed extraction is expected to stay on this activity instead of finishing.
		assertFalse(activity.isFinishing());
		obb.delete();
	}

	@Test
	public void withoutAnObbGoesStraightToTheGame() throws Exception {
		CheckOBBActivity activity = launch();
		grantStorage(activity);
		assertEquals(AppActivity.class.getName(), awaitNextActivity(activity).getComponent().getClassName());
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "upd").exists());
	}

	@Test
	public void refusedStorageShowsTheDialogWhoseButtonAsksAgain() {
		CheckOBBActivity activity = launch();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// -1 is PERMISSION_DENIED for both permissions.
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
		assertEquals(PermissionsManager.STORAGE, again.requestCode);
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, again.requestedPermissions[0]);
		assertFalse(dialog.isShowing());
	}
}
