/*
 * The asset path joins the gallery folder with the photo_files entry at the intent's index, which
 * is 0 when the extra is absent.
 */
package com.CalbeRen;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;

import com.github.chrisbanes.photoview.PhotoView;

/** The photo at index_position of the gallery, shown zoomable. */
public class Gallery77583_Content extends AndromoActivity {

    private PhotoView photoView;

    @Override
    protected void setContentView() {
        // The base onCreate calls setContentView() before this class's onCreate continues, so
        // photoView already exists when it is used.
        photoView = new PhotoView(this, null);
        setContentView(photoView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery77583_activity_title);
        int index = getIntent().getIntExtra("index_position", 0);
        String path = "Gallery77583/gallery_0/"
                + getResources().getStringArray(R.array.Gallery77583_photo_files)[index];
        photoView.setTag(path);
        BitmapDrawable cached = ThumbnailCache.getInstance(this).loadThumbnail(path,
                new BitmapTagCallback(photoView, path));
        // A cached thumbnail is shown at once and the view's path tag is cleared. Otherwise
        // loading goes through the callback built with this view and path.
        if (cached != null) {
            photoView.setImageDrawable(cached);
            photoView.setTag(null);
        }
    }

    /**
     * Makes the base class apply the detail style to the theme before the view is created.
     */
    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return true;
    }
}
