/*
 * Delivers a loaded bitmap to a PhotoView only if that view still carries a String tag equal to
 * this callback's tag, ignoring case. The view is held through a SoftReference, so a reclaimed
 * view makes the load a no-op. Clearing the tag afterwards makes any later callback for that view
 * skip it.
 */
package com.CalbeRen;

import android.graphics.drawable.BitmapDrawable;

import com.github.chrisbanes.photoview.PhotoView;

import java.lang.ref.SoftReference;

public final class BitmapTagCallback implements ThumbnailCache.Callback {
  /**
   * Soft rather than strong, so a pending load does not keep the view alive.
   */
  private final SoftReference<PhotoView> imageRef;
  private final String tag;

  public BitmapTagCallback(PhotoView imageView, String tag) {
    imageRef = new SoftReference<>(imageView);
    this.tag = tag;
  }

  @Override
  public final void onBitmapLoaded(BitmapDrawable bitmap) {
    PhotoView imageView = imageRef.get();
    if (imageView != null) {
      Object imageTag = imageView.getTag();
      if (imageTag != null && imageTag instanceof String) {
        String imageTagString = (String) imageTag;
        if (imageTagString != null ? imageTagString.equalsIgnoreCase(tag) : true) {
          imageView.setImageDrawable(bitmap);
          imageView.setTag(null);
        }
      }
    }
  }
}
