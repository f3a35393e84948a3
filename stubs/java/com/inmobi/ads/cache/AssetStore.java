/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; the store of ad files. This stand-in downloads nothing: only a media URL that
 * already names a local file ("file:" URL) is found, at that path.
 */
package com.inmobi.ads.cache;

import android.net.Uri;

public final class AssetStore {
    private static AssetStore instance;

    public static synchronized AssetStore getInstance() {
        if (instance == null) {
            instance = new AssetStore();
        }
        return instance;
    }

    public static CachedAsset getCachedAsset(String url) {
        if (url == null || !url.startsWith("file:")) {
            return null;
        }
        return new CachedAsset(Uri.parse(url).getPath());
    }
}
