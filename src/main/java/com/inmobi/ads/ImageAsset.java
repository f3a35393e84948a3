/*
 * An image asset whose value is its source URL; the longer constructor also takes trackers.
 */
package com.inmobi.ads;

import org.json.JSONObject;

public final class ImageAsset extends NativeAsset {
    public ImageAsset(String source, String format, AssetStyle assetStyle, String srcUrl, int displayOrderNumber, JSONObject jsonObject) {
        this(source, format, assetStyle, srcUrl, new NativeTracker[0], displayOrderNumber, jsonObject);
    }

    public ImageAsset(String source, String format, AssetStyle assetStyle, String srcUrl, NativeTracker[] tracker, int navigationUrlIndex, JSONObject jsonObject) {
        super(source, format, AssetType.ASSET_TYPE_IMAGE, assetStyle, tracker);
        this.assetValue = srcUrl;
        // The display order and JSON are kept only when jsonObject is non-null; the short
        // constructor passes an empty tracker array.
        if (jsonObject != null) {
            this.displayOrder = navigationUrlIndex;
            this.assetJson = jsonObject;
        }
    }
}
