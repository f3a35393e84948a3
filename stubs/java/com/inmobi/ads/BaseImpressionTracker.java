/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; keeps a view tracker per context; a view seen long enough fires its ad's impression
 * trackers. Trackers pause and resume with their activity and stop when it ends.
 */
package com.inmobi.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.inmobi.commons.core.utilities.Logger;

import java.util.HashMap;
import java.util.Map;

abstract class BaseImpressionTracker implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ImpressionTracker";
    final Map<Context, NativeViewTracker> trackers = new HashMap<>();
    boolean lifecycleCallbacksRegistered;

    final VisibilityChecker.VisibilityListener visibilityListener = new VisibilityChecker.VisibilityListener() {
        @Override
        public void onVisibilityChecked(View view, boolean visible) {
            Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, view + (visible ? " is visible" : " is not visible"));
        }
    };

    final NativeViewTracker.TrackerListener trackerListener = new NativeViewTracker.TrackerListener() {
        @Override
        public void onViewed(View view, NativeAdContainer container) {
            NativeDataModel dataModel = container.getNativeDataModel();
            if (dataModel != null) {
                container.fireTrackers(view, dataModel.nativeAd.rootContainer);
            }
        }
    };

    abstract void renderView(Context context, View view, NativeAdContainer container, AdConfig.ViewabilityConfig config);

    abstract NativeViewTracker getRenderer(Context context, AdConfig.ViewabilityConfig config);

    void release() {
        for (NativeViewTracker tracker : trackers.values()) {
            tracker.stop();
        }
        trackers.clear();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        NativeViewTracker tracker = trackers.get(activity);
        if (tracker != null) {
            tracker.resume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        NativeViewTracker tracker = trackers.get(activity);
        if (tracker != null) {
            tracker.pause();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        NativeViewTracker tracker = trackers.remove(activity);
        if (tracker != null) {
            tracker.stop();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
