/*
 * Converts between region ids and localized region labels in both directions, sending any
 * unmatched value to a catch-all "other" entry.
 */
package com.talsafen.sfly.config;

import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;

public class RegionUtil {
	private static RegionUtil instance;
	
	public static RegionUtil getInstance() {	
		if(instance == null)
			instance = new RegionUtil();
		
		return instance;
	}
	
	public String getAppPackageName(){
			return "com.chinacache.tomtoy";
	}
	
	/**
	 * regionId must be non-null, because equals is called on it. Round trip: getRegion("fr") gives
	 * the other_region label, and getRegionId of that label returns "other", not "fr".
	 */
	public static String getRegion(String regionId){
		
		if(regionId.equals("cn"))
			return SFlyApplication.getInstance().getString(R.string.china_region);
		else if(regionId.equals("middle-east"))
			return SFlyApplication.getInstance().getString(R.string.me_region);
		
		return SFlyApplication.getInstance().getString(R.string.other_region);
	}
	
	public static String getRegionId(String region){
		
		if(region.equals(SFlyApplication.getInstance().getString(R.string.china_region)))
			return "cn";
		else if(region.equals(SFlyApplication.getInstance().getString(R.string.me_region)))
			return "middle-east";
		
		return "other";
	}
}
