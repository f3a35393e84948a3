package com.talsafen.sfly.ui.viewsupport.datepicker.titles;

/**
 * English calendar titles, used for every language but Chinese; weeks start on Sunday.
 */
public class DefaultTitles extends LocaleTitles {
    @Override
    public String titleBC() {
        return "B.C.";
    }

    @Override
    public String titleEnsure() {
        return "Ensure";
    }

    @Override
    public String[] titleMonth() {
        // Twelve entries, read at index month - 1, so the order must stay January first.
        return new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    }

    @Override
    public String[] titleWeek() {
        // Index 0 is Sunday, matching column 0 of the month grid.
        return new String[]{"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
    }
}
