/*
 * Base for the third-party login classes. init stores the activity and runs the subclass's initSdk
 * once, guarded by isInit. callBackResult adds platform to an event and posts its JSON string to
 * SdkHelper.onExcuteResult on the GL thread.
 */
package com.renvanex.sgs.thirdlogin;

import com.renvanex.sgs.SdkHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginSdk {
	private boolean isInit = false;
	protected Cocos2dxActivity mContext = null;	//回调使用
	//第三方登陆类型ID
	protected int platform = 0;
	//渠道ID
	protected int classID = 0;

	public void init(Cocos2dxActivity context){
		if(!isInit){
			mContext = context;
			initSdk();
			isInit = true;
		}
	}

	public abstract void doLoginIn();
	public abstract void doLoginOut();
	public abstract void checkSSOLogin();
	public abstract boolean isLogined();
	protected abstract void initSdk();

	public void callBackResult(final JSONObject obj){
		try {
			obj.put("platform", platform);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try{
			// If init never ran, mContext is null; the exception is caught and the event is
			// dropped.
			mContext.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					SdkHelper.onExcuteResult(obj.toString());
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}

	}
}
