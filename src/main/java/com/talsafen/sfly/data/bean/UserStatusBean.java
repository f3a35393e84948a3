/*
 * User status snapshot: VIP and unlock flags, two life values and a time.
 */
package com.talsafen.sfly.data.bean;

public class UserStatusBean {
	public boolean isVip = false;
	public long vipLife = 0;
	public boolean isUnlocked = false;
	public long uuidLife = 0;
	public int time = 0;
	
}
