/*
 * An impression tracker that keeps one NativeViewTracker per context and asks it to watch a view
 * against the config's visibility threshold and duration. An Activity gets an activity-based
 * visibility checker and a one-time registration for lifecycle callbacks; any other context gets a
 * view-based checker.
 */
package com.inmobi.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;

public class NativeRenderer extends BaseImpressionTracker {
    private static final String TAG = "NativeRenderer";

    @Override
    final void renderView(@NonNull Context context, @NonNull View view, @NonNull NativeAdContainer container, @NonNull AdConfig.ViewabilityConfig config) {
        getRenderer(context, config).track(view, container, config.visibilityThreshold, config.visibilityDuration);
    }

    @Override
    final NativeViewTracker getRenderer(Context context, AdConfig.ViewabilityConfig config) {
        // Trackers are cached by context, so later renders reuse the one built with the first
        // call's config.
        NativeViewTracker tracker = this.trackers.get(context);
        if (tracker == null) {
            if (context instanceof Activity) {
                NativeViewTracker activityTracker = new NativeViewTracker(config, new ActivityVisibilityChecker(this.visibilityListener, (Activity) context), this.trackerListener);
                // The flag limits registration to one per renderer; below API 15 no registration
                // happens.
                if (Build.VERSION.SDK_INT >= 15 && !this.lifecycleCallbacksRegistered) {
                    ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
                    this.lifecycleCallbacksRegistered = true;
                }
                tracker = activityTracker;
            } else {
                tracker = new NativeViewTracker(config, new ViewVisibilityChecker(this.visibilityListener, config), this.trackerListener);
            }
            this.trackers.put(context, tracker);
        }
        return tracker;
    }
}
