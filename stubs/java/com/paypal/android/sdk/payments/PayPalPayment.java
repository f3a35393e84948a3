/*
 * Stand-in for the PayPal Android SDK's com.paypal.android.sdk.payments.PayPalPayment (billing;
 * see PayPalConfiguration): the amount, currency, description and intent of a payment to ask for.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public final class PayPalPayment implements Parcelable {
	public static final String PAYMENT_INTENT_SALE = "sale";

	private final BigDecimal amount;
	private final String currency;
	private final String description;
	private final String intent;

	public PayPalPayment(BigDecimal amount, String currency, String description, String intent) {
		this.amount = amount;
		this.currency = currency;
		this.description = description;
		this.intent = intent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(amount == null ? null : amount.toPlainString());
		out.writeString(currency);
		out.writeString(description);
		out.writeString(intent);
	}

	public static final Parcelable.Creator<PayPalPayment> CREATOR = new Parcelable.Creator<PayPalPayment>() {
		@Override
		public PayPalPayment createFromParcel(Parcel in) {
			String amount = in.readString();
			return new PayPalPayment(amount == null ? null : new BigDecimal(amount), in.readString(), in.readString(),
					in.readString());
		}

		@Override
		public PayPalPayment[] newArray(int size) {
			return new PayPalPayment[size];
		}
	};
}
