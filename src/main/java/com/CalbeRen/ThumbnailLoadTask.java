package com.CalbeRen;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/** Puts a loaded thumbnail into its cell, if the cell still waits for that path (its tag). */
public final class ThumbnailLoadTask implements ThumbnailCache.Callback {

    private final ImageView imageView;
    private final String path;

    public ThumbnailLoadTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    public void onBitmapLoaded(BitmapDrawable bitmap) {
        // A cell reused for another path carries a different tag, so a late result is dropped.
        if (path.equals(imageView.getTag())) {
            imageView.setImageDrawable(bitmap);
            // Clearing the tag stops another result for the same path from being applied again.
            imageView.setTag(null);
        }
    }
}
