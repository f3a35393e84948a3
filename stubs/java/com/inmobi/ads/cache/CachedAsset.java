/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; a downloaded ad file: cached while its local file exists.
 */
package com.inmobi.ads.cache;

import java.io.File;

public final class CachedAsset {
    public final String localPath;

    CachedAsset(String localPath) {
        this.localPath = localPath;
    }

    public boolean isCached() {
        return localPath != null && new File(localPath).exists();
    }
}
