/*
 * Forwards game analytics events (resume, pause, launch, logout, register) to AnalyticsHWSdk, and
 * logs each one through pt when DEBUG_SD is on. A single instance is created on the first
 * getInstance call and keeps no fields of its own. getIp fills the shared static clientIp from the
 * Wi-Fi address or, when there is no WifiManager, from the network interfaces. addNotificaction
 * posts one local notification, and each new one replaces the last.
 */
package com.renvanex.sgs;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.obvivex.analyticshwsdk.AnalyticsEvent;
import com.obvivex.analyticshwsdk.AnalyticsHWSdk;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.utils.PSNative;

public class StatisticsData {
	private static StatisticsData sInstance;
	/**
	 * False by default, so pt prints nothing until it is set.
	 */
	public static boolean DEBUG_SD;
	public static String TAG="event";
	public static String clientIp="";
	public static StatisticsData getInstance() {
		if(sInstance == null) {
			sInstance = new StatisticsData();
		}

		return sInstance;
	}

	private StatisticsData() {

	}
	public void pt(String msg){
		if(DEBUG_SD){
			Log.i(TAG, msg);
		}
	}

	/**
	 * 统计应用回到前台
	 *
	 * @param activity 调用该接口的Activity
	 */
	public void onResume(Cocos2dxActivity activity) {
		pt("event:onResume事件");
		AnalyticsHWSdk.onResume(activity);
	}

	/**
	 * 统计应用进入后台
	 *
	 * @param activity 调用该接口的Activity
	 */
	public void onPause(Cocos2dxActivity activity) {
		pt("event:onPause事件");
		AnalyticsHWSdk.onPause(activity);
	}
	public void gameLauch(Cocos2dxActivity activity) {
		try {
			// 启动事件
			AnalyticsEvent.LaunchInfo lInfo = new AnalyticsEvent.LaunchInfo();
			pt("event:启动事件,nChannels=" + PSNative.getAndroidChannelId());
			AnalyticsEvent.onLaunch(activity, lInfo);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** 游戏退出事件 **/
	public void gameLogout() {
		try {
			// No logout event is sent without user info from BfsdkHelper. Any exception is printed
			// and swallowed, so teardown continues.
			if (BfsdkHelper.info == null) {
				pt("event:登出事件-无用户信息");
			} else {
				pt("event:登出事件-有用户信息,userName=" + BfsdkHelper.info.user.userName);
				
				AnalyticsEvent.logout(BfsdkHelper.sActivity, BfsdkHelper.info);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void getIp(Context ctx) {

		// 获取WiFi服务
		WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddress = wifiInfo.getIpAddress();
			clientIp = intToIp(ipAddress);
		} else {

			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()) {
				try {
					for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
						NetworkInterface intf = en.nextElement();
						for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
							InetAddress inetAddress = enumIpAddr.nextElement();
							// Each match overwrites clientIp, so the last non-loopback IPv4
							// address found wins. With no active network, clientIp keeps its old
							// value.
							if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
								clientIp = inetAddress.getHostAddress();
							}
						}
					}
				} catch (Exception ex) {
					clientIp = "127.0.0.1";
				}
			}
		}
	}

	public String intToIp(int i) {

		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}
	
	//注册事件
	public void gameRegister(String userName) {
		AnalyticsEvent.RegisterInfo info = new AnalyticsEvent.RegisterInfo();
		// Registration always reports this fixed user type and user id "0"; only the name varies.
		info.user.userType = "边锋";
		info.user.userId = "0";
		info.user.userName = userName;
		AnalyticsEvent.onRegister(BfsdkHelper.sActivity, info);
		StatisticsData.getInstance().pt("注册事件：userName=" + userName);
	}

	@SuppressLint("NewApi")
	public void addNotificaction(Context ctx, String txt) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence title = ctx.getApplicationInfo().loadLabel(ctx.getPackageManager());
		Notification.Builder builder;
		// From API 26 a notification needs a channel; creating "game" again on later calls keeps
		// the existing channel.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel("game", title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(ctx, "game");
		} else {
			builder = new Notification.Builder(ctx);
		}
		int icon = ctx.getApplicationInfo().icon;
		builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
				.setContentTitle(title).setContentText(txt).setAutoCancel(true);
		// The fixed id 1 makes each call replace the previous notification instead of adding
		// another.
		nm.notify(1, builder.build());
	}
}
