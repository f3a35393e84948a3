/*
 * Draws one month as stacked bands sized from the view's width: a title of month name and year, a
 * week bar 0.6 of a row high, and six rows of days from DecorBackgroundStore.getMonthGrid. Each
 * setter stores its value and calls invalidate, so the change shows on the next onDraw. Inside a
 * day cell the layers go in a fixed order: weekend fill, today's circle, the DecorDrawer
 * decoration, then the number on top.
 */
package com.talsafen.sfly.ui.viewsupport.datepicker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.talsafen.sfly.ui.viewsupport.datepicker.colors.ColorScheme;
import com.talsafen.sfly.ui.viewsupport.datepicker.cons.DPMode;
import com.talsafen.sfly.ui.viewsupport.datepicker.core.calendar.DecorBackgroundStore;
import com.talsafen.sfly.ui.viewsupport.datepicker.core.decor.DecorDrawer;
import com.talsafen.sfly.ui.viewsupport.datepicker.core.theme.CalendarInitializer;
import com.talsafen.sfly.ui.viewsupport.datepicker.titles.LocaleTitles;

import java.util.Calendar;

/**
 * One month: a title bar, a week bar and 6 rows of days. Colours come from CalendarInitializer and
 * are read on every draw; days listed in DecorBackgroundStore get the DecorDrawer's decoration.
 * The project has no festival or make-up working day table, so the festival and deferred flags
 * mark nothing; holidays are the weekends.
 */
public class DatePickerView extends View {
    /**
     * Height of the view in day-row units: 6 + 1 + 0.6 = 7.6, so a 700-pixel-wide view asks for
     * 700 / 7 × 7.6 = 760 pixels.
     */
    private static final float ROWS = 6 + 1 + 0.6F; // days, title, week bar

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Handed only to the DecorDrawer; this view never sets it, so whatever the drawer sets on it
     * carries over to later cells and draws.
     */
    private final Paint decorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One Rect reused for every day cell in onDraw; the DecorDrawer receives it, and its bounds
     * change with the next cell.
     */
    private final Rect cell = new Rect();
    private int year;
    private int month;
    private boolean festivalDisplay = true;
    private boolean todayDisplay = true;
    private boolean holidayDisplay = true;
    private boolean deferredDisplay = true;
    private DPMode mode = DPMode.NONE;
    private DecorDrawer decor;

    public DatePickerView(Context context) {
        super(context);
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0; stored as 1-12 to match setDate and titleMonth()[month -
        // 1].
        month = cal.get(Calendar.MONTH) + 1;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param month 1-12
     */
    public void setDate(int year, int month) {
        this.year = year;
        this.month = month;
        invalidate();
    }

    public void setFestivalDisplay(boolean display) {
        festivalDisplay = display;
        invalidate();
    }

    public void setTodayDisplay(boolean display) {
        todayDisplay = display;
        invalidate();
    }

    public void setHolidayDisplay(boolean display) {
        holidayDisplay = display;
        invalidate();
    }

    public void setDeferredDisplay(boolean display) {
        deferredDisplay = display;
        invalidate();
    }

    /**
     * The view only displays; no mode selects days here.
     */
    public void setMode(DPMode mode) {
        this.mode = mode;
    }

    public void setDPDecor(DecorDrawer decor) {
        this.decor = decor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // resolveSize keeps the 7.6-row height unless the parent's spec caps or fixes it; the
        // width is taken as given.
        setMeasuredDimension(width, resolveSize((int) (width / 7F * ROWS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ColorScheme colors = CalendarInitializer.getInstance().getColorScheme();
        LocaleTitles titles = LocaleTitles.getInstance();
        float cellW = getWidth() / 7F;
        // Row height comes from the actual height, so a height fixed by the parent stretches or
        // squeezes the rows.
        float cellH = getHeight() / ROWS;
        float weekH = cellH * 0.6F;
        canvas.drawColor(colors.colorBG());

        paint.setColor(colors.colorTitleBG());
        canvas.drawRect(0, 0, getWidth(), cellH, paint);
        paint.setColor(colors.colorTitle());
        paint.setTextSize(cellH * 0.4F);
        // titleMonth is indexed month - 1, so month must be 1-12 or this line throws.
        canvas.drawText(titles.titleMonth()[month - 1] + " " + year, getWidth() / 2F, textY(0, cellH), paint);

        paint.setColor(colors.colorWeekBG());
        canvas.drawRect(0, cellH, getWidth(), cellH + weekH, paint);
        paint.setColor(colors.colorWeekTxt());
        paint.setTextSize(weekH * 0.5F);
        String[] week = titles.titleWeek();
        for (int c = 0; c < 7; c++) {
            canvas.drawText(week[c], cellW * c + cellW / 2, textY(cellH, weekH), paint);
        }

        Calendar today = Calendar.getInstance();
        boolean thisMonth = today.get(Calendar.YEAR) == year && today.get(Calendar.MONTH) + 1 == month;
        DecorBackgroundStore store = DecorBackgroundStore.getInstance();
        String[][] days = store.getMonthGrid(year, month);
        paint.setTextSize(cellH * 0.4F);
        for (int r = 0; r < days.length; r++) {
            // Days start below the title and week bar: with cellH 100, row 2 starts at 100 + 60 +
            // 200 = 360.
            float top = cellH + weekH + cellH * r;
            for (int c = 0; c < 7; c++) {
                // Empty strings are grid cells before the 1st or after the last day.
                if (days[r][c].length() == 0) {
                    continue;
                }
                int day = Integer.parseInt(days[r][c]);
                // The grid starts on Sunday, so columns 0 and 6 are Sunday and Saturday.
                boolean weekend = c == 0 || c == 6;
                cell.set((int) (cellW * c), (int) top, (int) (cellW * (c + 1)), (int) (top + cellH));
                if (holidayDisplay && weekend) {
                    paint.setColor(colors.colorHoliday());
                    canvas.drawRect(cell, paint);
                }
                if (todayDisplay && thisMonth && day == today.get(Calendar.DAY_OF_MONTH)) {
                    paint.setColor(colors.colorToday());
                    // Radius is the smaller cell side / 2.5: a 100 × 80 cell gives 32.
                    canvas.drawCircle(cell.centerX(), cell.centerY(), Math.min(cellW, cellH) / 2.5F, paint);
                }
                if (decor != null && store.isDecorBG(year, month, day)) {
                    decor.drawDecorBG(canvas, cell, decorPaint);
                }
                paint.setColor(weekend ? colors.colorWeekend() : colors.colorG());
                canvas.drawText(days[r][c], cell.centerX(), textY(top, cellH), paint);
            }
        }
    }

    /** Baseline that centres the current text size in a band. */
    private float textY(float top, float height) {
        // ascent is negative and descent positive, so with ascent -30 and descent 8 the baseline
        // sits 11 below the band's middle, centring the glyphs.
        return top + height / 2 - (paint.descent() + paint.ascent()) / 2;
    }
}
