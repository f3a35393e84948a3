package com.talsafen.sfly.ui.viewsupport;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView that can also show a bitmap the app already has (the user's head image).
 */
public class CustomNetworkImageView extends NetworkImageView {

    /**
     * True while a local bitmap is kept: layout passes then do not replace it with the url's
     * image or the default image.
     */
    private boolean keepLocalImage;

    public CustomNetworkImageView(Context context) {
        super(context);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows bitmap; with keep true it stays until setImageUrl is called again. A null bitmap is
     * not kept, so the default image comes back on the next layout.
     */
    public void setLocalImageBitmap(Bitmap bitmap, boolean keep) {
        keepLocalImage = keep && bitmap != null;
        setImageBitmap(bitmap);
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        // Cleared first, so the url's image and the default image apply again on layout.
        keepLocalImage = false;
        super.setImageUrl(url, imageLoader);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // NetworkImageView starts its url load from onLayout; skipping the whole call keeps the
        // local bitmap on screen.
        if (keepLocalImage) {
            return;
        }
        super.onLayout(changed, left, top, right, bottom);
    }
}
