/*
 * Acts as one process-wide cache of asset photos, created by getInstance on the application
 * context. loadThumbnail returns a cache hit at once, or queues a decode on a two-thread pool and
 * returns null. A decoded bitmap is wrapped, stored and passed to the callback on the main thread.
 * Cache writes and callbacks therefore all happen on the main thread.
 */
package com.CalbeRen;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The bundled photos, decoded from the assets off the main thread (at most MAX_SIDE pixels on a
 * side) and kept in memory by asset path.
 */
public final class ThumbnailCache {

    public interface Callback {
        void onBitmapLoaded(BitmapDrawable bitmap);
    }

    /**
     * Limit for the longer side after power-of-two subsampling; it is separate from
     * ImageUtils.MAX_SIDE.
     */
    private static final int MAX_SIDE = 1024;
    private static ThumbnailCache instance;

    private final Context context;
    private final LruCache<String, BitmapDrawable> cache;
    /**
     * Two workers; further decodes wait in the pool's queue in order.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThumbnailCache(Context context) {
        this.context = context;
        // The limit is an eighth of the maximum heap in bytes, and sizeOf counts each bitmap's
        // bytes, so the LRU cache evicts by memory rather than by count.
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable drawable) {
                return drawable.getBitmap().getByteCount();
            }
        };
    }

    public static synchronized ThumbnailCache getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton never holds on to an
            // activity.
            instance = new ThumbnailCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The cached photo, or null: then it is decoded in the background and handed to the callback
     * on the main thread.
     */
    public BitmapDrawable loadThumbnail(final String path, final Callback callback) {
        BitmapDrawable cached = cache.get(path);
        // The cache is filled only after a decode finishes, so repeated calls for a path still
        // loading each queue their own decode.
        if (cached == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = decode(path);
                    // A missing or undecodable asset gives null, and the callback is never called.
                    if (bitmap != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                BitmapDrawable drawable = new BitmapDrawable(context.getResources(),
                                        bitmap);
                                cache.put(path, drawable);
                                callback.onBitmapLoaded(drawable);
                            }
                        });
                    }
                }
            });
        }
        return cached;
    }

    /**
     * Decodes in two passes: first only the bounds, then the pixels at a sample size chosen from
     * them.
     */
    private Bitmap decode(String path) {
        AssetManager assets = context.getAssets();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = assets.open(path);
            BitmapFactory.decodeStream(in, null, options);
            // The first pass consumes the stream, so it is closed and the asset is opened again
            // for the real decode.
            in.close();
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits; for 3000×2000, size 2 gives 1500
            // and size 4 gives 750, so the decode is about 750×500.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            in = assets.open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }
}
