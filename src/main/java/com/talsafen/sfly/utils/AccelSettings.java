package com.talsafen.sfly.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * the application setting data
 */
public class AccelSettings {
    private static AccelSettings instance;
    /**
     * This flag is static while the values are per instance. Only the first initialize call loads
     * preferences; later calls return at once, whatever the context.
     */
    private static boolean initialized = false;
    private boolean activeOnWifi = true;
    private boolean notifyWhenSavingsAreOff = false;

    public static AccelSettings getInstance() {
        if (instance == null) instance = new AccelSettings();
        return instance;
    }

    public void initialize(Context context) {
        if (initialized) return;
        initialized = true;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        CommonUtils.loadSharedPreferences(sp, this);
    }

    /**
     * Whether the user should be notified that savings are off.
     *
     * @return true if the user should see this notification, else false.
     */
    public boolean shouldNotifyWhenSavingsAreOff() {
        return notifyWhenSavingsAreOff;
    }

    /**
     * Sets whether the user should be notified that savings are off.
     *
     * @param notifyWhenSavingsAreOff true if the user should see this notification, else false.
     */
    public void setShouldNotifyWhenSavingsAreOff(boolean notifyWhenSavingsAreOff) {
        this.notifyWhenSavingsAreOff = notifyWhenSavingsAreOff;
    }

    /**
     * Indicates if the app should activate on Wifi networks.
     *
     * @return true if the app should activate on Wifi networks.
     */
    public boolean shouldActiveOnWifi() {
        return activeOnWifi;
    }

    /**
     * Indicates if the app should activate on Wifi networks.
     *
     * @param activeOnWifi true if the app should activate on Wifi networks.
     */
    public void setShouldActiveOnWifi(boolean activeOnWifi) {
    	this.activeOnWifi = activeOnWifi;
    }

    /**
     * Fixed value, independent of any stored setting.
     */
    public String getMyPulicId() {
        return "sFly";
    }

    /**
     * Always true, regardless of state.
     */
    public boolean isRegistered() {
    	return true;
    }

    /**
     * Indicates if the app should dump the network logs.
     *
     * @return always false.
     */
    public boolean shouldDumpNetworkLogs() {
        return false;
    }
}
