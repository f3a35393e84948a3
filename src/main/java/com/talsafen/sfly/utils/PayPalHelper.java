/*
 * Builds a PayPal SDK configuration from the PAYPAL_KEY manifest metadata when the class loads,
 * and wraps starting and stopping PayPalService. It also builds the intent for a single sale
 * payment. startService hands the shared configuration to the service.
 */
package com.talsafen.sfly.utils;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.talsafen.sfly.R;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;

import java.math.BigDecimal;

public class PayPalHelper {
	private static final String logTag = "o";
	private static String paypalKey;
	private static PayPalConfiguration configuration;
	static {
		CommonUtils.isApkDebugable();
		paypalKey = CommonUtils.getMetaData("PAYPAL_KEY");
		configuration = new PayPalConfiguration()
				.environment(PayPalConfiguration.ENVIRONMENT_PRODUCTION)
				.acceptCreditCards(false).clientId(paypalKey);
	}

	public static void startService(Context context) {
		Log.d(logTag, "startPayPalService...");
		Intent intent = new Intent(context, PayPalService.class);
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION,
				configuration);
		context.startService(intent);
	}

	public static void stopService(Context context) {
		Log.d(logTag, "stopPayPalService...");
		context.stopService(new Intent(context, PayPalService.class));
	}

	/**
	 * Shows a toast and returns null when the amount or the currency is null, so callers must
	 * check for null before starting the activity. The description is passed through without any
	 * check.
	 */
	public static Intent getPayPalPaymentIntent(Context context,
			BigDecimal macount, String centry, String descrption) {
		if (macount == null) {
			Toast.makeText(context, R.string.no_empty_pay, Toast.LENGTH_SHORT)
					.show();
			return null;
		}
		if (centry == null) {
			Toast.makeText(context, R.string.no_empty_centry,
					Toast.LENGTH_SHORT).show();
			return null;
		}
		Log.d(logTag, "macount = " + macount + ", centry = " + centry
				+ ", descrption = " + descrption);
		PayPalPayment payment = new PayPalPayment(macount, centry, descrption,
				PayPalPayment.PAYMENT_INTENT_SALE);

		Intent intent = new Intent(context, PaymentActivity.class);

		intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
		return intent;
	}
}
