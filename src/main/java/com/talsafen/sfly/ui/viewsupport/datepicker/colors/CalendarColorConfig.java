/*
 * Fixed calendar palette: each method returns one ARGB int, with alpha in the top byte, for a part
 * of the calendar.
 */
package com.talsafen.sfly.ui.viewsupport.datepicker.colors;

/**
 * Calendar styles (as code)
 */
public class CalendarColorConfig extends ColorScheme {
	@Override
	public int colorBG() {
		return 0xFFFFFFFF;
	}

	@Override
	public int colorBGCircle() {
		// Alpha 0x44 over black gives a translucent dark fill.
		return 0x44000000;
	}

	@Override
	public int colorF() {
		return 0xEEC08AA4;
	}

	@Override
	public int colorG() {
		return 0xEE333333;
	}

	@Override
	public int colorHoliday() {
		return 0x80FED6D6;
	}

	@Override
	public int colorTitle() {
		return 0xEEFFFFFF;
	}

	@Override
	public int colorTitleBG() {
		return 0xFFF37B7A;
	}

	@Override
	public int colorToday() {
		// The title bar's RGB at partial alpha, so the highlight stays lighter than the bar.
		return 0x88F37B7A;
	}

	@Override
	public int colorWeekBG() {
		return 0xFFF37B7A;
	}

	@Override
	public int colorWeekTxt() {
		return 0xEEFFFFFF;
	}

	@Override
	public int colorWeekend() {
		return 0xEEF78082;
	}
}
