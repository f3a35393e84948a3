/*
 * Stand-in for the PayPal Android SDK's com.paypal.android.sdk.payments.PaymentConfirmation
 * (billing; see PaymentActivity, which never makes one): the JSON text of a confirmation as it
 * arrives in a parcel, given back by toJSONObject.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentConfirmation implements Parcelable {
	private final String json;

	private PaymentConfirmation(String json) {
		this.json = json;
	}

	/** The confirmation's JSON; an empty object when its text is not JSON. */
	public final JSONObject toJSONObject() {
		try {
			return new JSONObject(json == null ? "{}" : json);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(json);
	}

	public static final Parcelable.Creator<PaymentConfirmation> CREATOR = new Parcelable.Creator<PaymentConfirmation>() {
		@Override
		public PaymentConfirmation createFromParcel(Parcel in) {
			return new PaymentConfirmation(in.readString());
		}

		@Override
		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};
}
