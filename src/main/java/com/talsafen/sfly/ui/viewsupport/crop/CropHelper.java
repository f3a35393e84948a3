/*
 * Camera and gallery intents are built here; their results, and the results of the system crop
 * activity, come back through handleResult. A camera picture at photoUri, or a gallery Uri, goes
 * to crop. crop either hands the system crop activity to the callback under REQUEST_CROP or cuts
 * the square in the app and writes it to params.uri. A later REQUEST_CROP result is recognised by
 * a non-empty file at params.uri. cropped then reports the Uri and, when asked, writes a
 * compressed copy.
 */
package com.talsafen.sfly.ui.viewsupport.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Picks a picture from the camera or the gallery and cuts a square out of it: with the system
 * crop activity when the phone has one, else here in the app.
 */
public class CropHelper {
    /** Gallery picks and crop results. */
    public static final int REQUEST_CROP = 127;
    /** Camera pictures. */
    public static final int REQUEST_CAMERA = 128;

    public static Intent buildCameraIntent(CropParams params) {
        // The camera writes the full picture to photoUri, which handleResult reads back for
        // REQUEST_CAMERA.
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, params.photoUri);
    }

    public static Intent buildGalleryIntent(CropParams params) {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    /**
     * Call from onActivityResult with every result; other request codes are ignored.
     */
    public static void handleResult(CropCallback callback, int requestCode, int resultCode, Intent data) {
        // Results of other screens pass through untouched, so this can be called for every result.
        if (callback == null || (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA)) {
            return;
        }
        // Any result other than OK, including a backed-out crop, counts as a cancel.
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return;
        }
        CropParams params = callback.getCropParams();
        if (params == null) {
            callback.onFailed("CropParams is null");
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            crop(callback, params, params.photoUri);
            return;
        }
        // REQUEST_CROP: either the crop activity has written params.uri, or the gallery gave a picture.
        if (new File(params.uri.getPath()).length() > 0) {
            // A non-empty file at params.uri means the crop activity has written its output.
            cropped(callback, params);
        } else if (data != null && data.getData() != null && !params.uri.equals(data.getData())) {
            crop(callback, params, data.getData());
        } else {
            callback.onFailed("no picture");
        }
    }

    private static void crop(CropCallback callback, CropParams params, Uri source) {
        // With enable false, neither the system crop nor the square cut is used; the picture is
        // only re-encoded into params.uri.
        if (params.enable) {
            Intent intent = new Intent("com.android.camera.action.CROP")
                    .setDataAndType(source, "image/*")
                    .putExtra("crop", "true")
                    .putExtra("aspectX", 1)
                    .putExtra("aspectY", 1)
                    .putExtra("outputX", params.outputX)
                    .putExtra("outputY", params.outputY)
                    .putExtra("scale", true)
                    .putExtra("return-data", false)
                    .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                    .putExtra(MediaStore.EXTRA_OUTPUT, params.uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // resolveActivity is null when no app handles the crop action, and then the in-app
            // path below runs.
            if (intent.resolveActivity(params.context.getPackageManager()) != null) {
                // The crop result returns as REQUEST_CROP and is picked up by the file-length
                // check in handleResult.
                callback.handleIntent(intent, REQUEST_CROP);
                return;
            }
        }
        Bitmap picture = BitmapDecoder.decodeUriAsBitmap(params.context, source);
        if (picture == null) {
            callback.onFailed("cannot read " + source);
            return;
        }
        if (params.enable) {
            // A 4000x3000 picture gives side 3000, so the square starts at x 500, y 0, and is then
            // scaled to outputX by outputY.
            int side = Math.min(picture.getWidth(), picture.getHeight());
            Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
                    (picture.getHeight() - side) / 2, side, side);
            picture = Bitmap.createScaledBitmap(square, params.outputX, params.outputY, true);
        }
        // Saved at quality 100, so the full-size crop loses as little as possible before any
        // compressed copy is made.
        if (!save(picture, params.uri, 100)) {
            callback.onFailed("cannot write " + params.uri.getPath());
            return;
        }
        cropped(callback, params);
    }

    private static void cropped(CropCallback callback, CropParams params) {
        // The crop is reported before compressing, so the callback has it even if compressing then
        // fails.
        callback.onPhotoCropped(params.uri);
        if (params.compress) {
            Bitmap picture = BitmapDecoder.decodeUriAsBitmap(params.context, params.uri);
            Uri small = Uri.fromFile(new File(params.uri.getPath().replace(".jpg", "_compressed.jpg")));
            // The copy is written at quality 60.
            if (picture != null && save(picture, small, 60)) {
                callback.onCompressed(small);
            } else {
                callback.onFailed("cannot compress " + params.uri.getPath());
            }
        }
    }

    private static boolean save(Bitmap picture, Uri target, int quality) {
        OutputStream out = null;
        try {
            // Uses the Uri's path, so targets must be file Uris.
            out = new FileOutputStream(target.getPath());
            // compress returns false on failure, and a file that cannot be opened lands in the
            // catch, so the caller gets false either way.
            return picture.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
