/*
 * Stand-in for com.util.selecterlibrary.bean.CityBean, from an unpublished city/index-bar
 * selector library. A city (or country) with its area code; IndexBar fills in the pinyin and
 * the index tag it sorts and groups by.
 */
package com.util.selecterlibrary.bean;

import java.io.Serializable;

public class CityBean implements Serializable {
	private String city;
	private String areaCode;
	private String pinyin;
	private String tag;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	/** First letter of the pinyin, A to Z, or "#" for anything else. */
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
