/*
 * Mutable record of one DNS and route check for a domain: resolved addresses, a returned address,
 * a time value and three connection flags (general, TCP and port 53). All three flags start false.
 */
package com.talsafen.sfly.data.bean;

import java.util.ArrayList;
import java.util.List;

public class CheckDNSrouteBean {

	private boolean isConnect = false;
	private long time;
	/**
	 * Starts as an empty list so addIp works at once; setIp replaces it, and after setIp(null) a
	 * later addIp throws NullPointerException.
	 */
	private List<String> ip=new ArrayList<String>();
	private String domain;
	private String reIp;
	private boolean isTCPConnect = false;
	private boolean is53Connect = false;
	
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public boolean isConnect() {
		return isConnect;
	}
	public String getReIp() {
		return reIp;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	
	public void setReIp(String ip) {
		this.reIp = ip;
	}
	public void setConnect(boolean isConnect) {
		this.isConnect = isConnect;
	}
	
	
	/**
	 * Returns the live list, not a copy, so changes a caller makes to it alter this bean.
	 */
	public List<String> getIp() {
		return ip;
	}
	public void setIp(List<String> ip) {
		this.ip = ip;
	}
	public void addIp(String ip) {
		this.ip.add(ip);
	}
	public boolean isTCPConnect() {
		return isTCPConnect;
	}
	public void setTCPConnect(boolean isTCPConnect) {
		this.isTCPConnect = isTCPConnect;
	}
	
	public boolean is53Connect() {
		return is53Connect;
	}
	public void setIs53Connect(boolean is53Connect) {
		this.is53Connect = is53Connect;
	}

	
}
