/*
 * A call-to-action asset: a text asset of the CTA type that carries click trackers. Its nested
 * style allows unlimited lines, falls back to a default primary color and keeps at most one text
 * definition.
 */
package com.inmobi.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

public final class CtaAsset extends TextAsset {
    public CtaAsset(String id, String assetContainer, AssetStyle assetStyle, String ctaText, int navigationUrlIndex, JSONObject jsonObject) {
        this(id, assetContainer, assetStyle, ctaText, new NativeTracker[0], navigationUrlIndex, jsonObject);
    }

    public CtaAsset(String id, String assetContainer, AssetStyle assetStyle, String ctaText, NativeTracker[] clickUrls, int navigationUrlIndex, JSONObject jsonObject) {
        super(id, assetContainer, AssetType.ASSET_TYPE_CTA, assetStyle, ctaText);
        // Trackers are set before the JSON check. The display order and JSON are stored only when
        // jsonObject is non-null; otherwise they keep whatever the superclass set.
        setTrackers(clickUrls);
        if (jsonObject != null) {
            this.displayOrder = navigationUrlIndex;
            this.assetJson = jsonObject;
        }
    }

    static final class CtaBuilder extends TextAsset.TextStyle {
        public CtaBuilder(int marginX, int marginY, int paddingX, int paddingY, int maxWidth, int maxHeight, int borderRadiusX, int borderRadiusY, String textDecoration, String borderStyle, @NonNull String borderColor, @NonNull String backgroundColor, int width, String primaryColor, TextAsset.TextStyle.TextDefinition[] childrenDefinitions, @Nullable CustomStyle auiStyles) {
            super(marginX, marginY, paddingX, paddingY, maxWidth, maxHeight, borderRadiusX, borderRadiusY, textDecoration, borderStyle, borderColor, backgroundColor, auiStyles);
            this.width = width;
            // Integer.MAX_VALUE lifts the line limit.
            this.maxLines = Integer.MAX_VALUE;
            this.primaryColor = primaryColor.length() == 0 ? "#ff000000" : primaryColor;
            // Copies at most one definition: given three, copySize is 1 and only the first is
            // kept; an empty array gives an empty textDefinitions.
            int copySize = Math.min(childrenDefinitions.length, 1);
            this.textDefinitions = new TextAsset.TextStyle.TextDefinition[copySize];
            System.arraycopy(childrenDefinitions, 0, this.textDefinitions, 0, copySize);
        }
    }
}
