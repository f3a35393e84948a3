package com.talsafen.sfly.ui.viewsupport.datepicker.core.calendar;

import com.talsafen.sfly.ui.viewsupport.datepicker.arrays.ArrayConverter;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The days that get a decorated background, as "yyyy-M-d" without zero padding
 * (CommonUtils.getDate), and the day grid of a month.
 */
public class DecorBackgroundStore {
    private static DecorBackgroundStore instance;

    /**
     * Entries must match the key built in isDecorBG, with month 1-12 and no zero padding; an entry
     * written as "03" for a month never matches.
     */
    private final Set<String> decorDates = new HashSet<String>();

    private DecorBackgroundStore() {
    }

    public static synchronized DecorBackgroundStore getInstance() {
        if (instance == null) {
            instance = new DecorBackgroundStore();
        }
        return instance;
    }

    /**
     * Replaces the decorated days.
     */
    public synchronized void setDecorBG(List<String> dates) {
        // A null list leaves no decorated days.
        decorDates.clear();
        if (dates != null) {
            decorDates.addAll(dates);
        }
    }

    public synchronized boolean isDecorBG(int year, int month, int day) {
        return decorDates.contains(year + "-" + month + "-" + day);
    }

    /**
     * Day numbers of a month (1-12) in 6 weeks of 7 days starting on Sunday; "" outside the month.
     */
    public String[][] getMonthGrid(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // clear() drops the current time of day, so only the date set next is used.
        cal.clear();
        cal.set(year, month - 1, 1);
        // Columns before day 1. For a month starting on a Wednesday, 4 - 1 = 3, so cells 0-2 stay
        // "".
        int offset = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        // 42 cells always cover the largest case: an offset of 6 plus 31 days fills 37 cells.
        String[] cells = new String[42];
        for (int i = 0; i < cells.length; i++) {
            int day = i - offset + 1;
            cells[i] = (day >= 1 && day <= days) ? String.valueOf(day) : "";
        }
        return ArrayConverter.arraysConvert(cells, 6, 7);
    }
}
