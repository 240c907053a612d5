/*
 * Lazily created singleton: each IHelper call is forwarded unchanged to SdkHelper's static
 * methods, and runOnGlThread needs SdkHelper.sActivity to be set before it is called.
 */
package com.renvanex.sgs;

import com.obvivex.comlib.helper.IHelper;

/**
 * Hands CommUtils' results on to the engine through SdkHelper.
 */
public class CommHelper implements IHelper {
	private static CommHelper sInstance;

	public static CommHelper getInstance() {
		if (sInstance == null) {
			sInstance = new CommHelper();
		}
		return sInstance;
	}

	private CommHelper() {
	}

	@Override
	public void onExcuteResult(String result) {
		SdkHelper.onExcuteResult(result);
	}

	@Override
	public void onExcuteHandlerResult(int code, String result) {
		SdkHelper.onExcuteHandlerResult(code, result);
	}

	@Override
	public void runOnGlThread(Runnable runnable) {
		SdkHelper.sActivity.runOnGLThread(runnable);
	}
}
