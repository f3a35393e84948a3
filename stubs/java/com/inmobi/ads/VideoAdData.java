/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; what the player needs for a video ad whose media file is on the device.
 */
package com.inmobi.ads;

import android.graphics.Point;

final class VideoAdData {
    final String localPath;
    final String markup;
    final String markupType;
    final Point primarySize;
    final Point secondarySize;
    final AdConfig.VideoConfig videoConfig;

    VideoAdData(String localPath, String markup, String markupType, Point primarySize, Point secondarySize, AdConfig.VideoConfig videoConfig) {
        this.localPath = localPath;
        this.markup = markup;
        this.markupType = markupType;
        this.primarySize = primarySize;
        this.secondarySize = secondarySize;
        this.videoConfig = videoConfig;
    }
}
