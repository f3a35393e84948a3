/*
 * Login response: return code, token, time, nickname, VIP life, unlock flag and import flag.
 */
package com.talsafen.sfly.data.bean;

public class UserLoginToCBean {
	public int time;
	public String token;
	public boolean isOldUserImport = false;
	public long vipLife = 0;
	public boolean unlocked = false;
	public String ret;
	public String nickName;

}
