/*
 * Holds one road entry: name, icon resource, id and a selection-mark flag.
 */
package com.talsafen.sfly.data.bean;

public class AppRoadBean {

	public String roadName;
	public int roadIcon;
	public String roadId;
	public boolean selectIconVisible = false;
	
}
