/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; tells whether a view shows at least a given share of itself on screen, and tells its
 * listener each answer.
 */
package com.inmobi.ads;

import android.graphics.Rect;
import android.view.View;

abstract class VisibilityChecker {
    private final VisibilityListener listener;

    interface VisibilityListener {
        void onVisibilityChecked(View view, boolean visible);
    }

    VisibilityChecker(VisibilityListener listener) {
        this.listener = listener;
    }

    abstract boolean canShow(View view);

    boolean isVisible(View view, int thresholdPercent) {
        boolean visible = canShow(view) && visiblePercent(view) >= thresholdPercent;
        listener.onVisibilityChecked(view, visible);
        return visible;
    }

    private static int visiblePercent(View view) {
        Rect rect = new Rect();
        long area = (long) view.getWidth() * view.getHeight();
        if (area <= 0 || !view.isShown() || !view.getGlobalVisibleRect(rect)) {
            return 0;
        }
        return (int) (100L * rect.width() * rect.height() / area);
    }
}
