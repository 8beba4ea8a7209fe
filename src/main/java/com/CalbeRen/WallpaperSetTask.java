/*
 * Runs WallpaperManager.setBitmap on an AsyncTask worker thread and reports true or false to the
 * listener on the main thread.
 */
package com.CalbeRen;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.IOException;

/** Sets a bitmap as the wallpaper off the main thread and tells the listener how it went. */
public class WallpaperSetTask extends AsyncTask<Bitmap, Void, Boolean> {

    public interface WallpaperSetListener {
        void onWallpaperSet(boolean success);
    }

    private final Activity activity;
    private final WallpaperSetListener listener;

    public WallpaperSetTask(Activity activity, WallpaperSetListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Bitmap... bitmaps) {
        try {
            // Only the first bitmap passed to execute is used; any others are ignored.
            WallpaperManager.getInstance(activity).setBitmap(bitmaps[0]);
            return true;
        } catch (IOException e) {
            // Only an IOException becomes false; other exceptions are not caught here.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs on the main thread, so the listener can touch views.
        listener.onWallpaperSet(success);
    }
}
