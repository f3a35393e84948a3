/*
 * Stand-in for the Facebook SDK's FacebookSdk (analytics and sign-in service, not rebuilt here):
 * the served SDK needs a real Facebook application id and reaches Facebook's servers at start.
 * It only remembers that it was initialised.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
