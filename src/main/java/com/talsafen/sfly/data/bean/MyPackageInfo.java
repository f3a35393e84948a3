/*
 * Tracks one package: its PackageInfo, a name, an integer status, an open counter and two
 * timestamps. All of them start at zero or null.
 */
package com.talsafen.sfly.data.bean;

import android.content.pm.PackageInfo;

public class MyPackageInfo {

	private PackageInfo myPackageInfo;
	private String pageName;
	private int status = 0;
	private int openSize = 0;
	private long openTime = 0;
	private long lastTime = 0;
	
	
	public long getLastTime() {
		return lastTime;
	}

	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}

	public long getOpenTime() {
		return openTime;
	}

	public void setOpenTime(long openTime) {
		this.openTime = openTime;
	}

	/**
	 * addSize and clearSize step and reset the counter in place, while setOpenSize overwrites it
	 * with any value.
	 */
	public void addSize() {
		this.openSize++;
		
	}
	
	public void clearSize() {
		this.openSize = 0;
		
	}

	public PackageInfo getMyPackageInfo() {
		return myPackageInfo;
	}

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}
	
	
	public void setMyPackageInfo(PackageInfo myPackageInfo) {
		this.myPackageInfo = myPackageInfo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getOpenSize() {
		return openSize;
	}

	public void setOpenSize(int pid) {
		this.openSize = pid;
	}
	
	
	
	
}
