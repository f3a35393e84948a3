/*
 * An icon asset whose value is the image source URL it is given.
 */
package com.inmobi.ads;

public final class IconAsset extends NativeAsset {
    public IconAsset(String source, String format, AssetStyle assetStyle, String srcUrl) {
        super(source, format, AssetType.ASSET_TYPE_ICON, assetStyle);
        this.assetValue = srcUrl;
    }
}
