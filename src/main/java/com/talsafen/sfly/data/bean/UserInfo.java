/*
 * Process-wide static slots for a user name, icon URL and VIP state.
 */
package com.talsafen.sfly.data.bean;

public class UserInfo {
	

	public static String name;
	public static String icon_url="http://img.my.csdn.net/uploads/201309/01/1378037235_3453.jpg";
	public static String vipState; 
	
}
