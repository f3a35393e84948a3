/*
 * Keeps one colour scheme for all calendar views: a lazily created single instance starts with
 * CalendarColorConfig, initCalendar swaps in the caller's scheme, and views read it back through
 * getColorScheme.
 */
package com.talsafen.sfly.ui.viewsupport.datepicker.core.theme;

import com.talsafen.sfly.ui.viewsupport.datepicker.colors.CalendarColorConfig;
import com.talsafen.sfly.ui.viewsupport.datepicker.colors.ColorScheme;

/**
 * Holds the colours every calendar view draws with; set them before the view draws.
 */
public class CalendarInitializer {
    private static CalendarInitializer instance;

    private ColorScheme colorScheme = new CalendarColorConfig();

    private CalendarInitializer() {
    }

    public static synchronized CalendarInitializer getInstance() {
        if (instance == null) {
            instance = new CalendarInitializer();
        }
        return instance;
    }

    public void initCalendar(ColorScheme scheme) {
        // A null scheme is ignored, so getColorScheme never returns null.
        if (scheme != null) {
            colorScheme = scheme;
        }
    }

    public ColorScheme getColorScheme() {
        return colorScheme;
    }
}
