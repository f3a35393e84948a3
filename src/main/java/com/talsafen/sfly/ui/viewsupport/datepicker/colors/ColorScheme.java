package com.talsafen.sfly.ui.viewsupport.datepicker.colors;

/**
 * Calendar colors (as code)
 *
 * every color is Alpha+RGB
 */
public abstract class ColorScheme {
    abstract public int colorBG(); // background

    abstract public int colorBGCircle();

    abstract public int colorF();

    abstract public int colorG();

    abstract public int colorHoliday();

    abstract public int colorTitle(); // title text

    abstract public int colorTitleBG(); // title bar

    abstract public int colorToday();

    abstract public int colorWeekBG(); // week title bar

    abstract public int colorWeekTxt(); // week title text

    abstract public int colorWeekend(); // representing weekend
}
