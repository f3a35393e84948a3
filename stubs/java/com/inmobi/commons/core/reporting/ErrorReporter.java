/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; reports go to the device log, not to the ad server.
 */
package com.inmobi.commons.core.reporting;

import android.util.Log;

public final class ErrorReporter {
    private static final String TAG = "ErrorReporter";
    private static ErrorReporter instance;

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public void report(ErrorEvent event) {
        Log.e(TAG, "SDK error", event.exception);
    }
}
