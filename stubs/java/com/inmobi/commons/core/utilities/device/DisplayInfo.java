/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; the display's width in pixels, as NativeStrandAdUnit reads it.
 */
package com.inmobi.commons.core.utilities.device;

import android.content.res.Resources;

public final class DisplayInfo {
    private static DisplayInfo instance;
    public final int width;

    private DisplayInfo() {
        width = Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static synchronized DisplayInfo getInstance() {
        if (instance == null) {
            instance = new DisplayInfo();
        }
        return instance;
    }
}
