/*
 * Holds one lazily created set of display metrics and scales pixel sizes by the screen width
 * relative to a 1080-pixel design width.
 */
package com.talsafen.sfly.utils;

import android.content.Context;

import com.talsafen.sfly.SFlyApplication;

public class ScreenRatio {
    /**
     * Field initialisers run before the constructor body, so SFlyApplication must already have an
     * instance when getInstance is first called.
     */
    private Context appContext = SFlyApplication.getInstance().getAppContext();
    private static final int normalWidth = 1080;
    private float ratio;
    private int screenWidthPx;
    private int screenHeightPx;
    private float density;
    private static ScreenRatio instance;

    public static ScreenRatio getInstance() {
        if (instance == null) {
            instance = new ScreenRatio();
        }
        return instance;
    }

    private ScreenRatio() {
        // These defaults are overwritten at once by initMetrics; the metrics are read only once,
        // when the single instance is created.
        screenWidthPx = 1080;
        screenHeightPx = 1920;
        density = 3f;
        initMetrics();
    }

    private void initMetrics() {
        screenWidthPx = appContext.getResources().getDisplayMetrics().widthPixels;
        screenHeightPx = appContext.getResources().getDisplayMetrics().heightPixels;
        density = appContext.getResources().getDisplayMetrics().density;
        ratio = (float) screenWidthPx * 1.0f / (float) normalWidth;
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * On a 720-pixel-wide screen, ratio is 720/1080 ≈ 0.667, so getSizeConstant(30) gives 20; the
     * cast truncates toward zero.
     */
    public int getSizeConstant(int pixel) {
        return (int) (pixel * ratio);
    }

    public int getScreenWidth() {
        return screenWidthPx;
    }

    public int getScreenHeight() {
        Logger2.logV("mScreenHeight = " + screenHeightPx);
        return screenHeightPx;
    }

    public float getDensity() {
        return density;
    }
}
