/*
 * Backs Volley's ImageLoader with an in-memory bitmap cache keyed by URL, whose 50 * 1024 * 1024
 * capacity is counted in bytes through bitmapSize.
 */
package com.talsafen.sfly.network;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache implements ImageLoader.ImageCache {

    private LruCache<String, Bitmap> cache;

    public BitmapLruCache() {
        cache = new LruCache<String, Bitmap>(50 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }

    protected int bitmapSize(String key, Bitmap bitmap) {
        // Bytes per row times rows: a 100-pixel-wide ARGB_8888 row is 400 bytes, so 100 rows weigh
        // 40,000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

}
