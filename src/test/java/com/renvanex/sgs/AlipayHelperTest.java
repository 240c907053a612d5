/*
 * Tests AlipayHelper.pay and PayResult parsing. With no payment app to answer, pay reports status
 * 6001 to the engine as JSON. PayResult splits a semicolon-separated answer into fields whose
 * values must sit in braces.
 */
package com.renvanex.sgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkHelper.class)
public class AlipayHelperTest {
	@Test
	public void payReportsTheUnpaidAnswerToTheEngine() throws Exception {
		ShadowSdkHelper.results.clear();
		Robolectric.buildActivity(AppActivity.class).setup();
		AlipayHelper.pay("partner=\"2088\"&out_trade_no=\"1\"");
		// The answer is not ready at once. The loop therefore idles the main looper every 10 ms
		// for up to 10 seconds, until a result shows up.
		long end = System.currentTimeMillis() + 10000;
		while (ShadowSdkHelper.results.isEmpty() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(1, ShadowSdkHelper.results.size());
		JSONObject json = new JSONObject(ShadowSdkHelper.results.get(0));
		assertEquals("alipay", json.getString("name"));
		assertEquals("6001", json.getString("resultStatus"));
		assertEquals("用户取消", json.getString("memo"));
		assertEquals("", json.getString("result"));
	}

	@Test
	public void payResultKeepsFieldsInBracesOnly() {
		// memo=none has no braces and so reads as null. For result only the outer braces are
		// removed, which leaves a={b}.
		PayResult paid = new PayResult("resultStatus={9000};memo=none;result={a={b}}");
		assertEquals("9000", paid.getResultStatus());
		assertNull(paid.getMemo());
		assertEquals("a={b}", paid.getResult());
		// A field that is absent reads as null, and so does every field of a null answer.
		PayResult partial = new PayResult("memo={x}");
		assertNull(partial.getResultStatus());
		assertEquals("x", partial.getMemo());
		assertNull(partial.getResult());
		assertNull(new PayResult(null).getResultStatus());
	}
}
