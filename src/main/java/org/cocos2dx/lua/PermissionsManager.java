/*
 * Holds the shared state and dialogs for runtime permission requests made through Permissions4M.
 * requestPermissions and requestPermissionsRationale record the requesting activity before asking.
 * denied shows a dialog chosen by request code, whose positive button asks again for one
 * permission using those recorded references. Codes 1 to 5 select storage, location, phone, camera
 * and network.
 */
package org.cocos2dx.lua;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.joker.api.Permissions4M;

/**
 * Lazy singleton. It keeps the activity and context from the last request so that dialog buttons
 * can request again later, until that activity is destroyed.
 */
public class PermissionsManager {
	/**
	 * Read by the dialog button listeners when they request again; CheckOBBActivity.onDestroy
	 * clears both fields.
	 */
	public Context context  = null;
	public Activity activity  = null;
	private PermissionsManager(){}
	public static final int STORAGE = 1;
	public static final int LOCATION = 2;
	public static final int PHONE = 3;
	public static final int CAMERA = 4;
	public static final int NETWORK = 5;

	private static PermissionsManager pm = null;

	public static PermissionsManager getInstance() {
		if(pm == null){
			pm = new PermissionsManager();
		}
		return pm;
	}
	/**
	 * Writes through the static pm, the same object as this once getInstance has run.
	 */
	public void requestPermissions(Activity activity,Context context,int requestCode,String... permissions){
		pm.context = context;
		pm.activity = activity;
		Permissions4M.get(activity)
				.requestForce(true)
				.requestPermissions(permissions)
				.requestCodes(requestCode)
				.request();
	}
	/**
	 * Asks again for a single permission; only the dialog buttons in denied call it.
	 */
	private void requestPermissionsRationale(Activity activity,Context context,String permission, int requestCode) {
		pm.context = context;
		pm.activity = activity;
		Permissions4M.get(activity)
				.requestOnRationale()
				.requestPermissions(permission)
				.requestCodes(requestCode)
				.request();
	}
	public void denied(final int code,Activity activity) {
		// The dialogs and their requests use the activity that reports the denial.
		pm.context = activity;
		pm.activity = activity;
		// Codes outside 1 to 5 show no dialog.
		switch (code){
			case STORAGE :
				new AlertDialog.Builder(pm.context)
						.setMessage("存储权限申请：\n我们需要您开启存储权限")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The storage dialog asks again only for READ_EXTERNAL_STORAGE,
								// while the first request also named WRITE_EXTERNAL_STORAGE.
								requestPermissionsRationale(pm.activity,pm.context,Manifest.permission.READ_EXTERNAL_STORAGE, code);
								dialog.cancel();
							}
						})
						.show();
				break;
			case LOCATION :
				new AlertDialog.Builder(pm.context)
						.setMessage("地理位置权限申请：\n我们需要您开地理位置权限(in activity with annotation)")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								requestPermissionsRationale(pm.activity,pm.context,Manifest.permission.ACCESS_FINE_LOCATION, LOCATION);
								dialog.cancel();
							}
						})
						.show();
				System.out.print("获取地理位置权限失败");
				break;
			case PHONE :
				new AlertDialog.Builder(pm.context)
						.setMessage("手机权限申请：\n我们需要您开手机权限(in activity with annotation)")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								requestPermissionsRationale(pm.activity,pm.context,Manifest.permission.READ_PHONE_STATE, PHONE);
								dialog.cancel();
							}
						})
						.show();

				System.out.print("获取手机权限失败");
				break;
			// The camera and network dialogs also offer a cancel button, and their positive button
			// does not dismiss the dialog itself.
			case CAMERA :
				new AlertDialog.Builder(pm.context)
						.setMessage("读取相册权限申请：\n我们需要您开启读取相册权限")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								requestPermissionsRationale(pm.activity,pm.context,Manifest.permission.CAMERA, CAMERA);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();

				System.out.print("获取相册权限失败");
				break;
			case NETWORK :
				new AlertDialog.Builder(pm.context)
						.setMessage("网络权限申请：\n我们需要您开启网络权限")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								requestPermissionsRationale(pm.activity,pm.context,Manifest.permission.INTERNET, NETWORK);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).show();

				System.out.print("获取网络权限失败");
				break;
		}

	}


}
