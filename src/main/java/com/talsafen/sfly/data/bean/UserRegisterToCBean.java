/*
 * Registration response holding a return code, a time value and a token.
 */
package com.talsafen.sfly.data.bean;

public class UserRegisterToCBean {

	public String ret;
	public int time;
	public String token;
	
}
