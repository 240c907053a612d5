/*
 * Stand-in for the Alipay SDK's PayTask, a plain stand-in: Alipay is a payment service, and here
 * it answers unpaid. pay() returns at once, with no network, the result the SDK gives when the user
 * cancels (resultStatus 6001), in Alipay's result format.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public static final String RESULT_USER_CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

	private final Activity mActivity;

	public PayTask(Activity activity) {
		mActivity = activity;
	}

	public String pay(String orderInfo, boolean showPayLoading) {
		return RESULT_USER_CANCELLED;
	}
}
