/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; checks a view of an activity, which must not be finishing.
 */
package com.inmobi.ads;

import android.app.Activity;
import android.view.View;

final class ActivityVisibilityChecker extends VisibilityChecker {
    private final Activity activity;

    ActivityVisibilityChecker(VisibilityListener listener, Activity activity) {
        super(listener);
        this.activity = activity;
    }

    @Override
    boolean canShow(View view) {
        return !activity.isFinishing();
    }
}
