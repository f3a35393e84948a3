/*
 * Holds the layout and decoration settings for one native ad asset. Padding, margin, border radius
 * and extent are each stored as an x/y Point, next to text decoration, border style, width and
 * color, background color, fill mode and an optional custom style. The constructors fill in either
 * defaults or the given values, and the getters return them, with the two colors lowercased.
 */
package com.inmobi.ads;

import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Locale;

public class AssetStyle {
    public Point padding;
    Point margin;
    Point border;
    Point extent;
    protected String textDecoration;
    protected String borderStyle;
    protected float borderWidth;
    protected String borderColor;
    protected String backgroundColor;
    protected String fillMode;
    protected CustomStyle style;

    /**
     * Package-private default: all four Points are zero, the border width is 10, the colors and
     * styles take their defaults, the fill mode is "fill" and there is no custom style.
     */
    AssetStyle() {
        this.padding = new Point(0, 0);
        this.margin = new Point(0, 0);
        this.border = new Point(0, 0);
        this.extent = new Point(0, 0);
        this.textDecoration = "none";
        this.borderStyle = "straight";
        this.borderWidth = 10.0f;
        this.borderColor = "#ff000000";
        this.backgroundColor = "#00000000";
        this.fillMode = "fill";
        this.style = null;
    }

    public AssetStyle(int marginX, int marginY, int paddingX, int paddingY, int maxWidth, int maxHeight, int borderRadiusX, int borderRadiusY, String textDecoration, String borderStyle, @NonNull String borderColor, @NonNull String backgroundColor, @Nullable CustomStyle style) {
        // Delegates to the full constructor with the fill mode fixed to "fill".
        this(marginX, marginY, paddingX, paddingY, maxWidth, maxHeight, borderRadiusX, borderRadiusY, "fill", textDecoration, borderStyle, borderColor, backgroundColor, style);
    }

    public AssetStyle(int marginX, int marginY, int paddingX, int paddingY, int maxWidth, int maxHeight, int borderRadiusX, int borderRadiusY, String fillMode, String textDecoration, String borderStyle, @NonNull String borderColor, @NonNull String backgroundColor, @Nullable CustomStyle style) {
        this.padding = new Point(paddingX, paddingY);
        // The border Point takes the radius arguments and the extent takes the max width and
        // height.
        this.border = new Point(borderRadiusX, borderRadiusY);
        this.margin = new Point(marginX, marginY);
        this.extent = new Point(maxWidth, maxHeight);
        this.textDecoration = textDecoration;
        this.borderStyle = borderStyle;
        // The border width is 10 whatever the arguments are.
        this.borderWidth = 10.0f;
        this.fillMode = fillMode;
        // An empty color string falls back to the same default the no-argument constructor uses. A
        // null string throws from length(), which is why these parameters are @NonNull.
        this.borderColor = borderColor.length() == 0 ? "#ff000000" : borderColor;
        this.backgroundColor = backgroundColor.length() == 0 ? "#00000000" : backgroundColor;
        this.style = style;
    }

    public final String getTextDecoration() {
        return this.textDecoration;
    }

    public final String getBorderStyle() {
        return this.borderStyle;
    }

    public final float getBorderWidth() {
        return this.borderWidth;
    }

    public final String getBorderColor() {
        // Locale.US keeps the lowercasing independent of the device locale, so "#FF00AA00" always
        // comes back as "#ff00aa00".
        return this.borderColor.toLowerCase(Locale.US);
    }

    public String getBackgroundColor() {
        return this.backgroundColor.toLowerCase(Locale.US);
    }

    public final String getFillMode() {
        return this.fillMode;
    }

    public final CustomStyle getStyle() {
        return this.style;
    }
}
