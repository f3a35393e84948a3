/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; an asset's extra style (the code here only passes it along).
 */
package com.inmobi.ads;

public final class CustomStyle {
}
