/*
 * Checks two StatisticsData utilities: reading the device's Wi-Fi IPv4 address into the static
 * clientIp, and posting a notification with the given text.
 */
package com.renvanex.sgs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class StatisticsDataTest {
	@Test
	public void getIpGivesTheWifiAddressAndANotificationIsPosted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 1, 5}));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		StatisticsData.getInstance().getIp(app);
		assertEquals("192.168.1.5", StatisticsData.clientIp);

		StatisticsData.getInstance().addNotificaction(app, "hi");
		// The first posted notification carries the text as EXTRA_TEXT.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("hi", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
