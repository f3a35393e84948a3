/*
 * Describes an app with its name, icon, package name, assigned road and a network flag. Identity
 * rests on packageName alone: equals and hashCode compare only it, so two beans for the same
 * package are equal even if other fields differ. Each new instance reads its default road text
 * from the application context, so the application instance must exist first.
 */
package com.talsafen.sfly.data.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;

import java.text.Collator;
import java.util.Locale;

public class SelfRoadAppBean implements Comparable<SelfRoadAppBean> {

	public String name;

	public Drawable icon;

	public String packageName;

	public String road;

	public boolean isAllowVistitNet = false;
		

	

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((packageName == null) ? 0 : packageName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SelfRoadAppBean other = (SelfRoadAppBean) obj;
		if (packageName == null) {
			if (other.packageName != null)
				return false;
		} else if (!packageName.equals(other.packageName))
			return false;
		return true;
	}

	/**
	 * Set before the constructor body runs, so the constructor can already use it for road.
	 */
	Context context = SFlyApplication.getInstance().getAppContext();
	
	public SelfRoadAppBean() {
		this.road = context.getString(R.string.netroad_set_road);      
	}
	
	/**
	 * Entries on the automatic road, in either language, sort after all others; roads on the same
	 * side compare under China collation. A null road throws.
	 */
	@Override
	public int compareTo(SelfRoadAppBean another) {
		if (another == null) {
			return 0;
		}
		Collator collator = Collator.getInstance(Locale.CHINA);
		// Example: with this road "Automatic net road" and another "B", a is true and b false, so
		// the result is 1.
		boolean b =another.road.equals("自动链路") || another.road.equals("Automatic net road"); 
		boolean a = road.equals("自动链路") || road.equals("Automatic net road");
		return a == b ? collator.compare(road,another.road) : b ? -1 : 1;
	}
}
