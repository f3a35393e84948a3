/*
 * Serializable ad entry: title, image title and info, and a redirect URL.
 */
package com.talsafen.sfly.data.bean;

import java.io.Serializable;

public class MainAdBean implements Serializable{
	public String  title;
	public String  img_title;
	public String  img_info;
	public String  url_redirect;
	
	
}
