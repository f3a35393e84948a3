/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; this is what com/inmobi/ads/*.java call: log(level, tag, message) onto android.util.Log.
 */
package com.inmobi.commons.core.utilities;

import android.util.Log;

public final class Logger {

    public enum InternalLogLevel {
        INTERNAL, DEBUG, ERROR
    }

    public static void log(InternalLogLevel level, String tag, String message) {
        switch (level) {
            case ERROR:
                Log.e(tag, message);
                break;
            case DEBUG:
                Log.d(tag, message);
                break;
            default:
                Log.v(tag, message);
                break;
        }
    }
}
