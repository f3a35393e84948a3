/*
 * Stand-in for an internal type of the InMobi ad SDK (com.inmobi.monetization:inmobi-ads). The served
 * 7.2.7 jar obfuscates its internals and fails Java 17's bytecode verifier (VerifyError), so it is not
 * on the classpath; the base of an ad unit: its placement, state, listeners and content. No ad server answers
 * this stand-in, so a load ends with NO_FILL; an ad attached to it is rendered on the given looper.
 */
package com.inmobi.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.inmobi.commons.core.utilities.Logger;

import java.lang.ref.WeakReference;
import java.util.Map;

abstract class AdUnit {
    private static final String TAG = "AdUnit";
    final long placementId;
    AdState adState = AdState.STATE_CREATED;
    final SparseArray<WeakReference<AdUnitListener>> listenerRefs = new SparseArray<>();
    final AdConfig adConfig = new AdConfig();
    VideoAdData videoAdData;
    RenderCallback renderCallback;
    boolean isPreloadRequest;
    PreloadListener preloadListener;
    BaseImpressionTracker renderer;
    private Context context;
    private AdUnitListener listener;
    private Map<String, String> extras;
    private AdContent adContent;

    enum AdState {
        STATE_CREATED, STATE_LOADING, STATE_AVAILABLE, STATE_READY, STATE_FAILED, STATE_PREFETCHED
    }

    interface AdUnitListener {
        void onAdLoadSucceeded();

        void onAdLoadFailed(InMobiAdRequestStatus status);
    }

    interface PreloadListener {
        void onPreloadSuccess(AdUnit adUnit);

        void onPreloadFailure(AdUnit adUnit, InMobiAdRequestStatus status);
    }

    interface RenderCallback {
        void onRendered(int slotId);
    }

    AdUnit(Context context, long placementId, AdUnitListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    void setActivity(Activity activity) {
        this.context = activity;
    }

    void setContext(Context context) {
        this.context = context;
    }

    Context getContext() {
        return context;
    }

    void setListener(AdUnitListener listener) {
        this.listener = listener;
    }

    AdUnitListener getListener() {
        return listener;
    }

    void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void loadAd() {
        if (rejectDuplicateLoad()) {
            return;
        }
        adState = AdState.STATE_LOADING;
        Logger.log(Logger.InternalLogLevel.DEBUG, TAG, "Requesting a " + getAdTypeName() + " ad (" + getPlacementType() + ", " + getSecondaryType() + ") for placement " + placementId + ": " + getRequestParams() + " " + extras);
        // The NO_FILL failure reaches the listener before loadAd returns. A real ad request would
        // only end later, after the network replies.
        handleLoadFailure(new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_FILL), true);
    }

    void reportError(String error) {
        Logger.log(Logger.InternalLogLevel.ERROR, TAG, error + " in placement " + placementId);
    }

    boolean isAdExpired() {
        return adContent != null && adContent.isExpired();
    }

    AdContainer getAdContainer() {
        return adContent == null ? null : adContent.container;
    }

    /** With changeState the unit fails; without it only the listener hears that this request failed. */
    void handleLoadFailure(InMobiAdRequestStatus status, boolean changeState) {
        if (changeState) {
            onLoadFailed(status);
        } else if (listener != null) {
            listener.onAdLoadFailed(status);
        }
    }

    protected void handleAdChange(long placementId, boolean isAvailable) {
        Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "Ad " + (isAvailable ? "available" : "no longer available") + " for placement " + placementId);
    }

    protected void setAdContent(long placementId, AdContent adContent) {
        if (placementId == this.placementId) {
            this.adContent = adContent;
            adState = AdState.STATE_AVAILABLE;
        }
    }

    public boolean attachAd(AdContent ad) {
        if (ad.discarded || ad.isExpired() || ad.placementId != placementId) {
            return false;
        }
        setAdContent(ad.placementId, ad);
        return true;
    }

    protected void clearCallback() {
        listener = null;
        listenerRefs.clear();
        renderCallback = null;
        preloadListener = null;
    }

    void renderAd(final int slotId, final RenderCallback callback, final Runnable onRendered, Looper looper) {
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onRendered(slotId);
                }
                onRendered.run();
            }
        });
    }

    protected abstract boolean rejectDuplicateLoad();

    protected abstract AdContainer.RenderingProperties.PlacementType getPlacementType();

    protected abstract Map<String, String> getRequestParams();

    protected abstract String getAdTypeName();

    protected abstract String getSecondaryType();

    public void onPrefetched() {
        adState = AdState.STATE_PREFETCHED;
    }

    public void onLoadFailed(InMobiAdRequestStatus status) {
        adState = AdState.STATE_FAILED;
        if (listener != null) {
            listener.onAdLoadFailed(status);
        }
    }
}
