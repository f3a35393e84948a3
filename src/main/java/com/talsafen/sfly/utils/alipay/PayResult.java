/*
 * Splits the raw text on ';' and keeps the text inside the braces of the resultStatus and result
 * fields; other fields such as memo are dropped, and a later field with the same key replaces an
 * earlier one.
 */
package com.talsafen.sfly.utils.alipay;

import android.text.TextUtils;

/**
 * Parses the text PayTask.pay returns: fields such as resultStatus={9000};memo={...};result={...}
 * separated by ';'. A missing field stays null.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String field : rawResult.split(";")) {
			// Checked before result, since resultStatus also starts with result.
			if (field.startsWith("resultStatus")) {
				resultStatus = valueOf(field, "resultStatus");
			} else if (field.startsWith("result")) {
				result = valueOf(field, "result");
			}
		}
	}

	private String valueOf(String field, String key) {
		String prefix = key + "={";
		int end = field.lastIndexOf("}");
		if (!field.startsWith(prefix) || end < prefix.length()) {
			return null;
		}
		return field.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
