package com.talsafen.sfly.utils;

import android.content.Context;

import com.talsafen.sfly.SFlyApplication;

/**
 * Network state checks over NetworkChecker.
 */
public class NetworkUtils {

    public static boolean isWifi(Context context) {
        // Checks only the network type; whether that network is connected is left to
        // isNetworkConnected.
        return NetworkChecker.getNetWorkType(context) == NetworkType.WIFI;
    }

    /**
     * True when there is an active, connected network.
     */
    public static boolean isNetworkConnected() {
        // Uses the application's context instead of a caller's, so code holding no Context can
        // call it.
        return new NetworkChecker(SFlyApplication.getInstance().getAppContext()).isConnected();
    }
}
