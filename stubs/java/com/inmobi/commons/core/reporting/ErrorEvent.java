/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; an error to report: the exception that was caught.
 */
package com.inmobi.commons.core.reporting;

public final class ErrorEvent {
    final Exception exception;

    public ErrorEvent(Exception exception) {
        this.exception = exception;
    }
}
