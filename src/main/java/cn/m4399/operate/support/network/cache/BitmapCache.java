package cn.m4399.operate.support.network.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/** Keeps decoded images by URL, up to a quarter of the memory the app may use. */
public class BitmapCache {

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 4)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public Bitmap get(String url) {
        return cache.get(url);
    }

    public void store(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
