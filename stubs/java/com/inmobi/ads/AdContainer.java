/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; what shows an ad: it holds the ad's data model.
 */
package com.inmobi.ads;

public interface AdContainer {
    Object getDataModel();

    final class RenderingProperties {
        public enum PlacementType {
            PLACEMENT_TYPE_INLINE
        }
    }
}
