/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; one element of a native ad (container, text, image, icon, button): its name, value, style,
 * trackers, display order and source JSON.
 */
package com.inmobi.ads;

import org.json.JSONObject;

public class NativeAsset {
    enum AssetType {
        ASSET_TYPE_CONTAINER, ASSET_TYPE_CTA, ASSET_TYPE_ICON, ASSET_TYPE_IMAGE
    }

    final String assetName;
    final String assetGroup;
    final AssetType assetType;
    final AssetStyle assetStyle;
    NativeTracker[] trackers;
    String assetValue;
    int displayOrder = -1;
    JSONObject assetJson;

    NativeAsset(String assetName, String assetGroup, AssetType assetType, AssetStyle assetStyle) {
        this(assetName, assetGroup, assetType, assetStyle, new NativeTracker[0]);
    }

    NativeAsset(String assetName, String assetGroup, AssetType assetType, AssetStyle assetStyle, NativeTracker[] trackers) {
        this.assetName = assetName;
        this.assetGroup = assetGroup;
        this.assetType = assetType;
        this.assetStyle = assetStyle;
        this.trackers = trackers;
    }

    final void setTrackers(NativeTracker[] trackers) {
        this.trackers = trackers;
    }
}
