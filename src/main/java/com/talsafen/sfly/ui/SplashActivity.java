/*
 * Runs the app's start-up screen: it makes sure the phone-state and storage permissions are
 * granted, then runs a chain of network calls and decides when to open the main screen. The chain
 * starts in requestUserStatus, which asks for host names and the user's status. The host-name
 * reply, success or failure, leads to startInit and the location request, whose reply stores
 * location, proxy and config data and then asks for region, DNS and benefit info. Every path ends
 * in the handler: message 1 is a timed poll, while messages 3 and 4 open MainActivityNEW at once,
 * guarded by the shared navigated flag.
 */
package com.talsafen.sfly.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.analysys.BootService;
import com.talsafen.sfly.callback.AuthJsonListener;
import com.talsafen.sfly.callback.ResultCallback;
import com.talsafen.sfly.callback.UserStatusListener;
import com.talsafen.sfly.data.bean.AppConfigBean;
import com.talsafen.sfly.data.bean.SelfRoadAppBean;
import com.talsafen.sfly.data.bean.UserStatusBean;
import com.talsafen.sfly.dialog.PermissionConfirmDialog;
import com.talsafen.sfly.dialog.PermissionDialog;
import com.talsafen.sfly.manager.AppPrefs;
import com.talsafen.sfly.manager.AppToJniHandler;
import com.talsafen.sfly.manager.HashConfigManager;
import com.talsafen.sfly.manager.LoginState;
import com.talsafen.sfly.manager.RemoteVpnSettings;
import com.talsafen.sfly.manager.UserApi;
import com.talsafen.sfly.manager.UserHandler;
import com.talsafen.sfly.utils.ApiConstants;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.Logger2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements ResultCallback<UserStatusBean> {
	
	/**
	 * Request code for the app-details settings screen; onActivityResult does not check it and
	 * rechecks permissions on any result.
	 */
	private static int settingsRequestCode = 10001;
	/**
	 * Set in onCreate; handler case 1 holds the splash until 6 seconds have passed since this
	 * moment.
	 */
	long startTimeMillis;
	/**
	 * Refreshed from SharedPreferences by the location callbacks; until then it is false, so a
	 * user-status reply that arrives earlier restarts the poll at once.
	 */
	boolean isFirstUse = false;
	/**
	 * Set when either user-status callback sees request code 10008; it lets the poll in handler
	 * case 1 move on to navigation.
	 */
	boolean userStatusDone = false;
	/**
	 * Counts the 2-second poll retries made while the user status is missing; once it is above 1
	 * the poll stops waiting for the status.
	 */
	int finishSelfTimes = 0;
	@Override
	protected void initViews() {
		
	}

	@Override
	protected boolean isReceiverEnabled() {
		return false;
	}

	@Override
	protected void setupFilter(IntentFilter filter) {
		
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_splash;
	}

	@Override
	public boolean isShowTitleView() {
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		// Both hash flags start false; hostNameRequest and the location callback switch them on
		// once their data has arrived.
		HashConfigManager.getInstance().setHashHost(false);
		HashConfigManager.getInstance().setHashConfig(false);
		navigated = false;
		// Default line settings are written only when no VPN is up, so a running tunnel keeps its
		// stored line choice.
		if(!CommonUtils.isVpnRealConnected()){
			setDefaultRoadSettings();
		}
		AppToJniHandler.getSDPath();
		Logger2.logV("Splash onCreate");
		startTimeMillis=System.currentTimeMillis();
	}

	PermissionConfirmDialog permissionDialog;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Stops at the first denied permission. If the system would still show a rationale, a
		// confirm dialog asks again for the same three permissions; otherwise only the settings
		// screen can grant it. The user-status chain starts only when no result is denied, and an
		// empty result array also falls through to it. requestCode is not checked.
		for (int i = 0; i < grantResults.length; i++) {
			boolean jumpStatus = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
			if(grantResults[i] != PackageManager.PERMISSION_GRANTED){
				if(jumpStatus){
					Logger2.logI("trueDialog + true1");
					if(null == permissionDialog){
						permissionDialog = new PermissionConfirmDialog(this, R.style.MyDialog);
					}
					// The listener is set again each time because the same dialog object is shared
					// with showSettingsDialog and recheckPermissions, which give it different
					// actions.
					permissionDialog.setOnCallbackListener(new PermissionConfirmDialog.CallbackListener() {
						@Override
						public void call() {
							ActivityCompat.requestPermissions(SplashActivity.this, new
									String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10001);
							permissionDialog.dismiss();
						}

						@Override
						public void cancel() {
							// Declining closes the splash, so start-up does not go on without
							// these permissions.
							finish();
						}
					});
					permissionDialog.show();
				} else{
					Logger2.logI("trueDialog + true2");
					
					showSettingsDialog();
				}
				return;
			}
		}
		requestUserStatus();
		Logger2.logD("requestCode = " + requestCode + "  permissions = " + permissions + "  grantResults = " + grantResults);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		CommonUtils.isPermission(this);
		// All three permissions must be held; if any is missing, the explanation dialog comes
		// first and onRequestPermissionsResult continues the flow.
		if( PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) || PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) || PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			PermissionDialog dialog = new PermissionDialog(this, R.style.MyDialog);
			dialog.setOnCallbackListener(new PermissionDialog.CallListener() {
				@Override
				public void call() {
					// Uses 10001, the same value as settingsRequestCode; the two arrive through
					// different callbacks, onRequestPermissionsResult and onActivityResult.
					ActivityCompat.requestPermissions(SplashActivity.this, new
							String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10001);
				}
			});
			dialog.show();
		} else{
			requestUserStatus();
		}
	}

	private void requestHostNames(){
		// The host-name reply drives the rest of start-up, while the immediate message 1 starts
		// the navigation poll alongside it.
		UserApi.getHostName(hostNameRequest);
		handler.sendEmptyMessage(1);
	}

	/**
	 * Called from both outcomes of the location request, so DNS config and benefit state are
	 * requested once that request returns.
	 */
	final void requestDnsAndBenefit(){
		UserApi.getDnsConfigs(dnsRequest);
		
		/**
		 * test whether is user has register the Benefit plan
		 */
		UserApi.isRegistBenifit(benefitRequest);
	}
	/**
	 * Returns true when the flag has never been written; nothing in this class writes it.
	 */
	final boolean readFirstUseFlag(){
		final String key = "FirstUsePrefs";
		final String firstUseKey = "isFirstUse";
		SharedPreferences pref = getSharedPreferences(key, Context.MODE_PRIVATE);
		boolean ret = pref.getBoolean(firstUseKey, true);
		return ret;
	}
	/**
	 * Runs after the host-name request, whatever its outcome.
	 */
	private void startInit(){
		Logger2.logI("initDate() start");
		Intent  it = new Intent (this, BootService.class);
    	startService(it);
		ApiConstants.initStatic();
		// The installed-app lists are built on a background thread, so nothing here waits for them
		// before opening the main screen.
		loadAppList();
		Logger2.logI("initDate() start1");
		// The location reply continues the chain in locationCallback.
		UserApi.getLocation(locationRequest);
	}
	private void requestUserStatus() {
		requestHostNames();
		Logger2.logV("send getUserStatus");
		// Logged-in users are queried with UUID and token, others by UUID alone; both replies go
		// to userStatusRequest.
		if(LoginState.getInstance().isLoginStatus()){
			new UserHandler().getUserStatus(LoginState.getInstance().getUUID(),LoginState.getInstance().getToken(),userStatusRequest);
		}else{
			new UserHandler().getUserStatusUUID(LoginState.getInstance().getUUID(),userStatusRequest);
		}
	}
	
	/**
	 * Empty base class, so anonymous callbacks can override just the method they need; their super
	 * calls do nothing.
	 */
	class NoOpJsonCallback implements ResultCallback<JSONObject> {

		@Override
		public void onSuccess(JSONObject result, int requestCode) {
			
		}

		@Override
		public void onFail(VolleyError volleyError, String errorMsg,
				int requestCode) {
			
		}
	}
	NoOpJsonCallback locationCallback = new NoOpJsonCallback(){
		@Override
		public void onSuccess(JSONObject result, int requestCode) {
			Logger2.logI("initDate() stop"+result);
			// A null result skips all storage and region steps and leaves navigation to the poll;
			// DNS and benefit are still requested below.
			if(result!=null){
				Logger2.logI("Location get:"+result.toString());
				String newLocation = result.optString("location");
				int cloudUpdateConfVersion = result.optInt("version");
				// Gives "CN" only when the first keyword is present and none of the other three
				// are; a location holding both the first and second keyword gives "NCN". An empty
				// location leaves userLocation at its last value, "NCN" by default.
				if(!TextUtils.isEmpty(newLocation)){
					if(newLocation.contains(regionKeywords[0]) && !newLocation.contains(regionKeywords[1]) && !newLocation.contains(regionKeywords[2]) && !newLocation.contains(regionKeywords[3])){
						userLocation = "CN";
					}else{
						userLocation = "NCN";
					}
					
				}
				// Compared before the new value is saved below, so the check sees the location
				// stored on the previous run.
				boolean locationChanged = !RemoteVpnSettings.getSavedUserLocation().equals(userLocation);
				AppPrefs.getInstance().setUserLocation(userLocation);
				RemoteVpnSettings.setLocation(newLocation);
				RemoteVpnSettings.setSavedUserLocation(userLocation);
				AppPrefs.getInstance().setSavedUserLocation(userLocation);
				AppPrefs.getInstance().setHaveLocation(true);
				AppPrefs.getInstance().setServerConfig(result.toString());
				String route_domain = result.optString("route_domain");
				AppPrefs.getInstance().setRoutDomain(route_domain);
				
				JSONObject pdnsd_Object = result.optJSONObject("pdnsd");
				// A reply without a pdnsd object reads as DNS config version 0: nothing to fetch.
				if(pdnsd_Object == null){
					pdnsd_Object = new JSONObject();
				}
				String pdnsd = result.optString("pdnsd");
				int pdnsd_version = pdnsd_Object.optInt("version");
				JSONArray gfw_txt_url = pdnsd_Object.optJSONArray("url_list");
				String md5 = pdnsd_Object.optString("md5");
				
				Logger2.logI("updateconfig clude config version = " + AppPrefs.getInstance().getConfigVersion() + "     = " + RemoteVpnSettings.getSavedUserLocation().equals(userLocation) + "   " + RemoteVpnSettings.getServerConfig());
				HashConfigManager.getInstance().setHashHost(true);
				HashConfigManager.getInstance().setHashConfig(true);
				// The full server config is fetched again when the cloud version is newer than the
				// stored one, the location class changed, or no config is stored. For example,
				// cloud 5 against stored 4 always fetches, while 4 against 4 fetches only on one
				// of the other two conditions.
				if(cloudUpdateConfVersion > AppPrefs.getInstance().getConfigVersion() || locationChanged || RemoteVpnSettings.getServerConfig().equals("")){
					UserApi.getConfig(configRequest);
					Logger2.logI("Config Version:call  DataManager.getConfig()");
				}
				//redsocks的端口
				// A reply without a redsocks object keeps the stored port.
				JSONObject redsocks_conf_Object = result.optJSONObject("redsocks");
				if(redsocks_conf_Object != null){
					String proxy_port = redsocks_conf_Object.optString("proxy_port");
					AppPrefs.getInstance().setProxyPort(proxy_port);
				}

				Logger2.logI("updateconfig clude config version = " + pdnsd_version + "gfw_txt_url = " + gfw_txt_url);
				// A newer DNS config is not downloaded here; its md5, URLs and version are packed
				// into upConfig and passed to MainActivityNEW as the UP_CONFIG extra.
				if(pdnsd_version > AppPrefs.getInstance().getDNSConfigVersion()){
					Logger2.logI("updateconfig clude config version = " + pdnsd_version + "gfw_txt_url = " + gfw_txt_url);
					AppConfigBean appConfigBean = new AppConfigBean();
					appConfigBean.setMd5(md5);
					if(null != gfw_txt_url && gfw_txt_url.length() > 0){
						for(int i = 0; i < gfw_txt_url.length(); i++){
							try {
								// An entry that cannot be read is skipped and the rest are still
								// added.
								appConfigBean.setUrls(gfw_txt_url.get(i).toString());
							} catch (JSONException e) {
								continue;
							}
						}
					}
					appConfigBean.setVersion(pdnsd_version);
					upConfig = appConfigBean;
				}
				// Read here so the region step and any later user-status reply see the stored
				// first-use state.
				isFirstUse = readFirstUseFlag();
				// With the VPN already up, the region step is skipped and the main screen opens at
				// once through message 3.
				if( CommonUtils.isVpnRealConnected() ){
					handler.removeMessages(1);
					Message msg = handler.obtainMessage();
					msg.what = 3;
					handler.sendMessage(msg);
				}else{
					UserApi.getRegionConfig(regionCallback);
				}
				onSplashFinished(false);
			}
			requestDnsAndBenefit();
		}

		@Override
		public	void onFail(VolleyError volleyError, String errorMsg,
				int requestCode) {
			Logger2.logI("initDate() stop error"+volleyError);
			requestDnsAndBenefit();
			isFirstUse = readFirstUseFlag();
			UserApi.getRegionConfig(regionCallback);
			onSplashFinished(false);
		}
		
	};
	
	@Override
	public void onSuccess(UserStatusBean result, int requestCode) {
		if (result != null){
			// Logged-in users get VIP and unlock data; others get only the UUID lifetime.
			if(LoginState.getInstance().isLoginStatus()){
				LoginState.getInstance().setIsVip(result.isVip);
				LoginState.getInstance().setVipLife(result.vipLife);
				LoginState.getInstance().setUnlocked(result.isUnlocked);
			}else{
				LoginState.getInstance().setUUIDLife(result.uuidLife);
			}			
		}
		// Only request code 10008 counts as the user-status reply for the poll.
		if(10008 == requestCode){
			userStatusDone = true;
			// On a returning install the poll runs now instead of after its wait; removeMessages
			// keeps just one poll pending.
			if(!isFirstUse){
				handler.removeMessages(1);
				handler.sendEmptyMessage(1);
			}
			Logger2.logV("getUserStatus done");
			Intent intent = new Intent("com.talsafen.sfly.GET_STATUS_SUCCESE_ACTION");
		    // A sticky broadcast stays available to receivers that register later.
		    SplashActivity.this.sendStickyBroadcast(intent);
		}

	}

	@Override
	public void onFail(VolleyError volleyError, String errorMsg,
			int requestCode) {
		if(TextUtils.isEmpty(errorMsg)){
			Message msg = handler.obtainMessage(2);
			handler.sendMessage(msg);
		}else if("102".equals(errorMsg)){
			Logger2.logV("ret is 102, clear login status");
			LoginState.getInstance().clearLoginStatus();
		}
		// A failed user-status reply also sets userStatusDone, so a failure does not hold the
		// splash past the 6-second minimum.
		if(10008 == requestCode){
			userStatusDone = true;
			Logger2.logV("getUserStatus done , ret="+errorMsg);
			if(!isFirstUse){
				handler.removeMessages(1);
				handler.sendEmptyMessage(1);
			}
			if("102".equals(errorMsg)){
				LoginState.getInstance().clearLoginStatus();
				Logger2.logV("ret is 102, clear login status");
			}
		}
	}
	
	/**
	 * Built during field initialisation, so it gets the login state as read when the activity
	 * object is created.
	 */
	private UserStatusListener userStatusRequest = new UserStatusListener(this, LoginState.getInstance().isLoginStatus());


	
	AuthJsonListener regionCallback = new AuthJsonListener(new NoOpJsonCallback(){
		@Override
		public void onSuccess(JSONObject result, int requestCode) {
			super.onSuccess(result, requestCode);
			String newRegion = result.optString("region");
			Logger2.logI("region" + "  "+newRegion + "  oldregion = "+LoginState.getInstance().getRegion());
			
			// The phone-status upload does not affect navigation; its callback only logs.
			UserApi.setUserPhoneStatus(phoneStatusCallback);
			// First use or a changed region stores the new region and opens the main screen
			// through message 4; otherwise message 3 is used. Both remove the pending poll first.
			if(isFirstUse || !newRegion.equals(LoginState.getInstance().getRegion())){
				LoginState.getInstance().setRegion(newRegion);
				handler.removeMessages(1);
				Message msg = handler.obtainMessage();
				msg.what = 4;
				handler.sendMessage(msg);
				return;
			}
			handler.removeMessages(1);
			Message msg = handler.obtainMessage();
			msg.what = 3;
			handler.sendMessage(msg);
		}
		
		@Override
		public void onFail(VolleyError volleyError, String errorMsg,
				int requestCode) {
			// A failure posts no message, so navigation falls back to the poll in handler case 1.
			super.onFail(volleyError, errorMsg, requestCode);
		}
		
	});
	
	AuthJsonListener phoneStatusCallback = new AuthJsonListener(new NoOpJsonCallback(){
		@Override
		public void onSuccess(JSONObject result, int requestCode) {
			super.onSuccess(result, requestCode);
			Logger2.logI("setUserStatus ture" + result);
		}
		
		@Override
		public void onFail(VolleyError volleyError, String errorMsg,
				int requestCode) {
			super.onFail(volleyError, errorMsg, requestCode);
			Logger2.logI("setUserStatus error" + volleyError);
		}
		
	});
	
	AuthJsonListener configRequest = new AuthJsonListener(new ResultCallback<JSONObject>(){
		@Override
		public	void onSuccess(JSONObject result, int requestCode) {
			if(result != null){
				Logger2.logI("Location get111:"+result.toString());
				// This stored config is what the location callback tests for emptiness, and
				// conf_version is the number it compares with the cloud version.
				RemoteVpnSettings.setServerConfig(result.toString());
				int config_version = result.optInt("conf_version");
				AppPrefs.getInstance().setConfigVersion(config_version);
				String location = result.optString("location");

				boolean isNeedUploadStatics = result .optBoolean("open_stat");
				AppPrefs.getInstance().setIsNeepUploadStatics(isNeedUploadStatics);
				
				int speedup = result.optInt("speedup");
				AppPrefs.getInstance().setSpeedUp(speedup);

			}
		}

		@Override
		public	void onFail(VolleyError volleyError, String errorMsg,
				int requestCode) {
		}
		
	});
	
	
	AuthJsonListener dnsRequest = new AuthJsonListener(new NoOpJsonCallback(){
		@Override
		public void onSuccess(JSONObject result, int requestCode) {
			if(result != null){
				Logger2.logI("commonDnsLineback"+result.toString());
				// Kept as raw JSON text for later use.
				AppPrefs.getInstance().setDnsConfig(result.toString());
			}
		}
		
		@Override
		public void onFail(VolleyError volleyError, String errorMsg,
				int requestCode) {
			Logger2.logE("commonDnsLineback"+volleyError.toString(), volleyError);
		}
	});
	
	boolean benefitRunning = false;
	NoOpJsonCallback benefitCallback = new NoOpJsonCallback(){
		@Override
		public void onSuccess(JSONObject result, int requestCode) {
			super.onSuccess(result, requestCode);
			if(result != null){
				benefitRunning = result.optBoolean("running");
				long begin = result.optLong("begin_time");
				long end = result.optLong("end_time");
				// Both ends are formatted without a year and joined with "-".
				String during = CommonUtils.getDateByMillsWithoutYear(begin )+"-"+CommonUtils.getDateByMillsWithoutYear(end);
				Logger2.logV("running during = "+during);
				AppPrefs.getInstance().setBenefitDuring(during);
				AppPrefs.getInstance().setBenefit(benefitRunning );
				// During a benefit period on a benefit channel, the guide-screen message is
				// cancelled and the poll is pushed back to 2 seconds from now.
				if(AppPrefs.getInstance().isBenefitDuring()&&CommonUtils.isBenefitChannel())
				{
					handler.removeMessages(100002);
					handler.removeMessages(1);
					handler.sendEmptyMessageDelayed(1, 2000);
				}
			}
		}

		@Override
		public void onFail(VolleyError volleyError, String errorMsg,
				int requestCode) {
			super.onFail(volleyError, errorMsg, requestCode);
		}
	};
	AuthJsonListener benefitRequest = new AuthJsonListener(benefitCallback);
	
	
	AuthJsonListener locationRequest = new AuthJsonListener(locationCallback);
	
	AuthJsonListener hostNameRequest = new AuthJsonListener(new ResultCallback<JSONObject>(){
		@Override
		public void onSuccess(JSONObject result, int requestCode) {
			Logger2.logI("getHostName111  "+result);
			String str = "";
			if(result != null){
				String webUrl = result.optString("web", "");
				if (!TextUtils.isEmpty(webUrl)) {
					AppPrefs.getInstance().setWebUrl(webUrl);
				}
				JSONArray servers = result.optJSONArray("servers");
				Logger2.logI("getHostName111  "+servers);
				// A missing or empty server list keeps the stored host IPs.
				if(null == servers || servers.length() <= 0){
				}else{
					// Joins the entries with HOST_SEPARATOR and leaves no trailing separator, so
					// three servers give a, separator, b, separator, c. An unreadable entry adds
					// nothing, but its separator is still appended.
					for(int i = 0; i < servers.length(); i++){
						try {
							str += servers.get(i);
						} catch (JSONException e) {
						}
						if(i < servers.length() - 1){
							str += ApiConstants.HOST_SEPARATOR;
						}
					}
					Logger2.logI("whileRequeststart str+ "+str);
					AppPrefs.getInstance().setHostIps(str);
				}
			}
			// Set only here; on failure the flag stays false as onCreate left it.
			HashConfigManager.getInstance().setHashHost(true);
			startInit();
		}

		@Override
		public	void onFail(VolleyError volleyError, String errorMsg,
				int requestCode) {
			Logger2.logI("getHostName  error");
			// Start-up continues even when host names could not be fetched.
			startInit();
		}
	});
	
	
	private void loadAppList() {
		// Runs off the UI thread; the lists are handed to the application object when each is
		// built.
		new Thread(){

			@Override
			public void run() {
				super.run();	
				ArrayList<SelfRoadAppBean> roadShenqingList  = new ArrayList<SelfRoadAppBean>();
				CommonUtils.getAppInfo(0, roadShenqingList);
				SFlyApplication.getInstance().setRoadAppList(roadShenqingList);
				
				ArrayList<SelfRoadAppBean>  netContolShenqingList  = new ArrayList<SelfRoadAppBean>();
				CommonUtils.getAppInfo(0, netContolShenqingList);
				SFlyApplication.getInstance().setNetControlAppList(netContolShenqingList);
			}
			
		}.start();
	
	}
	
	
	/**
	 * Message codes: 1 is the navigation poll, 2 shows an error toast for an Integer code in obj,
	 * 3 and 4 open MainActivityNEW at once, and 100002 opens the guide screen. Created on the
	 * activity's thread, so every case runs on the UI thread.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// opens the guide screen
			case 100002:
				Intent intent = new Intent(SplashActivity.this,GuideActivity.class);
				startActivity(intent);
				SplashActivity.this.finish();
				break;
			case 1:
				if(navigated) {
					return;
				}
				// With no status reply, the first run at about 0 s sets the count to 1 and the run
				// at 2 s sets it to 2. At 4 s the check passes, and the poll then repeats every
				// 200 ms until 6 seconds after onCreate before it opens the main screen.
				if(userStatusDone || finishSelfTimes > 1){	//连续两次收不到getuserstatus，直接进main activity
					// Even after the status has arrived, the splash stays at least 6 seconds from
					// onCreate.
					if(System.currentTimeMillis()-startTimeMillis<6*1000){
						handler.sendEmptyMessageDelayed(1, 200);
						Logger2.logV("getUserStatus = " + userStatusDone + ", mFinishSelfTimes=" + finishSelfTimes);
					}else{
						navigated = true;
						isFirstUse = readFirstUseFlag();
						intent = new Intent(SplashActivity.this, MainActivityNEW.class);
						Logger2.logV("start MainActivityNEW");
						if(upConfig != null){
							intent.putExtra("UP_CONFIG", upConfig);
						}
						SplashActivity.this.startActivity(intent);
						SplashActivity.this.finish();
					}
				}else{
					handler.sendEmptyMessageDelayed(1, 2 * 1000);
					finishSelfTimes += 1;
				}
				break;
			case 2:
				 if(msg.obj == null){
					return;
				}
				// obj must hold an Integer error code for ApiConstants.getErrorMsg.
				int ret = (Integer) msg.obj;
				Toast.makeText(SplashActivity.this, ApiConstants.getErrorMsg(ret), Toast.LENGTH_LONG).show();
				break;
			case 3:
				if(navigated){
					return;
				}
				Logger2.logV("start MainActivityNEW1");
				navigated = true;
				// Removes the pending poll so it does not run again after this navigation.
				handler.removeMessages(1);
				intent = new Intent(SplashActivity.this, MainActivityNEW.class);
				if(upConfig != null){
					intent.putExtra("UP_CONFIG", upConfig);
				}
				SplashActivity.this.startActivity(intent);
				onSplashFinished(false);
				SplashActivity.this.finish();
				break;
			// Like case 3, this path checks navigated, so MainActivityNEW starts only once.
			case 4:
				if(navigated){
					return;
				}
				navigated = true;
				Intent intent2 = new Intent(SplashActivity.this, MainActivityNEW.class);
				if(upConfig != null){
					intent2.putExtra("UP_CONFIG", upConfig);
				}
				SplashActivity.this.startActivity(intent2);
				onSplashFinished(false);
				SplashActivity.this.finish();
				break;
			}
		}
		
	};
	
	/**
	 * R.array.road_arr must have at least two entries; the second one becomes the default road
	 * set.
	 */
	private void setDefaultRoadSettings() {
		AppPrefs.getInstance().setSelectedLineCountry("US");
		Context ctx = SFlyApplication.getInstance().getAppContext();
		String[] roadArray = ctx.getResources().getStringArray(R.array.road_arr);
		AppPrefs.getInstance().setRoadSet(roadArray[1]);
	}

	private boolean navigated;
	AppConfigBean upConfig;
	String userLocation = "NCN";
	String[] regionKeywords = {"中国","香港","台湾","澳门"};
	private void onSplashFinished(boolean isSuc) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void showSettingsDialog() {
		Logger2.logI("trueDialog + true");
		// Reuses the shared dialog and points its confirm action at the system settings screen;
		// the isShowing check stops it from being shown twice.
		if(null == permissionDialog){
			permissionDialog = new PermissionConfirmDialog(this, R.style.MyDialog);
		}
		permissionDialog.setOnCallbackListener(new PermissionConfirmDialog.CallbackListener() {
			@Override
			public void call() {
				jumpSettingsPermissions();
			}

			@Override
			public void cancel() {
				finish();
			}
		});
		if(!permissionDialog.isShowing()){
			permissionDialog.show();
		}
	}

	public void jumpSettingsPermissions() {
		Logger2.logI("trueDialog + true3");
		// Opens this app's details page in system settings; the user's return comes back through
		// onActivityResult.
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", getPackageName(), null);
		intent.setData(uri);
		startActivityForResult(intent, settingsRequestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from another activity, a back press included, triggers a recheck; requestCode
		// and resultCode are ignored.
		recheckPermissions();
	}

	private void recheckPermissions() {
		// If a permission is still missing, the settings dialog stays up so the user can try again
		// or quit. If all are granted, the dialog is closed and start-up continues as after a
		// normal grant.
		if( PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) || PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) || PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			if(null == permissionDialog){
				permissionDialog = new PermissionConfirmDialog(this, R.style.MyDialog);
			}
			permissionDialog.setOnCallbackListener(new PermissionConfirmDialog.CallbackListener() {
				@Override
				public void call() {
					jumpSettingsPermissions();
				}

				@Override
				public void cancel() {
					finish();
				}
			});
			if(!permissionDialog.isShowing()){
				permissionDialog.show();
			}
		} else{
			if(null != permissionDialog){
				permissionDialog.dismiss();
			}
			requestUserStatus();
		}
	}
}
