/*
 * Bitmaps live in an LruCache whose size is the sum of their byte counts, so maxBytes caps memory
 * and the least recently used bitmaps are dropped first.
 */
package app.media;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded bitmaps, bounded by their byte count.
 */
final class ImageCache {
    final LruCache<String, Bitmap> memoryCache;

    ImageCache(int maxBytes) {
        memoryCache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    Bitmap get(String key) {
        synchronized (memoryCache) {
            return memoryCache.get(key);
        }
    }
}
