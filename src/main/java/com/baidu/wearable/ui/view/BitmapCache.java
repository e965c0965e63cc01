/*
 * Keeps decoded bitmaps keyed by URL in an LruCache measured in bytes, so Volley's ImageLoader can
 * reuse them. The least recently used entries are evicted once the total passes the limit.
 */
package com.baidu.wearable.ui.view;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The memory cache of Volley's ImageLoader: the pictures loaded last, up to 8 MB.
 */
public class BitmapCache implements ImageLoader.ImageCache {

    private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Sizing by byte count makes the 8 MB limit count pixel memory rather than entries.
            return bitmap.getByteCount();
        }
    };

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
