/*
 * Stand-in for the Stripe Android SDK's com.stripe.android.model.Token (billing; see Stripe).
 */
package com.stripe.android.model;

public class Token {
	private final String id;

	public Token(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
