package com.talsafen.sfly.analysys;

import com.talsafen.sfly.manager.AppPrefs;

/**
 * Records use of the app's screens in the preferences.
 */
public class UserActivityStatistics {

    /**
     * Marks the main UI as opened (AppPrefs ui-open state 1).
     */
    public static void openUi() {
        // Overwrites the stored value with 1 on every call.
        AppPrefs.getInstance().setUIopen(1);
    }
}
