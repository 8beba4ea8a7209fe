/*
 * Robolectric tests for the photo feed grid of Rss75737 and the photo pages it opens. tap opens
 * the grid through TestSupport.openFeed with the four sample entries and returns the intent a
 * cell's click starts. openPage builds RSSPhotoContentActivity from such an intent and polls until
 * the pager has created the requested page. waitForPhoto then polls until that page's PhotoView
 * has an image and is visible. Several tests reuse one intent across openPage calls, changing its
 * extras or rewriting the "Golden Field" row in between, to check sharing, up navigation,
 * captions, downloads, permission prompts, menu flags and where the photo is loaded from.
 */
package com.CalbeRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.net.HttpURLConnection;

@RunWith(RobolectricTestRunner.class)
public class PhotoPagesTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    @Rule
    public final TestSupport.Feeds feeds = new TestSupport.Feeds();

    /**
     * The wait covers three asynchronous steps: the adapter's cursor load, the pager moving to the
     * requested position, and creation of that fragment's view. Reading the page earlier would
     * give a null view.
     */
    private RSSPhotoContentActivity openPage(Intent intent, final int position) throws Exception {
        final RSSPhotoContentActivity page = Robolectric.buildActivity(
                RSSPhotoContentActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> page.pagerAdapter.getCount() > position
                && page.pager.getCurrentItem() == position
                && page.pagerAdapter.getItem(position).getView() != null);
        return page;
    }

    private static PhotoView photoOf(RSSPhotoContentActivity page, int position) {
        return (PhotoView) page.pagerAdapter.getItem(position).getView().findViewById(R.id.photo);
    }

    private static void waitForPhoto(final RSSPhotoContentActivity page, final int position)
            throws Exception {
        // The photo counts as shown only when it has a drawable and is VISIBLE. A drawable alone
        // is not enough.
        TestSupport.waitFor(() -> photoOf(page, position).getDrawable() != null
                && photoOf(page, position).getVisibility() == View.VISIBLE);
    }

    private static RecyclerView grid(Rss75737 activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler);
    }

    private Intent tap(int position) throws Exception {
        // 4 matches the sample feed's four entries, so the grid's cells exist before a click.
        Rss75737 activity = TestSupport.openFeed(Rss75737.class, 4);
        grid(activity).getChildAt(position).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void gridShowsThumbnailsAndATapOpensThatItemsPhoto() throws Exception {
        Rss75737 activity = TestSupport.openFeed(Rss75737.class, 4);
        RecyclerView recycler = grid(activity);
        assertNotNull(((ImageView) recycler.getChildAt(0).findViewById(R.id.thumbnail))
                .getDrawable());
        // Tapping the second cell opens the photo page at POSITION 1 and passes the screen's title
        // for the page's bar.
        recycler.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("POSITION", -1));
        assertEquals("Landscapes", intent.getStringExtra("FEED_LIST_ACTIVITY_TITLE"));

        RSSPhotoContentActivity page = openPage(intent, 1);
        waitForPhoto(page, 1);
        assertEquals("Green Valley", ((TextView) page.pagerAdapter.getItem(1).getView()
                .findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void longPressSharesTheLink() throws Exception {
        Rss75737 activity = TestSupport.openFeed(Rss75737.class, 4);
        // A long-press on the third cell shares "title: link" through a chooser instead of opening
        // the page.
        grid(activity).getChildAt(2).performLongClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Blue Lake: http://localhost:8642/items/blue-lake",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void photoPageSharesTitleAndLinkAndGoesUp() throws Exception {
        // Cell 0 is the "Golden Field" entry, whose row later tests rewrite.
        Intent intent = tap(0);
        RSSPhotoContentActivity page = openPage(intent, 0);
        ShadowActivity shadow = shadowOf(page);
        shadow.clickMenuItem(R.id.share);
        assertEquals("Golden Field: http://localhost:8642/items/golden-field",
                shadow.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // With an up intent, home returns to the grid screen.
        shadow.clickMenuItem(android.R.id.home);
        assertEquals(Rss75737.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());

        // Without an up intent, home closes the page and shares nothing.
        intent.removeExtra("UP_INTENT");
        // Reopened with the same intent minus UP_INTENT, home must finish the page without
        // starting anything.
        page = openPage(intent, 0);
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(page.isFinishing());
    }

    @Test
    public void captionsStayHiddenWhileSwipingWhenTheFeedTurnsTextOff() throws Exception {
        RSSPhotoContentActivity page = openPage(tap(0), 0);
        // Dragging by -100 pixels brings the next page in, so pages 0 and 1 both exist mid-swipe.
        // With the grid's intent unchanged, both caption holders must stay GONE.
        page.pager.beginFakeDrag();
        page.pager.fakeDragBy(-100);
        for (int position = 0; position < 2; position++) {
            assertEquals(View.GONE, page.pagerAdapter.getItem(position).getView()
                    .findViewById(R.id.textHolder).getVisibility());
        }
    }

    @Test
    public void saveAndWallpaperDownloadThePhotoAndTheWallpaperOpensTheChooser() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        Intent intent = tap(0);
        RSSPhotoContentActivity page = openPage(intent, 0);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) page.getSystemService(
                android.content.Context.DOWNLOAD_SERVICE));

        // Save queues one DownloadManager request for the entry's media link, stored under the
        // link's file name in Pictures/Cool Wallpapers.
        shadowOf(page).clickMenuItem(R.id.save_to_gallery);
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request save = downloads.getRequest(0);
        assertEquals("http://localhost:8642/photos/photo_1.png",
                shadowOf(save).getUri().toString());
        assertTrue(shadowOf(save).getDestination().toString()
                .endsWith("/Pictures/Cool Wallpapers/photo_1.png"));

        // The wallpaper download is the second request and always targets wallpaper.png in the
        // same folder.
        shadowOf(page).clickMenuItem(R.id.set_as_wallpaper);
        DownloadManager.Request wallpaper = downloads.getRequest(1);
        assertTrue(shadowOf(wallpaper).getDestination().toString()
                .endsWith("/Pictures/Cool Wallpapers/wallpaper.png"));
        // Marking the request successful and broadcasting completion with id 1, the id the test
        // pairs with this second request, lets the page act on the finished download.
        shadowOf(wallpaper).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        page.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The chooser is read from the application's shadow, not the page's, which shows that it
        // is started through the application context.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(page.getString(R.string.set_as_chooser_title),
                chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The attach data is the download's URI under all_downloads. Its read-permission flag lets
        // the chosen app open it.
        assertEquals("content://downloads/all_downloads/1", attach.getData().toString());
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A link whose last segment holds encoded slashes saves under its last name, in the folder.
        android.content.ContentValues values = new android.content.ContentValues();
        // The %2F escapes keep the whole name in one path segment. The save must still land
        // directly in the folder under the name after the last slash, photo_1.png.
        values.put("media_link", "http://localhost:8642/photos/2026%2F12%2Fphoto_1.png");
        RuntimeEnvironment.getApplication().getContentResolver().update(
                RssFeedContract.EntryContract.ENTRIES_URI, values, "title=?",
                new String[] { "Golden Field" });
        // Reopening the page rereads the rewritten row before the third save.
        page = openPage(intent, 0);
        shadowOf(page).clickMenuItem(R.id.save_to_gallery);
        assertTrue(shadowOf(downloads.getRequest(2)).getDestination().getPath()
                .endsWith("/Pictures/Cool Wallpapers/photo_1.png"));
    }

    @Test
    public void withoutPermissionItIsAskedWithARationaleWhereAndroidWantsOne() throws Exception {
        Intent intent = tap(0);
        RSSPhotoContentActivity page = null;
        ShadowDownloadManager downloads = null;
        // Cancelled, then denied: nothing is downloaded; then granted.
        int[][] results = { {}, { PackageManager.PERMISSION_DENIED },
                { PackageManager.PERMISSION_GRANTED } };
        // Each round opens a fresh page and saves. The request names WRITE and nothing is queued
        // yet. The result then arrives as an empty array (a cancelled dialog), as denied, or as
        // granted.
        for (int[] result : results) {
            page = openPage(intent, 0);
            downloads = shadowOf((DownloadManager) page.getSystemService(
                    android.content.Context.DOWNLOAD_SERVICE));
            shadowOf(page).clickMenuItem(R.id.save_to_gallery);
            ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
            assertEquals(WRITE, request.requestedPermissions[0]);
            assertEquals(0, downloads.getRequestCount());
            page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    result);
        }
        // Only the granted round queued a download, so one request in total.
        assertEquals(1, downloads.getRequestCount());

        page = openPage(intent, 0);
        // When Android wants a rationale, a dialog comes first. Its positive button leads to the
        // request, and granting it queues the wallpaper download as the second request.
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        shadowOf(page).clickMenuItem(R.id.set_as_wallpaper);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });
        assertTrue(shadowOf(downloads.getRequest(1)).getDestination().toString()
                .endsWith("/wallpaper.png"));
    }

    @Test
    public void pageFlagsRemoveTheirMenuItems() throws Exception {
        Intent intent = tap(0);
        // Turning both flags off removes the wallpaper and save items. The captions item is also
        // absent and appears below only once PHOTO_TEXT is true.
        intent.putExtra("PHOTO_WALLPAPER", false).putExtra("PHOTO_DOWNLOAD", false);
        Menu menu = shadowOf(openPage(intent, 0)).getOptionsMenu();
        assertNull(menu.findItem(R.id.set_as_wallpaper));
        assertNull(menu.findItem(R.id.save_to_gallery));
        assertNull(menu.findItem(R.id.captions));

        intent.putExtra("PHOTO_WALLPAPER", true).putExtra("PHOTO_TEXT", true);
        menu = shadowOf(openPage(intent, 0)).getOptionsMenu();
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        assertNotNull(menu.findItem(R.id.captions));
    }

    @Test
    public void pageFallsBackToTheThumbnailAndFollowsRedirects() throws Exception {
        // /moved answers 302 with a Location header pointing to photo_2.png and no body, since -1
        // means no content.
        feeds.server.createContext("/moved", exchange -> {
            exchange.getResponseHeaders().set("Location", "http://localhost:8642/photos/photo_2.png");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        Intent intent = tap(0);
        android.content.ContentValues values = new android.content.ContentValues();
        // With no media link the page must fall back to the entry's thumbnail and still show a
        // photo.
        values.putNull("media_link");
        page(intent, values, 0);
        values.put("media_link", "http://localhost:8642/moved");
        boolean follows = HttpURLConnection.getFollowRedirects();
        // Turning off HttpURLConnection's default redirect following means the photo appears only
        // if the page's loader follows the 302 itself.
        HttpURLConnection.setFollowRedirects(false);
        try {
            page(intent, values, 0);
        } finally {
            // The setting is static for the whole JVM, so it is restored even when the wait fails,
            // to keep other tests unaffected.
            HttpURLConnection.setFollowRedirects(follows);
        }
    }

    /**
     * Writes values into the "Golden Field" row, then reopens the page at position and waits until
     * its photo shows.
     */
    private void page(Intent intent, android.content.ContentValues values, int position)
            throws Exception {
        RuntimeEnvironment.getApplication().getContentResolver().update(
                RssFeedContract.EntryContract.ENTRIES_URI, values, "title=?",
                new String[] { "Golden Field" });
        waitForPhoto(openPage(intent, position), position);
    }
}
