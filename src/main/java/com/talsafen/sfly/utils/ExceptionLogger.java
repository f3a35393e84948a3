/*
 * Writes an exception to the Android log under the tag ExceptionLogger: msg at info level, then
 * the stack trace at error level. The one-argument form passes an empty msg.
 */
package com.talsafen.sfly.utils;

import android.util.Log;

public class ExceptionLogger {
    static public void logException(Exception e) {
        logException(e, "");
    }

    static public void logException(Exception e, String msg) {
        try {
            Log.i("ExceptionLogger", "Got exception: " + msg);
            Log.e("ExceptionLogger", Log.getStackTraceString(e));
        } catch (Exception ex) {
            Log.e("ExceptionLogger", ex.getMessage());
        }
    }
}
