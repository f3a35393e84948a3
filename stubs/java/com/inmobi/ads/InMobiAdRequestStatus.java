/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; why an ad request ended.
 */
package com.inmobi.ads;

public final class InMobiAdRequestStatus {
    final StatusCode statusCode;

    public enum StatusCode {
        NO_FILL, MISSING_REQUIRED_DEPENDENCIES, REQUEST_PENDING, AD_NO_LONGER_AVAILABLE, INTERNAL_ERROR
    }

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }
}
