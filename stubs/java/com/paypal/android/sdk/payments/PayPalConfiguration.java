/*
 * Stand-in for the PayPal Android SDK's com.paypal.android.sdk.payments.PayPalConfiguration
 * (billing; the served SDK 2.16.0 needs its service and activities declared and calls PayPal's
 * servers). It only carries the settings the app gives it; nothing reads them to pay.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public final class PayPalConfiguration implements Parcelable {
	public static final String ENVIRONMENT_PRODUCTION = "live";

	private String environment;
	private boolean acceptCreditCards;
	private String clientId;

	public PayPalConfiguration() {
	}

	public final PayPalConfiguration environment(String environment) {
		this.environment = environment;
		return this;
	}

	public final PayPalConfiguration acceptCreditCards(boolean acceptCreditCards) {
		this.acceptCreditCards = acceptCreditCards;
		return this;
	}

	public final PayPalConfiguration clientId(String clientId) {
		this.clientId = clientId;
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(environment);
		out.writeInt(acceptCreditCards ? 1 : 0);
		out.writeString(clientId);
	}

	public static final Parcelable.Creator<PayPalConfiguration> CREATOR = new Parcelable.Creator<PayPalConfiguration>() {
		@Override
		public PayPalConfiguration createFromParcel(Parcel in) {
			return new PayPalConfiguration().environment(in.readString()).acceptCreditCards(in.readInt() != 0)
					.clientId(in.readString());
		}

		@Override
		public PayPalConfiguration[] newArray(int size) {
			return new PayPalConfiguration[size];
		}
	};
}
