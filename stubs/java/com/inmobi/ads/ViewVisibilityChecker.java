/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; checks a view outside an activity: its window must be shown.
 */
package com.inmobi.ads;

import android.view.View;

final class ViewVisibilityChecker extends VisibilityChecker {

    ViewVisibilityChecker(VisibilityListener listener, AdConfig.ViewabilityConfig config) {
        super(listener);
    }

    @Override
    boolean canShow(View view) {
        return view.getWindowVisibility() == View.VISIBLE;
    }
}
