/*
 * Lazily created singleton whose getters and setters pass two booleans straight through to
 * AppPrefs, so the values persist there and the instance's own fields are not consulted.
 */
package com.talsafen.sfly.manager;

public class HashConfigManager {
	private static HashConfigManager instance = null;
	private boolean hashHostFlag;
	private boolean hashConfigFlag;
	
	private HashConfigManager() {
		hashHostFlag = false;
		hashConfigFlag = false;
		
		init();
	}
	
	/**
	 * Builds the instance on first use; later calls return the same object.
	 */
	public static HashConfigManager getInstance() {
		if (instance == null) {
			instance = new HashConfigManager();
		}
		
		return instance;
	}
	
	public boolean isHashHost() {
		return AppPrefs.getInstance().getHasHost();
	}
	
	public void setHashHost(boolean hash) {
		AppPrefs.getInstance().setHasHost(hash);
	}
	
	public boolean isHashConfig() {
		return AppPrefs.getInstance().getHasConfig();
	}
	
	public void setHashConfig(boolean hash) {
		AppPrefs.getInstance().setHasConfig(hash);
	}
	
	private void init() {
		
	}
}
