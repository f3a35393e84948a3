package com.talsafen.sfly.ui.viewsupport.crop;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * Where a pick is written and how it is cut: a square of outputX by outputY pixels.
 */
public class CropParams {
    public Context context;
    /** The cropped picture (a file Uri, so its path can be uploaded). */
    public Uri uri;
    /** The camera's full picture, cut into uri afterwards. */
    public Uri photoUri;
    /** Cut the picked picture; when false the pick itself is handed on. */
    public boolean enable = true;
    /** Also make a smaller copy (CropCallback.onCompressed). */
    public boolean compress = false;
    public int outputX = 300;
    public int outputY = 300;

    public CropParams(Context context) {
        this.context = context;
        refreshUri();
    }

    /**
     * New target files, so a new pick never reuses the previous output.
     */
    public void refreshUri() {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, so the app's
        // internal cache directory is used instead.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // Both files share one timestamp, so crop_T.jpg and photo_T.jpg always belong to the same
        // pick.
        long time = System.currentTimeMillis();
        uri = Uri.fromFile(new File(dir, "crop_" + time + ".jpg"));
        photoUri = Uri.fromFile(new File(dir, "photo_" + time + ".jpg"));
    }
}
