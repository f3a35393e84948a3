/*
 * Static accessors that supply a host address, a debug flag, the application context and a storage
 * root path, each read from app singletons at the time of the call.
 */
package com.talsafen.sfly.manager;

import android.content.Context;

import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.utils.VpnPreferences;

public class AppToJniHandler {
	public static String getHostName(){
		if (CommonUtils.getPageName().contains("LocalVpnService"))
			return VpnPreferences.getInstance().getHostIp();
		else
			return AppPrefs.getInstance().getHostIpString();
	}
	
	public static boolean isAppDebug(){
		return CommonUtils.isApkDebugable();
	}
	
	public static Context getAppContext(){
		return SFlyApplication.getInstance().getAppContext();
	}
	
	public static String getSDPath(){
		Logger2.logI("SDCARD :\u3000" + CommonUtils.getSDPath());
		// Drops the last character of the log root, so "/data/logs/" is returned as "/data/logs".
		return Logger2.getPathRoot().substring(0, Logger2.getPathRoot().length() - 1);
	}
}
