/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; something that releases its pending work when the ad is torn down.
 */
package com.inmobi.ads;

interface Destroyable {
    void destroy();
}
