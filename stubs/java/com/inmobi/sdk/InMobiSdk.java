/*
 * Stand-in for InMobi's com.inmobi.sdk.InMobiSdk (ad SDK, com.inmobi.monetization:inmobi-ads).
 * The served 7.2.7 jar cannot be loaded on Java 17: its class files (version 51) carry no
 * stack map frames, so the verifier rejects InMobiSdk.init with a VerifyError. No ads are
 * fetched; this only keeps the account id and log level the app sets (MainActivity).
 */
package com.inmobi.sdk;

import android.content.Context;
import android.util.Log;

public final class InMobiSdk {
	private static final String TAG = "InMobiSdk";
	private static Context appContext;
	private static String accountId;
	private static LogLevel logLevel;

	public enum LogLevel {
		/**
		 * Only DEBUG here; InMobi's also has NONE and ERROR.
		 */
		DEBUG
	}

	public static void init(Context context, String account) {
		appContext = context.getApplicationContext();
		accountId = account;
		if (logLevel == LogLevel.DEBUG) {
			Log.d(TAG, "init, account " + accountId + ", no ads are served");
		}
	}

	public static void setLogLevel(LogLevel level) {
		logLevel = level;
	}
}
