/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; a placement and its request extras, as the key of a pre-loaded ad unit.
 */
package com.inmobi.ads;

import java.util.Map;

final class PlacementKey {
    final long placementId;
    final Map<String, String> extras;

    PlacementKey(long placementId, Map<String, String> extras) {
        this.placementId = placementId;
        this.extras = extras;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlacementKey && ((PlacementKey) o).placementId == placementId
                && (extras == null ? ((PlacementKey) o).extras == null : extras.equals(((PlacementKey) o).extras));
    }

    @Override
    public int hashCode() {
        return Long.hashCode(placementId) * 31 + (extras == null ? 0 : extras.hashCode());
    }
}
