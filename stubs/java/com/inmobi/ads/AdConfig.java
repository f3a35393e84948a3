/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; an ad unit's settings: when a view counts as seen (a share of it on screen for a time), and
 * the video settings.
 */
package com.inmobi.ads;

final class AdConfig {
    final VideoConfig videoConfig = new VideoConfig();

    static final class ViewabilityConfig {
        int visibilityThreshold = 50;
        int visibilityDuration = 1000;
    }

    static final class VideoConfig {
    }
}
