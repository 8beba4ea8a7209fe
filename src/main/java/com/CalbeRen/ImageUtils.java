package com.CalbeRen;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public final class ImageUtils {

    /** Pictures are shown at most this many pixels on a side. */
    static final int MAX_SIDE = 2047;
    /**
     * Created on first use. The class lock ensures one instance.
     */
    private static ImageLoader.ImageCache imageCache;

    private ImageUtils() {
    }

    /** One memory cache for all photo pages, sized to an eighth of the heap. */
    public static synchronized ImageLoader.ImageCache getImageCache() {
        if (imageCache == null) {
            // sizeOf counts bytes, so the capacity is bytes. A 256 MB heap limit gives a 32 MB
            // cache.
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
                    (int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
            imageCache = new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            };
        }
        return imageCache;
    }

    /** A copy whose longer side is MAX_SIDE pixels, in the same proportions. */
    public static Bitmap scaleDownBitmap(Bitmap bitmap) {
        // A bitmap smaller than MAX_SIDE gives a scale above 1, so it is scaled up. For example,
        // 4094x1000 gives 0.5 and becomes 2047x500.
        float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
