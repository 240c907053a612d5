/*
 * Tests BfsdkHelper's reporting to AnalyticsHWSdk, reading each record back from the log as JSON
 * with an id, an optional name or label, and params. Launching AppActivity logs a start record,
 * and BfsdkHelper.event turns its arguments into records or drops them. A login followed by
 * destroying the activity logs an online-time record. Two static helpers compare and parse version
 * strings. StandardEvent records appear only after the main looper idles, so the tests idle before
 * reading them.
 */
package com.renvanex.sgs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obvivex.analyticshwsdk.AnalyticsHWSdk;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkHelper.class)
public class BfsdkHelperTest {
	/**
	 * Login fields with userType left empty, which the login record fills in.
	 */
	static final String LOGIN = "{\"userType\":\"\",\"userName\":\"u\",\"areaName\":\"s1\",\"failReason\":\"\"}";

	/** The last record with this id, or null. */
	static JSONObject rec(String id) throws Exception {
		// Scans every record, so a later record with the same id replaces an earlier one.
		JSONObject r = null;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AnalyticsHWSdk.TAG)) {
			JSONObject o = new JSONObject(item.msg);
			if (o.getString("id").equals(id)) r = o;
		}
		return r;
	}

	static ActivityController<AppActivity> launch() {
		return Robolectric.buildActivity(AppActivity.class).setup();
	}

	@Test
	public void launchSendsTheHigherVersionAndFirstRunFlagsOnce() throws Exception {
		File flist = new File(RuntimeEnvironment.getApplication().getFilesDir(), "upd/flist");
		flist.getParentFile().mkdirs();
		FileWriter w = new FileWriter(flist);
		w.write("[\"version\"] = \"1.2.0\"\n");
		w.close();
		// Runs twice: as run 1 with the flist file present, then as run 0 after the file is
		// deleted. The run number doubles as the expected value of each first-run flag.
		for (int run = 1; run >= 0; run--) {
			launch();
			JSONObject r = rec("53");
			// The first launch reports 1.2.0 from the file as the higher version. The second
			// launch, with no file, reports 1.0.0 and all three flags as 0.
			assertEquals(run == 1 ? "1.2.0" : "1.0.0", r.getString("version"));
			for (String k : new String[]{"isUserNew", "isGameNew", "isAreaNew"})
				assertEquals(run, r.getJSONObject("params").getInt(k));
			// Deleting the file after run 1 leaves run 0 without it, and the second delete does
			// nothing.
			flist.delete();
		}
	}

	@Test
	public void eventFormsRecordAndBadParamsRecordNothing() throws Exception {
		launch();
		// One argument gives a record with no params. Two give a label, and three give a name plus
		// the parsed params.
		BfsdkHelper.event("e1");
		BfsdkHelper.event("e2", "lab");
		BfsdkHelper.event("e3", "lab", "{\"a\":1}");
		// Unparsable params, id 59 without a level, and a login without user fields all log
		// nothing.
		BfsdkHelper.event("e4", "lab", "{bad");
		BfsdkHelper.event("59", "lab", "{\"areaName\":\"s1\",\"playerName\":\"p\"}");
		BfsdkHelper.event("StandardEvent", "登录事件", "{}");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(rec("e1").has("params"));
		assertEquals("lab", rec("e2").getString("label"));
		assertEquals("lab", rec("e3").getString("name"));
		assertEquals(1, rec("e3").getJSONObject("params").getInt("a"));
		assertNull(rec("e4"));
		assertNull(rec("59"));
		assertNull(rec("4"));

		// With a level present, id 59 is recorded with its params.
		BfsdkHelper.event("59", "lab", "{\"areaName\":\"s1\",\"playerName\":\"p\",\"level\":\"3\"}");
		assertEquals("3", rec("59").getJSONObject("params").getString("level"));
		BfsdkHelper.event("StandardEvent", "登录事件", LOGIN);
		shadowOf(Looper.getMainLooper()).idle();
		JSONObject p = rec("4").getJSONObject("params");
		// The login maps to id 4 with type 0, and its empty userType is replaced by a fixed
		// platform name.
		assertEquals(0, p.getInt("type"));
		assertEquals("示例平台", p.getString("userType"));
		assertEquals("u", p.getString("userName"));

		// Sent together, each StandardEvent keeps its own label.
		BfsdkHelper.event("StandardEvent", "注册事件", "{\"userType\":\"t\",\"userName\":\"r\"}");
		BfsdkHelper.event("StandardEvent", "登录事件", LOGIN);
		BfsdkHelper.event("shop_open", "shop", "{\"a\":1}");
		shadowOf(Looper.getMainLooper()).idle();
		List<String> ids = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AnalyticsHWSdk.TAG))
			ids.add(new JSONObject(item.msg).getString("id"));
		// The plain event logs at once while the two StandardEvents wait for the looper. So
		// shop_open comes before the registration record (6) and the login record (4).
		assertEquals(Arrays.asList("shop_open", "6", "4"), ids.subList(ids.size() - 3, ids.size()));
	}

	@Test
	public void logoutAfterLoginRecordsTheOnlineTime() throws Exception {
		ActivityController<AppActivity> game = launch();
		BfsdkHelper.event("StandardEvent", "登录事件", LOGIN);
		shadowOf(Looper.getMainLooper()).idle();
		// Destroying the activity after a login logs id 55 with the user and a duration, which is
		// under 60 here.
		game.destroy();
		JSONObject p = rec("55").getJSONObject("params");
		assertEquals("u", p.getString("userName"));
		assertTrue(p.getInt("duration") < 60);
	}

	@Test
	public void versionRules() {
		// Version parts compare as numbers, so 9 is less than 10. When the leading parts are
		// equal, the longer version wins.
		assertEquals("1.10", BfsdkHelper.getVersionMax("1.9", "1.10"));
		assertEquals("1.2.1", BfsdkHelper.getVersionMax("1.2.1", "1.2"));
		assertEquals("1.0", BfsdkHelper.getVersionMax("1.0", "1.0"));
		// A null or empty version loses to the other one.
		assertEquals("2", BfsdkHelper.getVersionMax(null, "2"));
		assertEquals("2", BfsdkHelper.getVersionMax("2", ""));
		// getVersion takes the first ["version"] = "..." line, with any spacing around the equals
		// sign, and skips lines that don't match. With no such line it returns null.
		assertEquals("1.3", BfsdkHelper.getVersion(new StringReader("--\n[\"version\"]  =  \"1.3\"\n[\"version\"] = \"9\"")));
		assertNull(BfsdkHelper.getVersion(new StringReader("version = 1")));
	}
}
