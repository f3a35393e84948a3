/*
 * Holds one shared set of calendar titles, chosen by the default locale's language on first use.
 */
package com.talsafen.sfly.ui.viewsupport.datepicker.titles;

import java.util.Locale;

/**
 * Title resources for calendar (for internationalization)
 */
public abstract class LocaleTitles {
    private static LocaleTitles instance;

    public static LocaleTitles getInstance() {
        // Created lazily and cached, so a later change to the default locale has no effect.
        if (instance == null) {
            // Only language "zh" selects ChineseTitles; every other language gets DefaultTitles.
            if (Locale.getDefault().getLanguage().toLowerCase().equals("zh")) {
                instance = new ChineseTitles();

            } else {
                instance = new DefaultTitles();
            }
        }

        return instance;
    }

    public abstract String titleBC();

    public abstract String titleEnsure();

    public abstract String[] titleMonth();

    public abstract String[] titleWeek();
}
