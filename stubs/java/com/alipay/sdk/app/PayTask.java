/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (billing; the SDK is not served by
 * Maven Central). It never pays: every call answers "cancelled by the user" (resultStatus 6001)
 * in Alipay's result format resultStatus={..};memo={..};result={..}.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** Called off the main thread; showLoading is ignored, as there is no payment page. */
	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};memo={payment cancelled: Alipay is not available};result={}";
	}
}
