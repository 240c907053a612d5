/*
 * Checks the Java side of the single-player bridge under Robolectric. A shadow of SingleGame
 * records what SendToClt receives instead of calling into native code. One test traces how dealMsg
 * frames a payload, and the other checks that SingleGameInit hands the running activity to
 * ToolAndroidJava.
 */
package com.bf.sgs.single;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.renvanex.sgs.ShadowSdkHelper;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import per.songj.lib.ToolAndroidJava;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SingleGameTest.ShadowSingleGame.class, ShadowSdkHelper.class})
public class SingleGameTest {
	@Implements(SingleGame.class)
	public static class ShadowSingleGame {
		/**
		 * These fields are static so the values outlive the call, and each test reads the last
		 * frame sent.
		 */
		static byte[] sent;
		static int sentLength;

		@Implementation
		protected static void SendToClt(byte[] b, int len) {
			sent = b;
			sentLength = len;
		}
	}

	@Test
	public void dealMsgFramesThePayloadForTheEngine() {
		SingleGame.dealMsg(5, new byte[]{7, 8, 9});
		assertEquals(15, ShadowSingleGame.sentLength);
		// The frame for id 5 and payload {7,8,9} is the id 5 as four little-endian bytes, then the
		// length 3 the same way, then four zero bytes, then the payload, 15 bytes in all.
		assertArrayEquals(new byte[]{5, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 7, 8, 9}, ShadowSingleGame.sent);
	}

	@Test
	public void initHandsTheGameActivityToTheEngine() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		assertTrue(SingleGame.SingleGameInit());
		assertSame(activity, ToolAndroidJava.sActivity);
	}
}
