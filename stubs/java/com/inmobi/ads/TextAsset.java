/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; a text element of a native ad; its text is the asset value.
 */
package com.inmobi.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class TextAsset extends NativeAsset {

    TextAsset(String assetName, String assetGroup, AssetType assetType, AssetStyle assetStyle, String text) {
        super(assetName, assetGroup, assetType, assetStyle);
        this.assetValue = text;
    }

    static class TextStyle extends AssetStyle {
        int width;
        int maxLines;
        String primaryColor;
        TextDefinition[] textDefinitions;

        TextStyle(int marginX, int marginY, int paddingX, int paddingY, int maxWidth, int maxHeight, int borderRadiusX, int borderRadiusY, String textDecoration, String borderStyle, @NonNull String borderColor, @NonNull String backgroundColor, @Nullable CustomStyle style) {
            super(marginX, marginY, paddingX, paddingY, maxWidth, maxHeight, borderRadiusX, borderRadiusY, textDecoration, borderStyle, borderColor, backgroundColor, style);
        }

        /** One text style setting of the element (the code here only copies arrays of them). */
        static final class TextDefinition {
        }
    }
}
