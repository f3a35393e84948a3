/*
 * Reads the picture behind a Uri through the ContentResolver, for CropHelper.
 */
package com.talsafen.sfly.ui.viewsupport.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.talsafen.sfly.utils.Logger2;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {

    /**
     * @return the picture behind a file or content Uri, or null when it cannot be read
     */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // decodeStream returns null for data that is not a picture, so callers see null both
            // for this and for an unreadable Uri.
            return BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            Logger2.logE("decodeUriAsBitmap " + uri, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
