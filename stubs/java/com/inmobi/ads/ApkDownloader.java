/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; the progress of an app download started from an ad. This stand-in downloads nothing.
 */
package com.inmobi.ads;

final class ApkDownloader {
    int downloadedBytes;
    int totalBytes;
}
