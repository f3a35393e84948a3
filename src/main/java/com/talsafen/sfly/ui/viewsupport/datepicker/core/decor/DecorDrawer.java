package com.talsafen.sfly.ui.viewsupport.datepicker.core.decor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the decoration of one decorated day (see DecorBackgroundStore) behind its number.
 */
public interface DecorDrawer {
    /**
     * @param rect the day's cell
     */
    void drawDecorBG(Canvas canvas, Rect rect, Paint paint);
}
