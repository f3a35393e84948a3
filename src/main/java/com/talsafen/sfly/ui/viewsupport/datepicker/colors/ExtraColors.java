/*
 * Adds two more ARGB colors to the calendar palette and keeps the rest.
 */
package com.talsafen.sfly.ui.viewsupport.datepicker.colors;

public class ExtraColors extends CalendarColorConfig {
	public int colorDeferred() {
		return 0x50B48172;
	}
	
	public int colorL(){
		return 0xEE888888;
	}

}
