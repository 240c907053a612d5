/*
 * Sends AppsFlyer tracking events and reads identifiers, using Qh360SdkHelper.sActivity as the
 * context, so that activity must be set before any method here runs. The advertising ID is fetched
 * by binding to the Google Play services identifier service. AdIdConnection hands the binder from
 * the connection callback to the waiting caller through a one-slot blocking queue, and
 * AdIdInterface issues the raw binder transaction that returns the ID. getAdvertisingId turns any
 * failure along that path into "".
 */
package com.renvanex.sgs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class AppsFlyerHelper {
	// ######################## AppsFlyerHelper static block ########################
	private static AppsFlyerHelper instance = null;
	
	public static AppsFlyerHelper getInstance() {
		if (instance == null) {
			instance = new AppsFlyerHelper();
		}
		return instance;
	}
	// ######################## AppsFlyer static block ########################
	
	public static void doTrackEvent(String eventType, String eventParam) {
		// A null or empty type only logs. "levelup" is sent as af_level_achieved with an integer
		// af_level; any other type is sent unchanged with an empty value map.
		if (eventType != null && !eventType.isEmpty()) {
			AppsFlyerHelper.getInstance(); // 确保初始化
			
			Map<String, Object> eventValue = new HashMap<String, Object>();
			String tname = eventType;
			if (eventType.equals("levelup")) {
				// A missing parameter becomes -1, and "7" becomes af_level 7. Non-numeric text
				// throws NumberFormatException, which is not caught here.
				int afparams = Integer.parseInt( eventParam != null && !eventParam.isEmpty() ? eventParam : "-1" );
				tname = "af_level_achieved";
				eventValue.put("af_level", afparams);
			}
			
			AppsFlyerLib.getInstance().trackEvent(
					Qh360SdkHelper.sActivity.getApplicationContext(),
					tname,
					eventValue);
		} else {
			Log.d("AppsFlyerHelper", "doTrackEvent: 事件类型不存在");
		}
	}
	
	public static String getAppsFlyId() {
		return AppsFlyerLib.getInstance().getAppsFlyerUID(Qh360SdkHelper.sActivity.getApplicationContext());
	}
	
	/**
	 * The inner catch handles exceptions, and the outer one also catches Errors, so every failure
	 * yields "".
	 */
	public static String getAdvertisingId() {
		try{
			try{
				return AppsFlyerHelper.getAIString(Qh360SdkHelper.sActivity);
			} catch(Exception  ex){
				ex.printStackTrace();
				return "";
			}
		}catch(Throwable t){
			return "";
		}
	}
	
	public static String getAIString(Context mContext) throws Exception{
		// Throws NameNotFoundException when the Play Store package is absent, which stops the
		// lookup before any binding.
		mContext.getPackageManager().getPackageInfo(
				"com.android.vending", 0);
		AdIdConnection connection = new AdIdConnection();
		final Intent intent = new Intent(
				"com.google.android.gms.ads.identifier.service.START");
		intent.setPackage("com.google.android.gms");
		// A failed bind returns "". After a successful bind, the service is unbound in the finally
		// block whether the read succeeds or throws.
		if(mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)){
			try {
				final AdIdInterface adIdIInterface = new AdIdInterface(
						connection.getBinder());
				return adIdIInterface.getId();
			} finally {
				mContext.unbindService(connection);
			}
			
		}
		return "";
	}
	
	/**
	 * 调用Google服务接口的实体。
	 *
	 */
	private final static class AdIdInterface implements IInterface {
		/**
		 * 被调用使用的binder。
		 */
		private IBinder binder;

		/**
		 * public构造器 ，设置Binder。
		 * 
		 * @param pBinder
		 */
		public AdIdInterface(final IBinder pBinder) {
			binder = pBinder;
		}

		/**
		 * 返回binder。
		 */
		@Override
		public IBinder asBinder() {
			return binder;
		}

		/**
		 * 通过binder向Play Store服务同步请求广告ID。
		 * 
		 * @return Play Store服务返回的ID。
		 * @throws RemoteException
		 */
		public String getId() throws RemoteException {
			final Parcel data = Parcel.obtain();
			final Parcel reply = Parcel.obtain();
			final String id;
			try {
				// Sends transaction code 1 with the interface token. readException rethrows any
				// remote failure before the reply string is read. Both parcels are recycled even
				// on failure.
				data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
				binder.transact(1, data, reply, 0);
				reply.readException();
				id = reply.readString();
			} finally {
				reply.recycle();
				data.recycle();
			}
			return id;
		}
	}

	/**
	 * Single-use: getBinder may be called once per instance, and a second call throws
	 * IllegalStateException.
	 */
	private final static class AdIdConnection implements ServiceConnection {
		private final LinkedBlockingQueue<IBinder> queue;
		boolean retrieved;

		private AdIdConnection() {
			retrieved = false;
			// A capacity of 1 matches the single binder that onServiceConnected delivers.
			queue = new LinkedBlockingQueue<IBinder>(1);
		}

		public void onServiceConnected(final ComponentName name,
				final IBinder service) {
			try {
				this.queue.put(service);
			} catch (InterruptedException e) {
			}
		}

		public void onServiceDisconnected(final ComponentName name) {
		}

		public IBinder getBinder() throws InterruptedException {
			if (retrieved) {
				throw new IllegalStateException();
			}
			retrieved = true;
			return queue.take();
		}
	}
}
