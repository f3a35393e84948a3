/*
 * Persists VPN-related settings as static key-value pairs in one SharedPreferences file,
 * RemoteVpnSettings_pref, opened in multi-process mode. Every accessor fetches the preferences
 * again before reading or writing. Every setter is static synchronized, edits through the shared
 * static fields and writes with commit, so the value is on disk when the call returns. Getters are
 * not synchronized and return a fixed default when a key is absent. Include and exclude sharing
 * strings are stored under version-suffixed keys, so the version must be set before the getters
 * can find the matching value.
 */
package com.talsafen.sfly.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.data.bean.SelfSaveRoadAppBean;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.Logger2;

import java.util.HashMap;
import java.util.Map;

public class RemoteVpnSettings {
	private Context mContext;
	
	/**
	 * Shared by all callers and overwritten by each call; every method reassigns them before use,
	 * so no value carries over between calls.
	 */
	private static SharedPreferences mPref;
	private static SharedPreferences.Editor mEditor;
	
	public static synchronized void setServerConfig(String line){
        mPref = getMyPref(); 
        mEditor = mPref.edit();
        mEditor.putString("key_server_config", line);
        // commit writes synchronously on the calling thread, and its boolean result is ignored
        // here.
        mEditor.commit();
	}
	
	public static String getServerConfig(){
		mPref = getMyPref();
		return mPref.getString("key_server_config", "");
	}
	
	public static synchronized void setPcSpeed(boolean open){
        mPref = getMyPref(); 
        mEditor = mPref.edit();
        mEditor.putBoolean("key_pc_speed_hsy", open);
        mEditor.commit();
        Logger2.logV("setPcSpeed " + open);
	}
	
	public static boolean isPcSpeed(){
        mPref = getMyPref(); 
        return mPref.getBoolean("key_pc_speed_hsy", false);
	}
	
	public static synchronized void setVpnConnected(boolean connected) {
        mPref = getMyPref(); 
        mEditor = mPref.edit();
        mEditor.putBoolean("key_vpn_connected", connected);
        mEditor.commit();
	}
	
	/**
	 * Answers from CommonUtils.isVpnRealConnected, not from the key_vpn_connected value stored by
	 * setVpnConnected.
	 */
	public static boolean isVpnConnected() {
		return CommonUtils.isVpnRealConnected();
	}
	
	public static synchronized void setAdOpen(boolean connected) {
        mPref = getMyPref(); 
        mEditor = mPref.edit();
        mEditor.putBoolean("key_is_ad_open", connected);
        mEditor.commit();
	}
	
	public static boolean isAdOpen() {
        mPref = getMyPref(); 
        // Defaults to true, so ads count as open until setAdOpen(false) is stored.
        return mPref.getBoolean("key_is_ad_open", true);
	}
	
	public static synchronized void setStartingVpn(boolean starting) {
        mPref = getMyPref(); 
        mEditor = mPref.edit();
        mEditor.putBoolean("key_is_starting_vpn", starting);
        mEditor.commit();
        Logger2.logV("setStartingVpn = " + starting);
	}
	
	public static boolean isStartingVpn() {
        mPref = getMyPref(); 
        // Logged on each read, so frequent polling adds a log line per call.
        boolean state = mPref.getBoolean("key_is_starting_vpn", false);
        Logger2.logV("isStartingVpn = " + state);
        return state;
	}
	
	public static String getNetControlApps(){
		mPref = getMyPref();
		return mPref.getString("key_net_control_apps", "");
	}
	public static synchronized void setNetControlApps(String list){
		mPref = getMyPref(); 
        mEditor = mPref.edit();
        mEditor.putString("key_net_control_apps", list);
        mEditor.commit();
	}
	
	public static String getRouteApps(){
		mPref = getMyPref();
		return mPref.getString("key_route_apps", "");
	}
	public static synchronized void setRouteApps(String list){
		mPref = getMyPref(); 
        mEditor = mPref.edit();
        mEditor.putString("key_route_apps", list);
        mEditor.commit();
	}
	
	public static boolean isAutoRoute(){
		mPref = getMyPref(); 
		// Auto-routing is on by default when nothing has been stored.
		return mPref.getBoolean("key_auto_route", true);
	}
	public static synchronized void setAutoRoute(boolean isAutoRoute){
		mPref = getMyPref(); 
        mEditor = mPref.edit();
        mEditor.putBoolean("key_auto_route", isAutoRoute);
        mEditor.commit();
	}
	
	public static synchronized void setSavedUserLocation(String str){
		mPref = getMyPref(); 
        mEditor = mPref.edit();
        mEditor.putString("key_user_loc", str);
        mEditor.commit();
	}
	
	public static String getSavedUserLocation(){
		mPref = getMyPref(); 
		// Defaults to NCN when no location has been saved.
		return mPref.getString("key_user_loc", "NCN");
	}
	public static synchronized void setLocation(String jsonStr){
		mPref = getMyPref(); 
        mEditor = mPref.edit();
        mEditor.putString("key_for_location", jsonStr);
        mEditor.commit();
	}
	
	/**
	 * An absent or empty stored string yields a new empty map; any other value is parsed by
	 * fastjson as a JSON object keyed by string.
	 */
	public static Map<String, SelfSaveRoadAppBean> getDenyAppsList(){
		mPref = getMyPref(); 
		String jsonString = mPref.getString("key_deny_control_apps_list", "");
		if (jsonString.equals("")) {
			return new HashMap<String, SelfSaveRoadAppBean>();
		}
		// The anonymous TypeReference subclass keeps the generic Map type at run time, so values
		// are built as SelfSaveRoadAppBean.
		Map<String, SelfSaveRoadAppBean> map = JSON.parseObject(jsonString,
				new TypeReference<Map<String, SelfSaveRoadAppBean>>() {
		});
		return map;
	}
	
	public static String getLocation(){
		mPref = getMyPref(); 
		return mPref.getString("key_for_location", "");
	}
	
	/**
	 * Same parse as getDenyAppsList, reading the route list key.
	 */
	public static Map<String, SelfSaveRoadAppBean> getRouteAppsList(){
		mPref = getMyPref(); 
		String jsonString = mPref.getString("key_route_control_apps_list", "");
		if (jsonString.equals("")) {
			return new HashMap<String, SelfSaveRoadAppBean>();
		}
		Map<String, SelfSaveRoadAppBean> map = JSON.parseObject(jsonString,
				new TypeReference<Map<String, SelfSaveRoadAppBean>>() {
		});
		return map;
	}
	
	/**
	 * Same parse, reading the net-control list key, which is distinct from the plain string under
	 * key_net_control_apps.
	 */
	public static Map<String, SelfSaveRoadAppBean> getNetControlAppsList(){
		mPref = getMyPref(); 
		String jsonString = mPref.getString("key_net_control_apps_list", "");
		if (jsonString.equals("")) {
			return new HashMap<String, SelfSaveRoadAppBean>();
		}
		Map<String, SelfSaveRoadAppBean> map = JSON.parseObject(jsonString,
				new TypeReference<Map<String, SelfSaveRoadAppBean>>() {
		});
		return map;
	}
	
	public static synchronized void setIncludeShared(String include, int version) {
		mPref = getMyPref();
		mEditor = mPref.edit();
		// The key carries the version, e.g. version 3 writes key_include_share3; getIncludeShared
		// can read that value only once setCludeConfigVersion(3) is stored.
		mEditor.putString("key_include_share" + version,include);
		mEditor.commit();
	}
	
	public static String getIncludeShared() {
		mPref = getMyPref();
		// Reads the version first; with none stored it is 0, so the key looked up is
		// key_include_share0.
		int version = getCludeConfigVersion();
		return mPref.getString("key_include_share" + version,"");
	}
	
	public static synchronized void setExcludeShared(String exclue, int version) {
		mPref = getMyPref();
		mEditor = mPref.edit();
		// Mirrors setIncludeShared: version 2 writes key_exclude_share2.
		mEditor.putString("key_exclude_share" + version,exclue);
		mEditor.commit();
	}
	
	public static String getExcludeShared() {
		mPref = getMyPref();
		int version = getCludeConfigVersion();
		return mPref.getString("key_exclude_share" + version,"");
	}
	
	public static synchronized void setCludeConfigVersion(int version) {
		mPref = getMyPref();
		mEditor = mPref.edit();
		mEditor.putInt("key_clude_config_version", version);			
		mEditor.commit();
	}
	
	public static int getCludeConfigVersion() {		
		mPref = getMyPref();
		return mPref.getInt("key_clude_config_version",0);
	}
	
	public static synchronized void setDnsConf(String data) {
		mPref = getMyPref();
		mEditor = mPref.edit();
		mEditor.putString("key_dns_conf",data);
		mEditor.commit();
	}
	
	public static String getDnsConf() {
		mPref = getMyPref();
		return mPref.getString("key_dns_conf","");
	}
	
	/**
	 * MODE_MULTI_PROCESS lets getSharedPreferences reload the file when another process has
	 * changed it, and this file is fetched anew on every access.
	 */
	private static SharedPreferences getMyPref() {
		return SFlyApplication.getInstance()
				.getAppContext()
				.getSharedPreferences("RemoteVpnSettings_pref",
						Context.MODE_MULTI_PROCESS);
	}

}
