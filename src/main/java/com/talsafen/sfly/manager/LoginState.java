/*
 * Gives one view of the user's login state, built over AppPrefs. Token, names, icon, gender,
 * region and third-party-login flag are read from and written to AppPrefs. The VIP lifetimes,
 * unlock flag and timer live only in memory on this object. Login status is worked out again from
 * the stored token on every call. clearLoginStatus resets both kinds of state.
 */
package com.talsafen.sfly.manager;

import android.content.Context;
import android.text.TextUtils;

import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;

public class LoginState {
	private Context context;
	/**
	 * Lifetime for the logged-in account; getVipLife returns it only while a token is stored.
	 */
	private long vipLife;
	/**
	 * Lifetime tied to the device; getVipLife returns it instead when logged out.
	 */
	private long uuidLife;
	private boolean loggedIn;
	private boolean vip;
	private String token;
	private int timer;

	private boolean unlocked = false;

	private boolean unusedFlag = false;

	public int getTimer() {
		return timer;
	}

	public void setTimer(int timer) {
		this.timer = timer;
	}

	private LoginState(Context context) {
		this.context = context;
		init();
	}

	public static LoginState getInstance() {
		if (instance == null)
			instance = new LoginState(SFlyApplication.getInstance().getAppContext());
		return instance;
	}

	/**
	 * Recomputed on every call from the persisted token, so a token written elsewhere through
	 * AppPrefs takes effect at once.
	 */
	public boolean isLoginStatus() {
		if (TextUtils.isEmpty(AppPrefs.getInstance().getToken())) {
			loggedIn = false;
		} else {
			loggedIn = true;
		}
		return loggedIn;
	}

	public boolean isVip() {
		// With the user logged out this reduces to uuidLife > 0. For example, uuidLife 0 and
		// vipLife 300 give false until a token is stored.
		return (getUUIDLife() > 0 || getVipLife() > 0);
	}

	public void setIsVip(boolean isVip) {
		vip = isVip;
	}

	public String getToken() {
		// Always re-read from AppPrefs, so the cached field follows the persisted value.
		token = AppPrefs.getInstance().getToken();
		return token;
	}

	public void setToken(String token) {
		this.token = token;
		AppPrefs.getInstance().setToken(token);
	}

	public String getUUID() {
		return UserHandler.getDeviceUuid();
	}

	public void setVipLife(long vipLife) {
		this.vipLife = vipLife;
	}

	public long getVipLife() {
		if (!this.isLoginStatus()) {
			return uuidLife;
		} else {
			return vipLife;
		}
	}

	public void setUUIDLife(long uuidLife) {
		this.uuidLife = uuidLife;
	}

	public long getUUIDLife() {
		return uuidLife;
	}
	

	public boolean isAutoRoute() {
		return RemoteVpnSettings.isAutoRoute();
	}


	public String getUserName(){
		return AppPrefs.getInstance().getUserName();
	}

	public void setUserName(String userName){
		AppPrefs.getInstance().setUserName(userName);
	}

	public String getNickName() {
		// Falls back to the user name when no nickname is stored.
		if (TextUtils.isEmpty(AppPrefs.getInstance().getNickName())) {
			return AppPrefs.getInstance().getUserName();
		} else {
			return AppPrefs.getInstance().getNickName();
		}
	}

	public void setNickName(String nickName) {
		// Null becomes "" and surrounding whitespace is trimmed before saving.
		if(nickName == null)
			nickName = "";
		nickName = nickName.trim();
		AppPrefs.getInstance().setNickName(nickName);
	}


	public void clearLoginStatus() {
		// The token is cleared first, so isLoginStatus and getVipLife treat the user as logged out
		// from here on. uuidLife is left unchanged.
		AppPrefs.getInstance().setToken("");
		AppPrefs.getInstance().setUserIcon("");
		// Writes "unknown", the same value AppPrefs.getUserGender returns by default.
		AppPrefs.getInstance().setUserGender("unknown");
		RemoteVpnSettings.setAutoRoute(true);
		AppPrefs.getInstance().setLoginThird(false);

		setIsVip(false);
		setUnlocked(false);

		AppPrefs.getInstance().setUserName("");
		AppPrefs.getInstance().setNickName("");
		vipLife = 0;

		UserHandler userHandler = new UserHandler();
		userHandler.clearUser();
	}

	public String getUserGender() {
		String gender;
		String genderPref = AppPrefs.getInstance().getUserGender();

		Context appContext = SFlyApplication.getInstance().getAppContext();
		// "m" or "1" maps to the male label and "f" or "2" to the female label. Anything else,
		// including "unknown", shows the secret label.
		if ("m".equals(genderPref) || "1".equals(genderPref)) {
			gender = appContext.getString(R.string.sex_man);
		} else if ("f".equals(genderPref) || "2".equals(genderPref)) {
			gender = appContext.getString(R.string.sex_woman);
		} else {
			gender = appContext.getString(R.string.sex_secret);
		}
		return gender;
	}

	public void setUserGender (String gender) {

		AppPrefs.getInstance().setUserGender(gender);
	}

	public String getUserIcon() {

		return AppPrefs.getInstance().getUserIcon();
	}

	public void setUserIcon(String icon) {

		AppPrefs.getInstance().setUserIcon(icon);
	}

	public void setUserID(String userId) {
		AppPrefs.getInstance().setUserID(userId);
	}

	public String getUserID() {
		return AppPrefs.getInstance().getUserID();
	}

	public boolean isLoginThird(){

		return AppPrefs.getInstance().isLoginThird();
	}
	public void setLoginThird(boolean LoginThird){

		AppPrefs.getInstance().setLoginThird(LoginThird);
	}

	public boolean isUnlocked() {
		return unlocked;
	}

	public void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}


	private static LoginState instance;
	private void init() {

	}
	
	public String getRegion(){
		return AppPrefs.getInstance().getRegion();
	}

	public void setRegion(String region){
		AppPrefs.getInstance().setRegion(region);
	}


	/**
	 * Writes the same region key as setRegion, not the "key_for_region_select" boolean in
	 * AppPrefs.
	 */
	public void  setRegionSelect(String region){
		AppPrefs.getInstance().setRegion(region);
	}

	public String  getRegionSelect(){
		return AppPrefs.getInstance().getRegion();
	}
}
