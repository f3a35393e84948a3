/*
 * Keeps the app's settings in two SharedPreferences stores: the default preferences and a separate
 * per-app road store from PreferenceUtils. It also holds some fields that live only in memory and
 * reset when the process restarts: user location, time-base flag, reward map, benefit state, Wi-Fi
 * DNS values and speedUp. Callers reach the one instance through getInstance, as LoginState does.
 * Most getters read a key, often resolved from a string resource, with a fixed default. Each
 * setter writes through a shared Editor and commits synchronously. The constructor seeds the
 * time-base flag from the VPN state and the user location from RemoteVpnSettings.
 */
package com.talsafen.sfly.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.config.ConfigManager;
import com.talsafen.sfly.data.bean.RewardDownloadBean;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.JsonUtils;
import com.talsafen.sfly.utils.Logger2;
import com.talsafen.sfly.vpn.LocalVpnService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppPrefs {

	/**
	 * Used to turn R.string key ids into the preference key names that most accessors use.
	 */
	private Resources resources;
	private SharedPreferences preferences;
	/**
	 * One Editor is reused by every setter on the default store, so each commit also writes
	 * anything else staged on it at that moment.
	 */
	private SharedPreferences.Editor preferencesEditor;
	private SharedPreferences appRoadPreferences;
	/**
	 * Editor for the road store, shared by setIsRegest and setAppRoadName in the same way.
	 */
	private SharedPreferences.Editor appRoadEditor;

	/**
	 * Held only in memory: setUserLocation does not persist it, while setSavedUserLocation writes
	 * the separate "key_user_loc" key.
	 */
	private String userLocation;

	/**
	 * Set by the constructor when the VPN is already connected at creation, and otherwise by
	 * callers through setNeedSetTimeBase.
	 */
	private boolean needSetTimeBase = false;

	private static AppPrefs instance;


	/**
	 * Maps app package name to app id, rebuilt by setRewardAppMap and never persisted.
	 */
	private HashMap<String, String> rewardAppMap = new HashMap<String, String>();

	private boolean benefit = false;

	private String benefitDuring = "";

	private AppPrefs() {
		// appContext is declared near the end of the class but assigned here first, because every
		// later line of the constructor depends on it.
		appContext = SFlyApplication.getInstance().getAppContext();
		this.preferences = PreferenceManager
				.getDefaultSharedPreferences(appContext);
		this.preferencesEditor = preferences.edit();
		appRoadPreferences=PreferenceUtils.getAppRoadPreference(appContext);
		appRoadEditor=appRoadPreferences.edit();
		this.resources = appContext.getResources();


		// The VPN may already be running before this object exists, so the time-base flag is
		// raised here instead of waiting for a caller.
		if (LocalVpnService.isVpnConnected(appContext)) {
			setNeedSetTimeBase(true);
		}

		// Falls back to "NCN" when nothing is saved; the comment on setUserLocation notes that
		// this default means no manual line choice.
		if(!TextUtils.isEmpty(RemoteVpnSettings.getSavedUserLocation())){
			userLocation = RemoteVpnSettings.getSavedUserLocation();
		}
		else {
			userLocation = "NCN";
		}
	}
	public void setIsRegest(final Boolean isRegest) {
		appRoadEditor.putBoolean("app_isregist", isRegest);
		appRoadEditor.commit();
	}
	public boolean getIsRegest() {
		// Reads true when the flag was never written.
		return appRoadPreferences.getBoolean("app_isregist", true);
	}

	/**
	 * The first call builds the instance and every later call returns the same one; the
	 * constructor needs SFlyApplication to be initialised.
	 */
	public static AppPrefs getInstance() {
		if (instance == null)
			instance = new AppPrefs();
		return instance;
	}



	public String getWifiDns1WhenStartVpn() {
		return wifiDns1WhenStartVpn;
	}

	public void setWifiDns1WhenStartVpn(String wifiDns1WhenStartVpn) {
		this.wifiDns1WhenStartVpn = wifiDns1WhenStartVpn;
	}

	public String getWifiDns2WhenStartVpn() {
		return wifiDns2WhenStartVpn;
	}

	public void setWifiDns2WhenStartVpn(String wifiDns2WhenStartVpn) {
		this.wifiDns2WhenStartVpn = wifiDns2WhenStartVpn;
	}

	/**
	 * The key is a package name, matching setAppRoadName. The default is the first entry of
	 * ConfigManager.roadNames, so that array must have at least one element.
	 */
	public String getAppRoadName(String key){
		 ConfigManager manager=ConfigManager.getInstance();
		 String[] defaultValues=manager.roadNames;

		return appRoadPreferences.getString(key, defaultValues[0]);

	}
	/**
	 * Writes to the road store, not the default store, under the package name as the key.
	 */
	public void setAppRoadName(String packetName,String roadName) {


		appRoadEditor.putString(packetName, roadName);
		appRoadEditor.commit();

	}

	/**
	 * 是否开启网络控制
	 */
	public boolean isNetControl(){
		return preferences.getBoolean(resources.getString(R.string.key_net_control), false);
	}
	public void setNetControl(boolean isOpen){
		preferencesEditor.putBoolean(resources.getString(R.string.key_net_control), isOpen);
		preferencesEditor.commit();
	}

	/**
	 * 加速时是否使用电脑动画
	 */
	public void setUIPcSpeed(boolean isOpen){
		preferencesEditor.putBoolean(resources.getString(R.string.key_ui_pc_speed), isOpen);
		preferencesEditor.commit();
	}
	public boolean isUIPcSpeed(){
		return preferences.getBoolean(resources.getString(R.string.key_ui_pc_speed), false);
	}

	/**
	 * 已经登录状态：token
	 */
	public void setToken(String token){
		preferencesEditor.putString(resources.getString(R.string.key_user_token), token);
		preferencesEditor.commit();
	}
	public String getToken(){
		// Reads "" when logged out; LoginState.isLoginStatus treats an empty token as logged out.
		return preferences.getString(resources.getString(R.string.key_user_token), "");
	}
	/**
	 * 已经登录状态：用户名
	 */
	public void setUserName(String userName){
		preferencesEditor.putString(resources.getString(R.string.key_user_name), userName);
		preferencesEditor.commit();
	}
	public String getUserName(){
		return preferences.getString(resources.getString(R.string.key_user_name), "");
	}
	/**
	 * uuid
	 */
	public void setUUID(String uuid ){
		preferencesEditor.putString(resources.getString(R.string.key_uuid), uuid);
		preferencesEditor.commit();
	}
	public String getUUID() {
		return preferences.getString(resources.getString(R.string.key_uuid),"");
	}

	/**
	 * random uuid
	 */
	public String getSavedRandomUUID(){
		return preferences.getString(resources.getString(R.string.key_random_uuid), "");
	}

	public void setSavedRandomUUID(String savedRandomUUID){
		preferencesEditor.putString(resources.getString(R.string.key_random_uuid), savedRandomUUID);
		preferencesEditor.commit();
	}

	/**
	 * 已经登录状态：性别
	 */
	public String getUserGender(){
		// Defaults to "unknown", the same value that LoginState.clearLoginStatus writes back.
		return preferences.getString(resources.getString(R.string.key_user_gender), "unknown");
	}
	public void setUserGender(String gender){
		preferencesEditor.putString(resources.getString(R.string.key_user_gender), gender);
		preferencesEditor.commit();
	}
	/**
	 * 已经登录状态：头像
	 */
	public String getUserIcon(){
		return preferences.getString(resources.getString(R.string.key_user_icon), "");
	}
	public void setUserIcon(String icon){
		preferencesEditor.putString(resources.getString(R.string.key_user_icon), icon);
		preferencesEditor.commit();
	}
	/**
	 * 已经登录状态：userID
	 */
	public String getUserID(){
		return preferences.getString(resources.getString(R.string.key_user_id), "");
	}
	public void setUserID(String userID){
		preferencesEditor.putString(resources.getString(R.string.key_user_id), userID);
		preferencesEditor.commit();
	}
	/**
	 * 已经登录状态：昵称
	 */
	public String getNickName(){
		return preferences.getString(resources.getString(R.string.key_user_nickname), "");
	}
	public void setNickName(String nickname){
		preferencesEditor.putString(resources.getString(R.string.key_user_nickname), nickname);
		preferencesEditor.commit();
	}

	/**
	 * 加速开始时间记录
	 */
	public void setSpeedStartTime(long startTime){
		preferencesEditor.putLong(resources.getString(R.string.key_speed_start_time), startTime);
		preferencesEditor.commit();
	}
	public long getSpeedStartTime(){
		// Reads 0 when no start time has been recorded.
		return preferences.getLong(resources.getString(R.string.key_speed_start_time), 0);
	}

	/**
	 * 是否应该连接线路：NCN(默认):不用手动选择线路
	 * 其他：HK,TWN,SGP...
	 */


	public void setUserLocation(String userLocation) {
		// Memory only; the value is lost on restart unless it is also saved through
		// setSavedUserLocation.
		this.userLocation = userLocation;
	}

	public String getUserLocation() {
		return userLocation;
	}

	/**
	 * 是否使用第三方直接登录，没有账号为false，否则为true
	 */
	public boolean isLoginThird(){
		return  preferences.getBoolean(resources.getString(R.string.key_user_login_third), false);
	}
	public void setLoginThird(boolean isThird){
		preferencesEditor.putBoolean(resources.getString(R.string.key_user_login_third), isThird);
		preferencesEditor.commit();
	}
	/**
	 * 需要网络控制的Apps
	 */
	public String getNetControlApps(){
		return preferences.getString(resources.getString(R.string.key_net_control_apps), "");
	}
	public void setNetcontrolApps(String apps){
		preferencesEditor.putString(resources.getString(R.string.key_net_control_apps), apps);
		preferencesEditor.commit();
	}

	/**
	 * 一开始用户没有点过，菜单，把这个值设为FALSE
	 */
	public int getMainUIRedDotVisible(){
		// Returns an int flag rather than a boolean: 1 until the menu has been clicked, then 0.
		if(hasClickedMainUIMenu()){
			return 0;
		}else {
			return 1;
		}
	}

	public boolean hasClickedMainUIMenu(){
		return preferences.getBoolean(resources.getString(R.string.key_has_click_main_ui_menu), false);
	}

	public void setHasClickedMainUIMenu(boolean isClicked){
		preferencesEditor.putBoolean(resources.getString(R.string.key_has_click_main_ui_menu), isClicked);
		preferencesEditor.commit();
	}

	public boolean isNeedSetTimeBase() {
		return needSetTimeBase;
	}

	public void setNeedSetTimeBase(boolean needSetTimeBase) {
		this.needSetTimeBase = needSetTimeBase;
	}


	/**
	 * Clears the map first, so a null list leaves it empty. Null beans are skipped. With duplicate
	 * package names the later bean's id wins.
	 */
	public void setRewardAppMap(ArrayList<RewardDownloadBean> beans){
		rewardAppMap.clear();
		if(beans!=null){
			for(RewardDownloadBean bean:beans){
				if(bean!=null)
					rewardAppMap.put(bean.getAppPackageName(), bean.getAppId());
			}
		}
	}

	public HashMap<String,String> getRewardAppMap(){
		// Returns the field itself, so changes made by the caller change the map held here.
		return rewardAppMap;
	}

	public boolean hasClickedReward(){
		return preferences.getBoolean(resources.getString(R.string.key_has_click_reward), false);
	}

	public void setHasClickedReward(boolean isClicked){
		preferencesEditor.putBoolean(resources.getString(R.string.key_has_click_reward), isClicked);
		preferencesEditor.commit();
	}

	public void setConfigVersion(int version){
		// CONFIG_VERSION is declared below but is an instance initializer, so it is set before any
		// method can run.
		preferencesEditor.putInt(CONFIG_VERSION, version);
		preferencesEditor.commit();

	}

	public int getConfigVersion(){
		// Reads 0 when no version has been stored.
		return preferences.getInt(CONFIG_VERSION , 0);
	}

	private String CONFIG_VERSION = "key_config_version";

	/**
	 * Same 1/0 pattern as getMainUIRedDotVisible, driven by hasClickedReward.
	 */
	public int getRewardRedDotVisible(){
		if(hasClickedReward()){
			return 0;
		}else {
			return 1;
		}
	}


	public boolean isBenefitDuring() {
		// Returns the boolean set by setBenefit, not the benefitDuring string.
		return benefit;
	}

	public void setBenefit(boolean benefit) {
		this.benefit = benefit;
	}

	public void setBenefitDuring(String benefitDuring) {
		this.benefitDuring = benefitDuring;
	}

	public String getBenefitDuring() {
		return benefitDuring;
	}

	public boolean hasShowActivityDialog(){
		return preferences.getBoolean(resources.getString(R.string.key_has_show_activity_dialog), false);
	}

	public void setShowActivityDialog(boolean isClicked){
		preferencesEditor.putBoolean(resources.getString(R.string.key_has_show_activity_dialog), isClicked);
		preferencesEditor.commit();
	}

	public void setSelectedLineCountry(String country){
		preferencesEditor.putString(SELECTED_LINE_COUNTRY, country);
		preferencesEditor.commit();
	}

	public String getSelectedLineCountry(){
		return preferences.getString(SELECTED_LINE_COUNTRY, "");
	}

	public void setDnsConfig(String config){
		preferencesEditor.putString(DNS_CONFIG, config);
		preferencesEditor.commit();
	}

	public String getDnsConfig(){
		return preferences.getString(DNS_CONFIG, "");
	}

	public void setSavedUserLocation(String userLocation) {
		preferencesEditor.putString("key_user_loc", userLocation);
		preferencesEditor.commit();
	}

	public String getSavedUserLocation() {
		return preferences.getString("key_user_loc", "");
	}

	public void setServerConfig(String serverConfig){
		preferencesEditor.putString(SERVER_CONFIG, serverConfig);
		preferencesEditor.commit();
	}

	public String getServerConfig(){
		return preferences.getString(SERVER_CONFIG, "");
	}

	/**
	 * Parses the stored DNS config JSON and reads its "version" field. optInt yields 0 when the
	 * field is missing. Returns -1 when nothing is stored or the JSON does not parse; for example
	 * {"version":7} gives 7.
	 */
	public int getLocalDnsConfigVersion(){
		String dnsConfig = preferences.getString(DNS_CONFIG, "");
		if(!TextUtils.isEmpty(dnsConfig)){
			try {
				JSONObject jObj = new JSONObject(dnsConfig);
				int version = jObj.optInt("version");
				return version;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public void setRoadSet(String roadSet){
		preferencesEditor.putString(ROAD_SET, roadSet);
		preferencesEditor.commit();
	}

	public String getRoadSet(){
		return preferences.getString(ROAD_SET , "");
	}

	public void setCloseDnsRoute(boolean isClose){
		preferencesEditor.putBoolean(CLOSE_DNS_ROUTE, isClose);
		preferencesEditor.commit();
	}

    public String getClientIpList(){
       return preferences.getString(CLIENT_IP_LIST, "");
    }
    public void setClientIpList(String ips){
        preferencesEditor.putString(CLIENT_IP_LIST, ips);
        preferencesEditor.commit();
    }


	public String getVipClientIpList(){
		return preferences.getString(VIP_CLIENT_IP_LIST, "");
	}
	public void setVipClientIpList(String ips){
		preferencesEditor.putString(VIP_CLIENT_IP_LIST, ips);
		preferencesEditor.commit();
	}

	/**
	 * The ad-block switch that AdBlockActivity writes (RemoteVpnSettings); true when never set.
	 */
	public boolean getKeyForAD(){
		return RemoteVpnSettings.isAdOpen();
	}
	
	public void setKeyForAD(boolean isOK){
		RemoteVpnSettings.setAdOpen(isOK);
	}
	
	public void setDNSConfigVersion(int version){
		Logger2.logI("updateconfig checkc version===="+version);
		preferencesEditor.putInt(DNS_CONFIG_VERSION, version);
		preferencesEditor.commit();
	}
	
	public int getDNSConfigVersion(){
		// Independent of getLocalDnsConfigVersion: this is a separately stored int with its own
		// default from ApiConstants.
		return preferences.getInt(DNS_CONFIG_VERSION, ApiConstants.DEFAULT_DNS_CONFIG_VERSION);
	}



	/**
	 *如果此列表中  的值 用户点击按钮跳转到网盒才增加次数
	 */
	public void setNotifyList(List<String> notifyList) {
		// The list is kept as one JSON string under a resource key and read back with
		// JsonUtils.parseArray in getNotifyList.
		String json = JsonUtils.toJson(notifyList);
		preferencesEditor.putString(resources.getString(R.string.key_user_is_button_notify_list), json);
		preferencesEditor.commit();
	}

	public List<String> getNotifyList() {

		String json = preferences.getString(resources.getString(R.string.key_user_is_button_notify_list), "");
		// A missing or empty value gives a new empty ArrayList, so callers can add to the result.
		if (json == null || json.length() == 0) {
			return new ArrayList<String>();
		}
		List<String> userList = JsonUtils.parseArray(json, String.class);
		return userList;
	}
   /**
	 *如果此列表中  的值代表 这个用户用户点击了这条消息
	 */
	public void setNotifyOpenList(List<String> notifyList) {
		String json = JsonUtils.toJson(notifyList);
		preferencesEditor.putString(resources.getString(R.string.key_user_is_open_notify_list), json);
		preferencesEditor.commit();
	}
	/**
	 * 添加某个信息为 用户点击了这条信息
	 * @param noticeId
	 */
	public void setNotifyOpenList(String noticeId) {
		// Read-modify-write of the stored list. The id is appended even if already present, so
		// duplicates can build up.
		List<String> notifyList =getNotifyOpenList();
		notifyList.add(noticeId);
		setNotifyOpenList(notifyList);
		//同时将当前时间设置 上次点击时间
		setNotifyOpen(1);
		setNotifyT(System.currentTimeMillis());
	}
    /**
	 * 获取用户点击的消息
	 */
	public List<String> getNotifyOpenList() {

		String json = preferences.getString(resources.getString(R.string.key_user_is_open_notify_list), "");
		if (json == null || json.length() == 0) {
			return new ArrayList<String>();
		}
		List<String> userList = JsonUtils.parseArray(json, String.class);
		return userList;
	}

	/**
	 * 此列表中的  消息可以进行展示
	 */
	public void setReceiveOpenList(List<String> openList) {
		String json = JsonUtils.toJson(openList);
		preferencesEditor.putString(resources.getString(R.string.key_user_is_receive_notify_list), json);
		preferencesEditor.commit();
	}

	/**
	 * 设置点击消息次数
	 */
	public void setNotifyOpen(int count) {
		preferencesEditor.putInt(resources.getString(R.string.key_user_is_open_notify), count);
		preferencesEditor.commit();
	}

	/**
	 * 上次点击时间
	 */
	public void setNotifyT(long time) {
		preferencesEditor.putLong(resources.getString(R.string.key_user_is_open_notify_time), time);
		preferencesEditor.commit();
	}

	/**
	 *
	 * 关闭的通知
	 * @param noticeId
	 */
	public void setNotifyClose(long noticeId) {

		// Keeps a single id, replacing any earlier closed notice; 0 is read when none was stored.
		preferencesEditor.putLong(resources.getString(R.string.key_user_is_close_notify), noticeId);
		preferencesEditor.commit();
	}
	/**
	 *
	 * 关闭的通知
	 */
	public long getNotifyClose() {

		return preferences.getLong(resources.getString(R.string.key_user_is_close_notify), 0);
	}
	/**
	 * 获取列表
	 */
	public List<String> getReceiveList() {

		String json = preferences.getString(resources.getString(R.string.key_user_is_receive_notify_list), "");
		if (json == null || json.length() == 0) {
			return new ArrayList<String>();
		}
		List<String> userList = JsonUtils.parseArray(json, String.class);
		return userList;
	}


    /**
	 * ui打开状态 0：未打开  1：已打开
	 */
	public int getUIopen(){
		return preferences.getInt(resources.getString(R.string.key_user_ui_open), 0);
	}
	public void setUIopen(int uiopen){
		preferencesEditor.putInt(resources.getString(R.string.key_user_ui_open), uiopen);
		preferencesEditor.commit();
	}

    /**
	 * 服务状态  0：关闭状态  1：开启
	 */
	public int getServiceOpen(){
		return preferences.getInt(resources.getString(R.string.key_user_service_open), 0);
	}
	public void setServiceOpen(int isServiceOpen){
		preferencesEditor.putInt(resources.getString(R.string.key_user_service_open), isServiceOpen);
		preferencesEditor.commit();
	}
	/**
	 * 是否开启高速下载
	 */
	public boolean isHighSpeedDownload() {
		// Defaults to true when never set.
		return preferences.getBoolean("key_is_high_speed_download", true);
	}
	/**
	 * 是否开启高速下载
	 */
	public void setHighSpeedDownload(boolean isDownload) {
		preferencesEditor.putBoolean("key_is_high_speed_download", isDownload);
		preferencesEditor.commit();
	}
	/**
	 * 是否打开推送
	 */
	public boolean isNotificiation() {
		boolean defaultIsPush=true;
		return preferences.getBoolean("key_is_notification", defaultIsPush);
	}
	/**
	 * 是否打开推送
	 */
	public void setNotificiation(boolean isNotify) {
		preferencesEditor.putBoolean("key_is_notification", isNotify);
		preferencesEditor.commit();
	}

	/**
	 *推送方式
	 */
	public int getNotificationType() {
		// Defaults to 3 when no type has been stored.
		return preferences.getInt("key_notification_type1", 3);
	}
	/**
	 *推送方式
	 */
	public void setNotificationType(int type) {
		preferencesEditor.putInt("key_notification_type1", type);
		preferencesEditor.commit();
	}

	/**
	 * 域名
	 */
	public String getRoutDomain() {
		return preferences.getString("key_for_rout_domain",  "routing.example");
	}
	public void setRoutDomain(String url) {
		preferencesEditor.putString("key_for_rout_domain", url);
		preferencesEditor.commit();
	}
	
	/**
	 * 是否选择区域
	 */
	public boolean getHaveLocation() {
		return preferences.getBoolean("key_for_have_location", false);
	}
	
	public void setHaveLocation(boolean haveLocation) {
		preferencesEditor.putBoolean("key_for_have_location", haveLocation);
		preferencesEditor.commit();
	}
	/**
	 * 用户所在区域(注册后才有)
	 */
	public String getRegion(){
		// Lower-cases whatever is stored, for example "HK" becomes "hk", with "cn" when never set.
		// String.toLowerCase uses the default locale.
		return preferences.getString("key_for_region","cn").toLowerCase();
	}
	
	public void setRegion(String region){
		preferencesEditor.putString("key_for_region", region);
		preferencesEditor.commit();
	}

	public boolean getRegionSelect(){
		return preferences.getBoolean("key_for_region_select",false);
	}

	public void setRegionSelect(boolean  isSelect){
		preferencesEditor.putBoolean("key_for_region_select",isSelect);
		preferencesEditor.commit();
	}

	/**
	 * 国家配置
	 */
	public boolean isPay(){
		// Defaults to true when never set.
		return preferences.getBoolean(IS_PAY, true);
	}
	
	public void setIsPay(boolean isRussia){
		preferencesEditor.putBoolean(IS_PAY, isRussia);
		preferencesEditor.commit();
	}

	public void setShareSize(long size) {
		// The key gets the current user name as a suffix, so each account keeps its own size. With
		// no user logged in, the name is "" and the bare prefix is used.
		preferencesEditor.putLong(SHARE_SIZE+LoginState.getInstance().getUserName(), size);
		preferencesEditor.commit();
	}
	public long getShareSize() {
		return preferences.getLong(SHARE_SIZE+LoginState.getInstance().getUserName(), 0);
	}

	public void setHostIp(String ip) {
		preferencesEditor.putString("key_for_host_ip_url", ip);
		preferencesEditor.commit();
	}
	public String getHostIp() {
		// Falls back to ApiConstants.DEFAULT_HOST when no host has been saved.
		return preferences.getString("key_for_host_ip_url", ApiConstants.DEFAULT_HOST);
	}

	public void setHostIps(String ips) {
		preferencesEditor.putString("key_for_host_urls", ips);
		preferencesEditor.commit();
	}

	public String getWebUrl() {
		return preferences.getString("key_for_web_url", ApiConstants.DEFAULT_WEB_URL);
	}

	public void setWebUrl(String url) {
		preferencesEditor.putString("key_for_web_url", url);
		preferencesEditor.commit();
	}

	/**
	 * Splits the stored host string with String.split, which treats HOST_SEPARATOR as a regex. An
	 * empty value gives a one-item list holding DEFAULT_HOST. A LinkedList copy is returned, so
	 * callers can add or remove hosts.
	 */
	public LinkedList<String> getHostIps() {
		Logger2.logI("getHostName get "+preferences.getString("key_for_host_urls", ApiConstants.DEFAULT_HOST_LIST));
		String ips ="";
		ips = preferences.getString("key_for_host_urls", ApiConstants.DEFAULT_HOST_LIST);
		if(TextUtils.isEmpty(ips)) {
			LinkedList<String> list = new LinkedList<String>();
			list.add(ApiConstants.DEFAULT_HOST);
			return list;
		}
		String[] ipArr = ips.split(ApiConstants.HOST_SEPARATOR);
		LinkedList<String> list = new LinkedList<String>(Arrays.asList(ipArr));
		return list;
	}
	/**
	 * Returns the same stored string as getHostIps, without splitting it.
	 */
	public String getHostIpString() {
		Logger2.logI("getHostName get "+preferences.getString("key_for_host_urls", ApiConstants.DEFAULT_HOST_LIST));
		return preferences.getString("key_for_host_urls", ApiConstants.DEFAULT_HOST_LIST);

	}
	private String wifiDns1WhenStartVpn;
	private String wifiDns2WhenStartVpn;

	/**
	 * These in-memory fields are declared late; they are still initialised before the constructor
	 * body, like all field initialisers.
	 */
	private boolean wifiWhenStartVpn;

	private Context appContext;

	/**
	 * Starts true on each process start and is changed only through setIsNeepUploadStatics.
	 */
	private boolean needUploadStatics = true;

	public boolean isWifiWhenStartVpn(){//是从wifi打开的？
		return wifiWhenStartVpn;
	}

	public void setIsWifiWhenStartVpn(boolean isFromWifi){
		wifiWhenStartVpn = isFromWifi;
	}

	public boolean isNeepUploadStatics() {
		return needUploadStatics;
	}

	public void setIsNeepUploadStatics(boolean isNeed) {
		needUploadStatics = isNeed;
	}

	/**
	 * Held in memory only, starting at 40 on each process start.
	 */
	private int speedUp = 40;

	public int getSpeedUp() {
		return speedUp;
	}

	public void setSpeedUp(int speedUp) {
		this.speedUp = speedUp;
	}

	public String getNoticeId() {
		return preferences.getString("key_for_notice", "");
	}

	public void setNoticeId(String id) {
		preferencesEditor.putString("key_for_notice", id);
		preferencesEditor.commit();
	}

	public boolean getHasHost() {
		return preferences.getBoolean("key_for_hashost", false);
	}

	public void setHasHost(boolean b) {
		preferencesEditor.putBoolean("key_for_hashost", b);
		preferencesEditor.commit();
	}

	public boolean getHasConfig() {
		return preferences.getBoolean("key_for_has_config", false);
	}

	public void setHasConfig(boolean b) {
		preferencesEditor.putBoolean("key_for_has_config", b);
		preferencesEditor.commit();
	}
	/**
	 * Literal key names for the default store, used by the accessors above.
	 */
	private String CLIENT_IP_LIST = "key_client_ip_list";
	private String VIP_CLIENT_IP_LIST = "key_vip_client_ip_list";
	private String DNS_CONFIG =  "key_config_dns";
	private String SERVER_CONFIG =  "key_server_config";
	private String SELECTED_LINE_COUNTRY =  "key_selected_line_country";
	private String ROAD_SET =  "key_road_set_new";
	private String CLOSE_DNS_ROUTE =  "key_close_dns_route";

    public void setProxyPort(String port){
		preferencesEditor.putString("proxy_port", port);
		preferencesEditor.commit();
	}

	public String getProxyPort(){
		// Stored and returned as a string, defaulting to "443".
		return preferences.getString("proxy_port", "443");
	}

	/**
	 * 是否收费
	 */
	private String IS_PAY =  "key_for_is_pay";
	/**
	 * Key prefix; setShareSize and getShareSize append the current user name to it.
	 */
	private String SHARE_SIZE =  "key_for_share_size";
	private String DNS_CONFIG_VERSION = "key_dns_config_version";

}
