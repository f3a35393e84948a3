package com.talsafen.sfly.ui.viewsupport.crop;

import android.content.Intent;
import android.net.Uri;

/**
 * Receives what CropHelper.handleResult makes of a camera, gallery or crop result.
 */
public interface CropCallback {
    /**
     * Read on each result; null makes handleResult call onFailed.
     */
    CropParams getCropParams();

    /** The square picture is in this file Uri. */
    void onPhotoCropped(Uri uri);

    /** A smaller copy, made when CropParams.compress is set. */
    void onCompressed(Uri uri);

    /**
     * Called for any result code other than RESULT_OK.
     */
    void onCancel();

    void onFailed(String message);

    /** Starts the crop activity for a result with this request code. */
    void handleIntent(Intent intent, int requestCode);
}
