/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; a video ad: its media URL, markup and the two sizes it plays in.
 */
package com.inmobi.ads;

import android.graphics.Point;

final class VideoAdContent extends AdContent {
    final String mediaUrl;
    final String markup;
    final String markupType;
    private final Point primarySize;
    private final Point secondarySize;

    VideoAdContent(long placementId, long expiresAt, AdContainer container, String mediaUrl, String markup, String markupType, Point primarySize, Point secondarySize) {
        super(placementId, expiresAt, container);
        this.mediaUrl = mediaUrl;
        this.markup = markup;
        this.markupType = markupType;
        this.primarySize = primarySize;
        this.secondarySize = secondarySize;
    }

    Point getPrimarySize() {
        return primarySize;
    }

    Point getSecondarySize() {
        return secondarySize;
    }
}
