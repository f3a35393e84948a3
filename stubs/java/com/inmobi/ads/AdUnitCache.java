/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; the ad units pre-loaded for later use, by placement.
 */
package com.inmobi.ads;

import java.util.HashMap;
import java.util.Map;

final class AdUnitCache {
    static final Map<PlacementKey, AdUnit> units = new HashMap<>();
}
