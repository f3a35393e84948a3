/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; the container of a native ad in its context. This stand-in pings no tracker URL and opens
 * nothing: firing trackers and actions is logged.
 */
package com.inmobi.ads;

import android.content.Context;
import android.view.View;

import com.inmobi.commons.core.utilities.Logger;

final class NativeAdContainer implements AdContainer {
    private static final String TAG = "NativeAdContainer";
    private final NativeDataModel dataModel;
    private Context context;
    private boolean paused;
    ApkDownloader apkDownloader;

    NativeAdContainer(Context context, NativeDataModel dataModel) {
        this.context = context;
        this.dataModel = dataModel;
    }

    @Override
    public Object getDataModel() {
        return dataModel;
    }

    NativeDataModel getNativeDataModel() {
        return dataModel;
    }

    void updateContext(Context context) {
        this.context = context;
    }

    void fireTrackers(View view, NativeAsset asset) {
        if (asset != null && !paused) {
            Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "Firing " + asset.trackers.length + " trackers of " + asset.assetName + " in " + context);
        }
    }

    void performAction(NativeAsset asset) {
        if (asset != null && !paused) {
            Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "Action of " + asset.assetName);
        }
    }

    void onResume() {
        paused = false;
    }

    void onPause() {
        paused = true;
    }
}
