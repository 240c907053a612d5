/*
 * Checks that the AnalyticsEvent helpers log each event as JSON under AnalyticsHWSdk.TAG, with its
 * numeric id and its fields renamed into params. The params helper reads only the newest log line,
 * so each assertion must follow the call it checks.
 */
package com.obvivex.analyticshwsdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventTest {
	/** Params of the latest record, after checking its id. */
	static JSONObject params(String id) throws Exception {
		// ShadowLog keeps the records in order, so the last item is the one just written.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(AnalyticsHWSdk.TAG);
		JSONObject r = new JSONObject(logs.get(logs.size() - 1).msg);
		assertEquals(id, r.getString("id"));
		return r.getJSONObject("params");
	}

	@Test
	public void eventsCarryTheirIdsAndMappedParams() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		AnalyticsEvent.UserInfo u = AnalyticsEvent.UserInfo.sharedUserInfo();
		u.userName = "n";
		u.userRoleId = "r7";
		AnalyticsEvent.CurrencyInfo ci = new AnalyticsEvent.CurrencyInfo();
		ci.num = 5;
		// Both currency calls log id 62. Consuming 5 records -5, and getting -5 records 5.
		AnalyticsEvent.consumeCurrencyWithType(c, ci);
		assertEquals(-5, params("62").getDouble("consume"), 0);
		ci.num = -5;
		AnalyticsEvent.getCurrencyWithType(c, ci);
		assertEquals(5, params("62").getDouble("consume"), 0);

		AnalyticsEvent.PurchaseInfo pi = new AnalyticsEvent.PurchaseInfo();
		pi.payPrice = 6;
		pi.currencyNum = 60;
		AnalyticsEvent.onPurchase(c, pi);
		// A purchase maps payPrice to sellPrice and currencyNum to cardValue.
		assertEquals(6, params("14").getDouble("sellPrice"), 0);
		assertEquals(60, params("14").getDouble("cardValue"), 0);
		AnalyticsEvent.onRole(c, u);
		// playerName is filled from userRoleId, not from userName.
		assertEquals("r7", params("63").getString("playerName"));

		AnalyticsEvent.CustomInfo cu = new AnalyticsEvent.CustomInfo();
		cu.custom.put("userName", "x");
		cu.custom.put("value", "c");
		// Custom entries go into params as they are, except value, which the last argument
		// replaces.
		AnalyticsEvent.setCustomEvent(c, "99", "custom", cu, "3");
		assertEquals("x", params("99").getString("userName"));
		assertEquals("3", params("99").getString("value"));
	}
}
