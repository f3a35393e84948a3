/*
 * Sets up process-wide state when the app starts. Loading the class loads four native libraries,
 * and a static self-reference serves code that has no Context. onCreate then creates a main-thread
 * Handler and a broadcast manager, saves the version name, starts event logging and picks a random
 * analytics send time. Two app lists are shared through static volatile fields, which a background
 * thread fills after startup.
 */
package com.talsafen.sfly;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.talsafen.sfly.broadcast.BroadcastManager;
import com.talsafen.sfly.data.bean.SelfRoadAppBean;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.DateUtils;
import com.talsafen.sfly.utils.Logger2;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Application ,全局.
 */
public class SFlyApplication extends Application {

	/**
	 * Assigned in the constructor as well as in onCreate, so getInstance is non-null before
	 * onCreate runs, though handler and broadcast are still null until then.
	 */
	private static SFlyApplication instance;

	private BroadcastManager broadcast = null;
	public Handler handler = null;
	
	/**
	 * volatile so that a list assigned on the worker thread in initAppInfo is visible to readers
	 * on other threads without locking.
	 */
	private static volatile List<SelfRoadAppBean> roadAppList = null;
	private static volatile List<SelfRoadAppBean> netControlAppList = null;
	/**
	 * 发送统计数据时间
	 */
	private static Date sendAnalysisTime;

	static {
		// Runs once, when the class is first initialized; a library that cannot be loaded throws
		// UnsatisfiedLinkError, and the class then fails to load.
		System.loadLibrary("login");
		System.loadLibrary("pnat");
		System.loadLibrary("pdnsd-ctl");
		System.loadLibrary("pdnsd");
	}

	public SFlyApplication() {
		super();
		instance = this;
	}

	private Tracker defaultTracker;
	public synchronized Tracker getDefaultTracker() {
	    if (defaultTracker == null) {
	      GoogleAnalytics.getInstance(this);
	    }
	    return defaultTracker;
	}
	
	public static SFlyApplication getInstance() {
		return instance;
	}
	
	public static Date getSendAnalysisTime() {
		return sendAnalysisTime;
	}

	public static void setSendAnalysisTime(Date sendAnalysisTime) {
		SFlyApplication.sendAnalysisTime = sendAnalysisTime;
	}

	public Context getAppContext() {
		return this.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger2.logV("onCreate");
		instance = this;
		// A Handler with no arguments binds to the looper of the calling thread, and onCreate runs
		// on the main thread, so work posted through handler runs there.
		handler = new Handler();
		broadcast = new BroadcastManager(this);
		
		// initVolley runs on a worker thread and onCreate does not wait for it.
		new Thread() {
			@Override
			public void run() {
				initVolley();
			}
		}.start();
		initNoop();
		
		AppPrefs.getInstance();
		// The return value is ignored; the call is made for its side effect of storing the version
		// name in SharedPreferences.
		getAppVersion();
		initAppInfo();
		
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		
		sendAnalysisTime = DateUtils.randomDate();
		
	}
	
	private void initNoop() {
	}

	private void initAppInfo() {
		// The lists are filled off the main thread, so getRoadAppList and getNetControlAppList
		// return null until this thread assigns each one, filled.
		new Thread(){
			@Override
			public void run() {
				super.run();
				List<SelfRoadAppBean> roads = new ArrayList<SelfRoadAppBean>();
				CommonUtils.getAppInfo(0, roads);
				roadAppList = roads;
				List<SelfRoadAppBean> controls = new ArrayList<SelfRoadAppBean>();
				CommonUtils.getAppInfo(0, controls);
				netControlAppList = controls;
			}
		}.start();
	}
	
	private void initVolley() {
		Logger2.logV("initVolley()...");
	}

	public BroadcastManager getBroadcast() {
		return broadcast;
	}

	public String getAppVersion() {
		try {
			String appVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// commit writes synchronously on the calling thread. If the package lookup throws,
			// nothing is stored and null is returned.
			getSharedPreferences("VersionName", Context.MODE_PRIVATE).edit().putString("versionName", appVersionName).commit();
			return appVersionName;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Replaces the shared static list for every caller at once, because the field is static rather
	 * than per instance.
	 */
	public void setRoadAppList(List<SelfRoadAppBean> roadAppList) {
		SFlyApplication.roadAppList = roadAppList;
	}
	
	public List<SelfRoadAppBean> getRoadAppList() {
		return roadAppList;
	}
	
	public void setNetControlAppList(List<SelfRoadAppBean> netControlAppList) {
		SFlyApplication.netControlAppList = netControlAppList;
	}
	
	public List<SelfRoadAppBean> getNetControlAppList() {
		return netControlAppList;
	}
}
