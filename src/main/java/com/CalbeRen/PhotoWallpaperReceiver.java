/*
 * Tracks a single DownloadManager download. registerDownload registers a new receiver on the
 * application context for download-complete broadcasts. onReceive ignores every other download and
 * unregisters itself on the matching one. It then reads the download's status and local URI and
 * either starts a set-as chooser or triggers a media scan.
 */
package com.CalbeRen;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

/**
 * Waits for one photo download to complete. A saved photo is handed to the media scanner; a
 * wallpaper download opens the "Set picture as" chooser on the download's content URI.
 */
public final class PhotoWallpaperReceiver extends BroadcastReceiver {

    private final long downloadId;
    private final boolean setAsWallpaper;

    private PhotoWallpaperReceiver(long downloadId, boolean setAsWallpaper) {
        this.downloadId = downloadId;
        this.setAsWallpaper = setAsWallpaper;
    }

    public static void registerDownload(Context context, long downloadId, boolean setAsWallpaper) {
        // The application context is used so the receiver does not depend on the calling activity
        // staying alive.
        context.getApplicationContext().registerReceiver(
                new PhotoWallpaperReceiver(downloadId, setAsWallpaper),
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every completed download sends this action, so the id filters out the others; a missing
        // extra yields -1.
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != downloadId) {
            return;
        }
        // The receiver unregisters before the status check, so a failed download also removes it.
        context.getApplicationContext().unregisterReceiver(this);
        DownloadManager manager = (DownloadManager) context.getSystemService(
                Context.DOWNLOAD_SERVICE);
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(downloadId));
        String localUri = null;
        if (cursor != null) {
            // Only a first row with a successful status yields a local URI; an empty cursor or a
            // failure leaves it null, and nothing further happens.
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(
                    DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
            cursor.close();
        }
        if (localUri == null) {
            return;
        }
        if (setAsWallpaper) {
            Intent attach = new Intent(Intent.ACTION_ATTACH_DATA);
            // Uses the content URI from the manager plus a read grant, so the chosen app can open
            // the file.
            attach.setDataAndType(manager.getUriForDownloadedFile(downloadId), "image/*");
            attach.putExtra("mimeType", "image/*");
            attach.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Intent chooser = Intent.createChooser(attach,
                    context.getString(R.string.set_as_chooser_title));
            // NEW_TASK is needed because this context belongs to a receiver, not an activity.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } else {
            // Asks the media scanner to index the saved photo by its local URI.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse(localUri)));
        }
    }
}
