/*
 * Login result holding a token and an import flag that starts false.
 */
package com.talsafen.sfly.data.bean;

public class LoginBean {
	
	public String token;
	public boolean isOldUserImport; 
	
	public LoginBean(){
		isOldUserImport=false;
	}
}
