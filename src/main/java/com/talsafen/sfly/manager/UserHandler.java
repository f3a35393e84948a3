/*
 * Wraps native account calls (login, registration, password reset, status lookup and clearing user
 * data) and offers asynchronous versions of them. Each async method starts a new Thread, calls one
 * native method inside a try block, logs the outcome with the token masked, and passes the result
 * to the callback on that worker thread. If the native call throws an Exception, the callback
 * receives the default bean created before the call. All native methods except getDeviceUuid are
 * instance methods, so the async wrappers need a UserHandler instance.
 */
package com.talsafen.sfly.manager;

import android.text.TextUtils;

import com.talsafen.sfly.SFlyApplication;
import com.talsafen.sfly.data.bean.UserLoginToCBean;
import com.talsafen.sfly.data.bean.UserRegisterToCBean;
import com.talsafen.sfly.data.bean.UserStatusToCBean;
import com.talsafen.sfly.network.ResponseCallback;
import com.talsafen.sfly.utils.CommonUtils;
import com.talsafen.sfly.utils.Logger2;

public class UserHandler {
	public UserHandler(){
		
	}
	
	/**
	 * Returns the absolute path of the app's internal files directory, logging it first; the
	 * directory is resolved twice from the application singleton.
	 */
	public static String getLocalPath(){
		Logger2.logD("UserHandler paths   " + SFlyApplication.getInstance().getAppContext().getFilesDir().getAbsolutePath());
		return SFlyApplication.getInstance().getAppContext().getFilesDir().getAbsolutePath();
		
	}
	
	public static native String getDeviceUuid();
	
	/**
	 * Runs on the caller's thread; clearUser wraps it in a background thread.
	 */
	public native void clearUserInfo();
	
	public native UserLoginToCBean loginByEmail(String email, String psw);

	public native UserLoginToCBean loginByPhone(String phone, String psw);
	
	public native UserStatusToCBean getLoginedUserInfo();
	
	public native UserStatusToCBean getUnloginedUserInfo();

	public native UserStatusToCBean getUserInfo();
	
	public native UserRegisterToCBean registerAccount(String phone,  
			String psw, String phoneCountry, String code,
			String channel, String uuid);	

	public native UserRegisterToCBean resetUserPassword(String phone,
			String psw, String phone_country, String code, String channel);
	

	
	public void loginEmail(String email, String psw,String uuid, final ResponseCallback<UserLoginToCBean> callback){
		new Thread(){
			public void run() {
				super.run();
				Logger2.logD("UserHandler token run  ");
				// Built in advance so the logging and callback below still have a non-null object
				// when loginByEmail throws.
				UserLoginToCBean vret = new UserLoginToCBean();
				try{
					vret = loginByEmail(email, psw);
				}catch(Exception e){
					Logger2.logD("UserHandler token e  " + e.getMessage());
				}
				Logger2.logD("UserHandler token stop  " + vret);
				Logger2.logD("UserHandler token =  " + vret.ret);
				// Logs *** when a token is present and null otherwise, so the token itself is not
				// written to the log.
				Logger2.logD("UserHandler token =  " + (vret.token != null ? "***" : null));
				Logger2.logD("UserHandler token =  " + vret.nickName);
				
				// The callback runs on this worker thread, so any UI work has to be posted to the
				// main thread by the caller.
				if(callback != null){
					callback.onResponse(vret);
				}
			}
		}.start();
	}
	
	
	/**
	 * Same flow as loginEmail, calling loginByPhone instead.
	 */
	public void loginPhone(String phone, String psw,String uuid, final ResponseCallback<UserLoginToCBean> callback){
		new Thread(){
			public void run() {
				super.run();
				Logger2.logD("UserHandler token run  ");
				UserLoginToCBean vret = new UserLoginToCBean();
				try{
					vret = loginByPhone(phone, psw);
				}catch(Exception e){
					Logger2.logD("UserHandler token e  " + e.getMessage());
				}
				Logger2.logD("UserHandler token stop  " + vret);
				Logger2.logD("UserHandler token =  " + vret.ret);
				Logger2.logD("UserHandler token =  " + (vret.token != null ? "***" : null));
				Logger2.logD("UserHandler token =  " + vret.nickName);
				
				if(callback != null){
					callback.onResponse(vret);
				}
			}
		}.start();
	}
	
	
	public void getUserStatus(String uuid, final String token,final ResponseCallback<UserStatusToCBean> callback){
		// With a null or empty token no thread starts and the callback is not called, so a caller
		// waiting on it gets no response.
		if(TextUtils.isEmpty(token)){
			return;
		}
		new Thread(){
			public void run() {
				super.run();
				Logger2.logD("UserHandler token run  ");
				UserStatusToCBean vret = new UserStatusToCBean();
				try{
					// Unlike getUserStatusUUID, the logging here sits inside the try, so a throw
					// skips it but the callback still fires with the default bean.
					vret = getLoginedUserInfo();
					Logger2.logI("UserHandler getUserStatusUUID token stop  " + vret);
					Logger2.logI("UserHandler getUserStatusUUID token =  " + vret.ret);
					Logger2.logI("UserHandler getUserStatusUUID token =  " + vret.vipLife);
					Logger2.logI("UserHandler getUserStatusUUID token =  " + vret.nickName);
				}catch(Exception e){
					Logger2.logD("UserHandler token e  " + e.getMessage());
				}
				if(callback != null){
					callback.onResponse(vret);
				}
			}
		}.start();
	}
	
	/**
	 * Needs no token, unlike getUserStatus, and calls the not-logged-in native lookup.
	 */
	public void getUserStatusUUID(String uuid, final ResponseCallback<UserStatusToCBean> callback){
		new Thread(){
			public void run() {
				super.run();
				Logger2.logI("UserHandler getUserStatusUUID token run  ");
				UserStatusToCBean vret = new UserStatusToCBean();
				try{
					vret = getUnloginedUserInfo();
				}catch(Exception e){
					Logger2.logI("UserHandler token e  " + e.getMessage());
				}
				Logger2.logI("UserHandler getUserStatusUUID token stop  " + vret);
				Logger2.logI("UserHandler getUserStatusUUID token =  " + vret.ret);
				Logger2.logI("UserHandler getUserStatusUUID token =  " + vret.uuidLife);
				Logger2.logI("UserHandler getUserStatusUUID token =  " + vret.nickName);
				
				if(callback != null){
					callback.onResponse(vret);
				}
			}
		}.start();
	}
	
	public void registPhone(final String phone, final String countryCode, final String validCode,final String pwd , String uuid,String channel, final ResponseCallback<UserRegisterToCBean> callback){
		String requestJson = "{\"phone_number\":\"" + phone + "\",\"country\":\"" + countryCode + "\",\"code\":\"" + validCode + "\",\"password\":\"" + pwd + "\",\"channel\":\"" + CommonUtils.getMetaData("UMENG_CHANNEL") + "\",\"uuid\":\"" + uuid + "\"}";
		new Thread(){
			public void run() {
				super.run();
				Logger2.logD("UserHandler getUserStatus token run  ");
				// As in the login methods, the callback gets this default bean if registration
				// throws.
				UserRegisterToCBean vret = new UserRegisterToCBean();
				try{
					// Argument order here is phone, password, country, code, channel, uuid, as the
					// native declaration takes them.
					vret = registerAccount(phone, pwd, countryCode,validCode, channel, uuid);
				}catch(Exception e){
					Logger2.logD("UserHandler token e  " + e.getMessage());
				}
				Logger2.logD("UserHandler getUserStatus token stop  " + vret);
				Logger2.logD("UserHandler getUserStatu token =  " + vret.ret);
				Logger2.logD("UserHandler getUserStatus token =  " + (vret.token != null ? "***" : null));
				if(callback != null){
					callback.onResponse(vret);
				}
			}
		}.start();
	}	
	
	public void registPasswordByPhone(final String phone, final String countryCode, final String validCode, final String pwd , String uuid, final ResponseCallback<UserRegisterToCBean> callback){
		String requestJson = "{\"phone_number\":\"" + phone + "\",\"country\":\"" + countryCode + "\",\"code\":\"" + validCode + "\",\"password\":\"" + pwd + "\",\"channel\":\"" + CommonUtils.getMetaData("UMENG_CHANNEL") + "\",\"uuid\":\"" + uuid + "\"}";
		new Thread(){
			public void run() {
				super.run();
				Logger2.logD("UserHandler getUserStatusUUID token run  ");
				UserRegisterToCBean vret = new UserRegisterToCBean();
				try{
					// The channel here comes from CommonUtils.getMetaData("UMENG_CHANNEL"),
					// whereas registPhone passes its channel argument through.
					vret = resetUserPassword(phone,pwd,countryCode,validCode, CommonUtils.getMetaData("UMENG_CHANNEL"));
				}catch(Exception e){
					Logger2.logD("UserHandler token e  " + e.getMessage());
				}
				Logger2.logD("UserHandler getUserStatusUUID token stop  " + vret);
				Logger2.logD("UserHandler getUserStatusUUID token =  " + vret.ret);
				Logger2.logD("UserHandler getUserStatusUUID token =  " + (vret.token != null ? "***" : null));
				if(callback != null){
					callback.onResponse(vret);
				}
			}
		}.start();
	} 
	
	/**
	 * Fire-and-forget with no callback, so a caller cannot tell when clearUserInfo has finished or
	 * whether it threw.
	 */
	public void clearUser(){
		new Thread(){
			public void run() {
				super.run();
				try{
					clearUserInfo();
				}catch(Exception e){
					Logger2.logD("UserHandler token e  " + e.getMessage());
				}
				Logger2.logD("UserHandler getUserStatusUUID clear stop  ");
			}
		}.start();
	}
}
