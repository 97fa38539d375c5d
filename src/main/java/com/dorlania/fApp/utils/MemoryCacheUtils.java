/*
 * Keeps bitmaps in memory keyed by URL and evicts the least recently used ones once their total
 * byte size passes an eighth of the heap limit.
 */
package com.dorlania.fApp.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

public class MemoryCacheUtils {

    // 最多用可用内存的1/8
    private LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Sizes entries in bytes so they match the byte cap above; for example, a 100x100
            // ARGB_8888 bitmap counts as 40000.
            return value.getByteCount();
        }
    };

    public Bitmap getBitmapFromMemoryCache(String url) {
        return mMemoryCache.get(url);
    }

    public void addBitmapToMemoryCache(String url, Bitmap bitmap) {
        mMemoryCache.put(url, bitmap);
    }
}
