/*
 * Public-field holder pairing an order id with an origin string.
 */
package com.talsafen.sfly.data.bean;

public class BuyVipBean {
	
	public String oderId;
	public String originStr;
	
	
	
}
