/*
 * Saved per-app road settings: a name, a package, separate network and Wi-Fi flags, and LastTime
 * and closeTime timestamps. Flags start false and times start at zero.
 */
package com.talsafen.sfly.data.bean;

public class SelfSaveRoadAppBean implements Comparable<SelfSaveRoadAppBean>{

	private long LastTime = 0;
	private String name;
	private String packageName;
	private boolean isAllowVistitNet = false;
	private boolean isAllowVistitWIFI = false;
	private long closeTime = 0;
	
	
	public long getCloseTime() {
		return closeTime;
	}

	public void setCloseTime(long closeTime) {
		this.closeTime = closeTime;
	}

	public long getLastTime() {
		return LastTime;
	}

	public void setLastTime(long lastTime) {
		LastTime = lastTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public boolean isAllowVistitNet() {
		return isAllowVistitNet;
	}

	public void setAllowVistitNet(boolean isAllowVistitNet) {
		this.isAllowVistitNet = isAllowVistitNet;
	}

	public boolean isAllowVistitWIFI() {
		return isAllowVistitWIFI;
	}

	public void setAllowVistitWIFI(boolean isAllowVistitWIFI) {
		this.isAllowVistitWIFI = isAllowVistitWIFI;
	}
	
	/**
	 * Reports every pair as equal, so a stable sort such as Collections.sort leaves the list's
	 * order unchanged.
	 */
	@Override
	public int compareTo(SelfSaveRoadAppBean another) {
		return 0;
	}


}
