/*
 * Robolectric tests for the asset-backed photo gallery. gallery() registers LegacyMediaStore under
 * the "media" authority so wallpaper copies can be inserted by file path. It then builds the
 * screen and lays out the recycler so its cells exist. longPressAndChoose opens a cell's context
 * menu and picks an entry: entry 0 sets the photo as wallpaper and entry 1 shares it. The tests
 * cover sharing through the asset provider, thumbnail loading and opening the detail screen,
 * copying the wallpaper with a media scan and a chooser, the permission prompts, and setting the
 * wallpaper directly when no app takes the chooser.
 */
package com.CalbeRen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHOTO = "Gallery77583/gallery_0/photo_2.jpg";

    private static Gallery77583 gallery() {
        Robolectric.buildContentProvider(LegacyMediaStore.class).create("media");
        Gallery77583 gallery = Robolectric.buildActivity(Gallery77583.class).setup().get();
        RecyclerView recycler = (RecyclerView) gallery.findViewById(R.id.recycler);
        // Without a measure and a fixed layout pass the RecyclerView creates no children, so
        // getChildAt and findViewHolderForAdapterPosition would return null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        return gallery;
    }

    /** Long-presses the cell at position and picks an entry of its context menu. */
    private static void longPressAndChoose(Gallery77583 gallery, int position, int entry) {
        RecyclerView recycler = (RecyclerView) gallery.findViewById(R.id.recycler);
        recycler.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        // The long-click shows its menu through posted work, so the looper is idled before the
        // dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the entry by passing its index as both position and id, as a real tap on the list
        // would.
        menu.getListView().performItemClick(null, entry, entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressShareGivesTheAssetThroughTheProvider() throws Exception {
        Gallery77583 gallery = gallery();
        // Entry 1 on cell 1 shares. The started activity is a chooser that wraps the send intent
        // in EXTRA_INTENT.
        longPressAndChoose(gallery, 1, 1);
        Intent send = shadowOf(gallery).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI path is the asset path, so the provider must stream exactly that asset's bytes,
        // checked against AssetManager's copy.
        assertEquals("content://com.CalbeRen.provider.FileAssetProvider/" + PHOTO, uri.toString());
        byte[] expected;
        try (InputStream in = gallery.getAssets().open(PHOTO)) {
            expected = in.readAllBytes();
        }
        try (InputStream in = gallery.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(expected, in.readAllBytes());
        }
        // The type comes from the asset's .jpg name.
        assertEquals("image/jpeg", gallery.getContentResolver().getType(uri));
    }

    @Test
    public void gridCellsGetTheirThumbnailsAndATapOpensThatPhoto() throws Exception {
        Gallery77583 gallery = gallery();
        final RecyclerView recycler = (RecyclerView) gallery.findViewById(R.id.recycler);
        assertEquals(4, recycler.getAdapter().getItemCount());
        // Every cell must have a drawable and a null tag, and all four cells must be laid out,
        // before the tap.
        TestSupport.waitFor(() -> {
            for (int i = 0; i < recycler.getChildCount(); i++) {
                ImageView cell = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
                if (cell.getDrawable() == null || cell.getTag() != null) {
                    return false;
                }
            }
            return recycler.getChildCount() == 4;
        });

        recycler.getChildAt(1).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery77583_Content.class.getName(), intent.getComponent().getClassName());
        // The detail screen receives the tapped cell's position under "index_position".
        assertEquals(1, intent.getIntExtra("index_position", -1));
        final Gallery77583_Content detail = Robolectric.buildActivity(Gallery77583_Content.class,
                intent).setup().get();
        // The detail screen's content view is the PhotoView itself, so it is the first child of
        // android.R.id.content.
        final PhotoView photo = (PhotoView) ((android.view.ViewGroup) detail.findViewById(
                android.R.id.content)).getChildAt(0);
        TestSupport.waitFor(() -> photo.getDrawable() != null);
        assertNull(photo.getTag());
    }

    /**
     * Wallpaper copies go to the "Cool Wallpapers" folder under the public Pictures directory.
     */
    private static File wallpapers() {
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Cool Wallpapers");
    }

    @Test
    public void wallpaperWithPermissionCopiesThePhotoAndOpensTheChooser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With WRITE granted up front, entry 0 copies the photo at once instead of asking.
        shadowOf(app).grantPermissions(WRITE);
        Gallery77583 gallery = gallery();
        longPressAndChoose(gallery, 1, 0);
        File copy = new File(wallpapers(), "wallpaper.jpg");
        byte[] expected;
        try (InputStream in = gallery.getAssets().open(PHOTO)) {
            expected = in.readAllBytes();
        }
        assertArrayEquals(expected, Files.readAllBytes(copy.toPath()));
        // The copy is announced to the media scanner by broadcast. The attach data uses id 1,
        // which LegacyMediaStore returns for the first inserted path.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                shadowOf(app).getBroadcastIntents().get(0).getAction());
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(gallery.getString(R.string.set_as_chooser_title),
                chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("content://media/external/images/media/1", attach.getData().toString());

        // A second copy does not overwrite the first.
        longPressAndChoose(gallery, 2, 0);
        // A name that is already taken gets a numeric suffix, so the second copy becomes
        // wallpaper1.jpg.
        assertTrue(new File(wallpapers(), "wallpaper1.jpg").exists());
    }

    @Test
    public void withoutPermissionItIsAskedAndTheRationaleOkAsksAgain() {
        Gallery77583 gallery = gallery();
        // Without the grant, entry 0 asks for WRITE with request code 2. A denied result must
        // leave the folder absent or empty.
        longPressAndChoose(gallery, 0, 0);
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        gallery.onRequestPermissionsResult(2, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED });
        assertTrue(wallpapers().list() == null || wallpapers().list().length == 0);

        // On a fresh screen where Android wants a rationale, nothing is requested at once. A
        // dialog appears, and its positive button asks again with code 2.
        gallery = gallery();
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        longPressAndChoose(gallery, 0, 0);
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoAppForTheChooserTheWallpaperIsSetAndOnlyThatChangeToasts() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(WRITE);
        Gallery77583 gallery = gallery();
        // A wallpaper change the screen did not cause shows no toast.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        // checkActivities(true) makes startActivity fail for intents no activity resolves. The
        // chooser then cannot start, and the screen sets the wallpaper itself through
        // WallpaperManager.
        shadowOf(app).checkActivities(true);
        longPressAndChoose(gallery, 3, 0);
        assertNotNull(shadowOf(android.app.WallpaperManager.getInstance(gallery)).getBitmap(
                android.app.WallpaperManager.FLAG_SYSTEM));
        // After two change broadcasts only one toast is counted, so only the change after the
        // screen's own set is announced.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully),
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
