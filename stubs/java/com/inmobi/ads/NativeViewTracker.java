/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; watches ad views: a view counts as seen once it has shown its threshold share at two checks
 * a duration apart; then its listener hears of it.
 */
package com.inmobi.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

final class NativeViewTracker {
    private final VisibilityChecker checker;
    private final TrackerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<View, Runnable> pending = new HashMap<>();
    private boolean paused;

    interface TrackerListener {
        void onViewed(View view, NativeAdContainer container);
    }

    NativeViewTracker(AdConfig.ViewabilityConfig config, VisibilityChecker checker, TrackerListener listener) {
        this.checker = checker;
        this.listener = listener;
    }

    void track(final View view, final NativeAdContainer container, final int threshold, final int duration) {
        Runnable check = new Runnable() {
            private boolean wasVisible;

            @Override
            public void run() {
                boolean visible = !paused && checker.isVisible(view, threshold);
                if (visible && wasVisible) {
                    pending.remove(view);
                    listener.onViewed(view, container);
                    return;
                }
                wasVisible = visible;
                handler.postDelayed(this, duration);
            }
        };
        Runnable old = pending.put(view, check);
        if (old != null) {
            handler.removeCallbacks(old);
        }
        handler.post(check);
    }

    void pause() {
        paused = true;
    }

    void resume() {
        paused = false;
    }

    void stop() {
        for (Runnable check : pending.values()) {
            handler.removeCallbacks(check);
        }
        pending.clear();
    }
}
