/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; one ad served for a placement, usable until it expires or is discarded.
 */
package com.inmobi.ads;

class AdContent {
    final long placementId;
    final long expiresAt;
    final AdContainer container;
    boolean discarded;

    AdContent(long placementId, long expiresAt, AdContainer container) {
        this.placementId = placementId;
        this.expiresAt = expiresAt;
        this.container = container;
    }

    boolean isExpired() {
        return System.currentTimeMillis() > expiresAt;
    }
}
