/*
 * Checks AppsFlyerHelper's event mapping and its advertising-id lookup. Events are read back from
 * the log under AppsFlyerLib.TAG. The advertising id comes from a bound Binder that answers like
 * the Play services identifier service.
 */
package com.renvanex.sgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;

import com.appsflyer.AppsFlyerLib;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkHelper.class)
public class AppsFlyerHelperTest {
	@Test
	public void levelupIsTrackedAndTheAdvertisingIdComesFromThePlayService() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(AppActivity.class).setup();
		AppsFlyerHelper.doTrackEvent("", "1");
		// An empty event name logs nothing. levelup becomes af_level_achieved with af_level as a
		// number, so exactly one line is logged.
		AppsFlyerHelper.doTrackEvent("levelup", "12");
		assertEquals("trackEvent af_level_achieved {\"af_level\":12}", ShadowLog.getLogsForTag(AppsFlyerLib.TAG).get(0).msg);
		assertEquals(1, ShadowLog.getLogsForTag(AppsFlyerLib.TAG).size());

		Intent start = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
		// For transaction code 1 the binder writes no exception and then the id ad-7.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(start, new ComponentName("com.google.android.gms", "AdId"), new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
				reply.writeNoException();
				reply.writeString("ad-7");
				return code == 1;
			}
		});
		// Makes bindService connect at once, so the lookup can complete inside the call.
		shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
		// Without com.android.vending installed, the lookup gives an empty string even though the
		// service is registered. Installing that package lets the id through.
		assertEquals("", AppsFlyerHelper.getAdvertisingId());
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(store);
		assertEquals("ad-7", AppsFlyerHelper.getAdvertisingId());
	}
}
