/*
 * Stand-in for the Stripe Android SDK's com.stripe.android.model.Card (billing; see
 * com.stripe.android.Stripe): the card's checks made on the device before a token is asked for.
 * A number is 12 to 19 digits passing the Luhn check; the expiry is a month 1-12 of a four-digit
 * year, not before the current month; the CVC is 3 or 4 digits.
 */
package com.stripe.android.model;

import java.util.Calendar;

public class Card {
	private final String number;
	private final Integer expMonth;
	private final Integer expYear;
	private final String cvc;

	public Card(String number, Integer expMonth, Integer expYear, String cvc) {
		this.number = number;
		this.expMonth = expMonth;
		this.expYear = expYear;
		this.cvc = cvc;
	}

	public boolean validateCard() {
		return validateNumber() && validateExpiryDate() && validateCVC();
	}

	public boolean validateNumber() {
		if (number == null || !number.matches("[0-9]{12,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			if (i % 2 == 1) {
				digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
			}
			sum += digit;
		}
		return sum % 10 == 0;
	}

	public boolean validateExpiryDate() {
		if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) {
			return false;
		}
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		return expYear > year || (expYear == year && expMonth >= now.get(Calendar.MONTH) + 1);
	}

	/**
	 * Any 3 or 4 digits pass here, unlike Stripe's Card, which needs 4 for American Express and 3
	 * for other brands.
	 */
	public boolean validateCVC() {
		return cvc != null && cvc.matches("[0-9]{3,4}");
	}
}
