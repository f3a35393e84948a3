/*
 * Opens two private SharedPreferences files whose names are the package name plus a suffix, e.g.
 * package com.talsafen.sfly gives com.talsafen.sfly_preferences and com.talsafen.sfly_app_pref.
 */
package com.talsafen.sfly.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
	public static SharedPreferences getDefaultSharedPreferences(Context context) {
		return context.getSharedPreferences(getPreferencesName(context),
				getPreferenceMode());
	}

	private static String getPreferencesName(Context context) {
		return context.getPackageName() + "_preferences";
	}
	
	private static String getAppPrefName(Context context) {
		return context.getPackageName() + "_app_pref";
	}
	
	public static SharedPreferences getAppRoadPreference(Context context) {
		return context.getSharedPreferences(getAppPrefName(context),
				getPreferenceMode());
	}

	/**
	 * Both files share this mode, so changing it here changes access for both.
	 */
	private static int getPreferenceMode() {
		return Context.MODE_PRIVATE;
	}
}
