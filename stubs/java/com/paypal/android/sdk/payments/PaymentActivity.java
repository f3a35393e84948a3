/*
 * Stand-in for the PayPal Android SDK's com.paypal.android.sdk.payments.PaymentActivity (billing;
 * the served one signs the user in at PayPal and confirms the payment there). There is no PayPal
 * here, so it never confirms a payment: it ends at once as if the user cancelled, RESULT_CANCELED
 * with no confirmation.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

public final class PaymentActivity extends Activity {
	public static final String EXTRA_PAYMENT = "com.paypal.android.sdk.payment";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
