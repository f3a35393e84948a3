/*
 * An ad unit for native strand placements. The factory either reuses a unit preloaded for the
 * placement key or creates a new one. loadAd first checks that the required libraries are present
 * and returns at once when a ready, unexpired ad exists. handleAdChange reacts to ads becoming
 * available or unavailable, checks that video media is cached and renders before reporting
 * success. The accessors read fields from the container's native data model and fall back to
 * defaults when it is absent, and destroyAd blocks any later loads.
 */
package com.inmobi.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.inmobi.ads.cache.AssetStore;
import com.inmobi.ads.cache.CachedAsset;
import com.inmobi.commons.core.reporting.ErrorEvent;
import com.inmobi.commons.core.reporting.ErrorReporter;
import com.inmobi.commons.core.utilities.Logger;
import com.inmobi.commons.core.utilities.device.DisplayInfo;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

final class NativeStrandAdUnit extends AdUnit {
    static final String TAG = "NativeStrandAdUnit";
    WeakReference<View> viewRef;
    private AdContent adContent;
    private boolean destroyed = false;
    boolean flag;
    /**
     * The key under which this unit's listener is stored in listenerRefs, and the slot passed to
     * renderAd; a reused unit takes the caller's slot.
     */
    private int slotId;
    boolean preloading = false;

    static final class AdUnitFactory {
        @Nullable
        static NativeStrandAdUnit getOrCreate(@NonNull Context context, PlacementKey placementKey, int slotId, AdUnit.AdUnitListener listener, int preloadMode) {
            AdUnit unit = AdUnitCache.units.get(placementKey);
            NativeStrandAdUnit adUnit;
            // A cached unit of another AdUnit type counts as absent.
            if (unit instanceof NativeStrandAdUnit) {
                adUnit = (NativeStrandAdUnit) unit;
            } else {
                adUnit = null;
            }
            if (adUnit != null && 1 == preloadMode) {
                return null;
            }
            if (adUnit == null) {
                Logger.log(Logger.InternalLogLevel.INTERNAL, NativeStrandAdUnit.TAG, "Creating new adUnit for placement-ID : " + placementKey.placementId);
                adUnit = new NativeStrandAdUnit(context, placementKey.placementId, slotId, listener);
                if (preloadMode != 0) {
                    AdUnitCache.units.put(placementKey, adUnit);
                }
            } else {
                Logger.log(Logger.InternalLogLevel.INTERNAL, NativeStrandAdUnit.TAG, "Found pre-loading adUnit for placement-ID : " + placementKey.placementId);
                // The reused unit takes the caller's slot, listener and context (an Activity when
                // there is one).
                adUnit.slotId = slotId;
                adUnit.listenerRefs.put(slotId, new WeakReference<>(listener));
                if (context instanceof Activity) {
                    adUnit.setActivity((Activity) context);
                } else {
                    adUnit.setContext(context);
                }
                // Removing the unit from the cache means the next call for this key will not find
                // it again.
                AdUnitCache.units.remove(placementKey);
            }
            // Both paths end by setting the listener and the placement's extras.
            adUnit.setListener(listener);
            adUnit.setExtras(placementKey.extras);
            return adUnit;
        }
    }

    private NativeStrandAdUnit(@NonNull Context context, long placementId, int slotId, AdUnitListener callback) {
        super(context, placementId, callback);
        this.slotId = slotId;
        // The listener is held weakly under its slot.
        this.listenerRefs.put(this.slotId, new WeakReference<>(callback));
    }

    @Override
    public final void loadAd() {
        // After destroyAd, loads return without calling any listener.
        if (this.destroyed) {
            Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "Ad unit is already destroyed! Returning ...");
            return;
        }
        AdUnitListener listener = getListener();
        try {
            // Touch the optional dependencies so a missing library is detected before loading
            RecyclerView.class.getName();
            Picasso.class.getName();
        } catch (NoClassDefFoundError e) {
            Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "Some of the dependency libraries for InMobiNativeStrand not found");
            reportError("MissingDependency");
            if (listener != null) {
                listener.onAdLoadFailed(new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.MISSING_REQUIRED_DEPENDENCIES));
            }
            return;
        }
        Logger.log(Logger.InternalLogLevel.DEBUG, TAG, "Fetching a Native Strands ad for placement id: " + this.placementId);
        // With a ready, unexpired ad no request is made: the container takes the current context
        // and success is reported straight away. With no listener the call just returns.
        if (AdUnit.AdState.STATE_READY == this.adState && !isAdExpired()) {
            if (listener != null) {
                AdContainer container = getAdContainer();
                if (container instanceof NativeAdContainer) {
                    ((NativeAdContainer) container).updateContext(getContext());
                }
                listener.onAdLoadSucceeded();
            }
            return;
        }
        super.loadAd();
    }

    @Override
    protected final boolean rejectDuplicateLoad() {
        // Only LOADING and AVAILABLE count as a load in progress; in any other state the load goes
        // ahead.
        if (AdUnit.AdState.STATE_LOADING != this.adState && AdUnit.AdState.STATE_AVAILABLE != this.adState) {
            return false;
        }
        // A rejected load reports REQUEST_PENDING through the failure path.
        handleLoadFailure(new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_PENDING), false);
        Logger.log(Logger.InternalLogLevel.ERROR, TAG, "An ad load is already in progress. Please wait for the load to complete before requesting for another ad");
        return true;
    }

    @Override
    protected final void handleAdChange(long placementId, boolean isAvailable) {
        super.handleAdChange(placementId, isAvailable);
        if (!isAvailable) {
            // Only this placement, and only while AVAILABLE or READY: the state goes back to
            // CREATED and the listener is told AD_NO_LONGER_AVAILABLE.
            if (placementId == this.placementId && (AdUnit.AdState.STATE_AVAILABLE == this.adState || AdUnit.AdState.STATE_READY == this.adState)) {
                this.adState = AdUnit.AdState.STATE_CREATED;
                if (getListener() != null) {
                    getListener().onAdLoadFailed(new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.AD_NO_LONGER_AVAILABLE));
                }
            }
        } else if (placementId == this.placementId && AdUnit.AdState.STATE_AVAILABLE == this.adState) {
            final AdUnitListener listener = getListener();
            if (listener != null) {
                boolean isAdSuccessfullyLoaded = this.adContent != null;
                // Video content counts as loaded only when the cached asset for its media URL
                // exists and is cached; in that case VideoAdData is built from the local path.
                // Otherwise INTERNAL_ERROR is reported.
                if (isAdSuccessfullyLoaded && (this.adContent instanceof VideoAdContent)) {
                    VideoAdContent videoAd = (VideoAdContent) this.adContent;
                    AssetStore.getInstance();
                    CachedAsset cachedAsset = AssetStore.getCachedAsset(videoAd.mediaUrl);
                    if (cachedAsset == null || !cachedAsset.isCached()) {
                        isAdSuccessfullyLoaded = false;
                    } else {
                        this.videoAdData = new VideoAdData(cachedAsset.localPath, videoAd.markup, videoAd.markupType, videoAd.getPrimarySize(), videoAd.getSecondarySize(), this.adConfig.videoConfig);
                    }
                }
                if (!isAdSuccessfullyLoaded) {
                    listener.onAdLoadFailed(new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.INTERNAL_ERROR));
                    return;
                }
                // Without a context nothing is rendered and no callback fires, so the state stays
                // AVAILABLE.
                if (getContext() != null) {
                    renderAd(this.slotId, this.renderCallback, new Runnable() {
                        @Override
                        public final void run() {
                            // READY is set only here, on the main looper and before the success
                            // callback, so isReady is already true inside onAdLoadSucceeded.
                            NativeStrandAdUnit.this.adState = AdUnit.AdState.STATE_READY;
                            listener.onAdLoadSucceeded();
                        }
                    }, Looper.getMainLooper());
                }
            }
        }
    }

    @Override
    protected final void setAdContent(long placementId, @NonNull AdContent adContent) {
        super.setAdContent(placementId, adContent);
        // Kept so that handleAdChange can check for video content.
        this.adContent = adContent;
    }

    @Override
    public final boolean attachAd(AdContent ad) {
        if (super.attachAd(ad)) {
            return true;
        }
        // Content the superclass rejects is discarded from AdStore.
        AdStore.discard(ad);
        return false;
    }

    public final void destroyAd() {
        // A second call returns early. The superclass clearCallback is called here, not the
        // override below, and any exception is logged and reported instead of thrown.
        try {
            if (this.destroyed) {
                return;
            }
            super.clearCallback();
            this.adState = AdUnit.AdState.STATE_CREATED;
            this.destroyed = true;
        } catch (Exception e) {
            Logger.log(Logger.InternalLogLevel.ERROR, "InMobi", "Could not destroy native ad; SDK encountered unexpected error");
            Logger.log(Logger.InternalLogLevel.INTERNAL, TAG, "SDK encountered unexpected error in destroying native ad unit; " + e.getMessage());
            ErrorReporter.getInstance().report(new ErrorEvent(e));
        }
    }

    /**
     * This getter and the ones below return null, 0 or false when there is no container or data
     * model.
     */
    final JSONObject getPayloadJson() {
        AdContainer container = getAdContainer();
        if (container != null) {
            NativeDataModel dataModel = (NativeDataModel) container.getDataModel();
            if (dataModel != null) {
                return dataModel.nativeAd.json;
            }
        }
        return null;
    }

    final int getDownloadedBytes() {
        AdContainer container = getAdContainer();
        if (container != null) {
            // The container is cast to NativeAdContainer; with no downloader the result is 0.
            ApkDownloader apkDownloader = ((NativeAdContainer) container).apkDownloader;
            if (apkDownloader != null) {
                return apkDownloader.downloadedBytes;
            }
        }
        return 0;
    }

    final int getDownloadTotal() {
        AdContainer container = getAdContainer();
        if (container != null) {
            ApkDownloader apkDownloader = ((NativeAdContainer) container).apkDownloader;
            if (apkDownloader != null) {
                return apkDownloader.totalBytes;
            }
        }
        return 0;
    }

    final String getTitle() {
        AdContainer container = getAdContainer();
        if (container != null) {
            NativeDataModel dataModel = (NativeDataModel) container.getDataModel();
            if (dataModel != null) {
                return dataModel.nativeAd.content.title;
            }
        }
        return null;
    }

    final String getDescription() {
        AdContainer container = getAdContainer();
        if (container != null) {
            NativeDataModel dataModel = (NativeDataModel) container.getDataModel();
            if (dataModel != null) {
                return dataModel.nativeAd.content.description;
            }
        }
        return null;
    }

    final String getSubtitle() {
        AdContainer container = getAdContainer();
        if (container != null) {
            NativeDataModel dataModel = (NativeDataModel) container.getDataModel();
            if (dataModel != null) {
                return dataModel.nativeAd.content.subtitle;
            }
        }
        return null;
    }

    final String getLinkUrl() {
        AdContainer container = getAdContainer();
        if (container != null) {
            NativeDataModel dataModel = (NativeDataModel) container.getDataModel();
            if (dataModel != null) {
                return dataModel.nativeAd.content.linkUrl;
            }
        }
        return null;
    }

    final String getBody() {
        AdContainer container = getAdContainer();
        if (container != null) {
            NativeDataModel dataModel = (NativeDataModel) container.getDataModel();
            if (dataModel != null) {
                return dataModel.nativeAd.content.body;
            }
        }
        return null;
    }

    final float getRatingValue() {
        AdContainer container = getAdContainer();
        if (container != null) {
            NativeDataModel dataModel = (NativeDataModel) container.getDataModel();
            if (dataModel != null) {
                return dataModel.nativeAd.content.rating;
            }
        }
        return 0.0f;
    }

    final boolean isInstallable() {
        AdContainer container = getAdContainer();
        if (container != null) {
            NativeDataModel dataModel = (NativeDataModel) container.getDataModel();
            if (dataModel != null) {
                return dataModel.nativeAd.content.installable;
            }
        }
        return false;
    }

    final void fireImpression() {
        AdContainer container = getAdContainer();
        if (container != null) {
            NativeAdContainer nativeContainer = (NativeAdContainer) container;
            NativeDataModel dataModel = nativeContainer.getNativeDataModel();
            if (dataModel != null) {
                // An impression fires the root container's trackers, as fireViewable does; the
                // container's action is a click's, not an impression's.
                nativeContainer.fireTrackers(null, dataModel.nativeAd.rootContainer);
            }
        }
    }

    final void fireViewable() {
        AdContainer container = getAdContainer();
        if (container != null) {
            NativeAdContainer nativeContainer = (NativeAdContainer) container;
            NativeDataModel dataModel = nativeContainer.getNativeDataModel();
            if (dataModel != null) {
                nativeContainer.fireTrackers(null, dataModel.nativeAd.rootContainer);
            }
        }
    }

    public final void resumeAd() {
        // Pause and resume reach the container only when the unit is READY; in any other state
        // they are ignored.
        if (this.adState == AdUnit.AdState.STATE_READY) {
            AdContainer container = getAdContainer();
            if (container != null) {
                ((NativeAdContainer) container).onResume();
            }
        }
    }

    public final void pauseAd() {
        if (this.adState == AdUnit.AdState.STATE_READY) {
            AdContainer container = getAdContainer();
            if (container != null) {
                ((NativeAdContainer) container).onPause();
            }
        }
    }

    public final boolean isReady() {
        return adState == AdUnit.AdState.STATE_READY;
    }

    @Override
    protected final AdContainer.RenderingProperties.PlacementType getPlacementType() {
        return AdContainer.RenderingProperties.PlacementType.PLACEMENT_TYPE_INLINE;
    }

    @Override
    protected final Map<String, String> getRequestParams() {
        Map<String, String> params = new HashMap<>();
        // The parent width is taken from the device display width.
        params.put("a-parentViewWidth", String.valueOf(DisplayInfo.getInstance().width));
        params.put("a-productVersion", "NS-1.0.0-20160411");
        params.put("trackerType", "url_ping");
        // "1" marks a preload request.
        params.put("preload-request", this.isPreloadRequest ? "1" : "0");
        return params;
    }

    @Override
    public final void onPrefetched() {
        // A normal request goes on straight into loadAd; a preload request hands this unit to the
        // preload listener.
        this.adState = AdUnit.AdState.STATE_PREFETCHED;
        if (!this.isPreloadRequest) {
            loadAd();
        } else if (preloadListener != null) {
            preloadListener.onPreloadSuccess(this);
        }
    }

    @Override
    public final void onLoadFailed(InMobiAdRequestStatus inMobiAdRequestStatus) {
        this.adState = AdUnit.AdState.STATE_FAILED;
        AdUnitListener listener = getListener();
        // A preload, or a load with no listener, sends the failure to the preload listener if
        // there is one; otherwise the ad listener gets it.
        if (this.isPreloadRequest || listener == null) {
            if (preloadListener != null) {
                preloadListener.onPreloadFailure(this, inMobiAdRequestStatus);
            }
        } else {
            listener.onAdLoadFailed(inMobiAdRequestStatus);
        }
    }

    final void releaseRenderer() {
        if (this.renderer != null) {
            this.renderer.release();
        }
    }

    @Override
    protected final void clearCallback() {
        // This override only clears renderCallback.
        this.renderCallback = null;
    }

    @Override
    protected final String getAdTypeName() {
        return "native";
    }

    @Override
    protected final String getSecondaryType() {
        return null;
    }
}
