/*
 * Stand-in for the Stripe Android SDK's com.stripe.android.Stripe (billing; the served SDK 4.1.6
 * sends the card to Stripe's servers to make a token). Here the card goes nowhere: a card that
 * passes Card's checks gets a fresh token id made on the device, which no card processor knows,
 * so no charge made with it can go through; any other card gets onError. The callback runs on
 * the main thread, as the SDK's does.
 */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.security.SecureRandom;

public class Stripe {
	private static final SecureRandom random = new SecureRandom();

	public Stripe(Context context, String publishableKey) {
	}

	public void createToken(final Card card, final TokenCallback callback) {
		final boolean valid = card.validateCard();
		final String id = "tok_local_" + Long.toHexString(random.nextLong());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (valid) {
					callback.onSuccess(new Token(id));
				} else {
					callback.onError(new IllegalArgumentException("invalid card"));
				}
			}
		});
	}
}
