/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; the store of served ads: a discarded ad is not served again.
 */
package com.inmobi.ads;

final class AdStore {

    static void discard(AdContent ad) {
        ad.discarded = true;
    }
}
