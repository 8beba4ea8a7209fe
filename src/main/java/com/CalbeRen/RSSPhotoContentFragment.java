/*
 * Displays one photo page. Arguments written by newInstance are read in onCreate, onCreateView
 * inflates the zoomable photo with its title and caption panel, and onActivityCreated starts a
 * Volley image request whose result or failure switches between the progress, photo and error
 * views. The save and wallpaper menu actions first pass a storage permission check keyed by
 * request code 1 or 2. They then download through DownloadManager into a Pictures subfolder and
 * pass the download id to PhotoWallpaperReceiver; below Gingerbread the wallpaper instead goes
 * through the shared image loader and WallpaperSetTask. Caption visibility lives in a static
 * default that every instance reads and writes.
 */
package com.CalbeRen;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.net.HttpURLConnection;

public class RSSPhotoContentFragment extends Fragment implements View.OnClickListener, WallpaperSetTask.WallpaperSetListener {
    private String title = "";
    private String mediaLink = "";
    private String link = "";
    private String summary = "";
    private String formattedDate = "";
    private PhotoView photoView = null;
    private ImageView errorView = null;
    /**
     * Static, so the loader from the latest newInstance call is the one every instance uses;
     * onCreateView skips all view setup while it is null.
     */
    private static com.android.volley.toolbox.ImageLoader imageLoader = null;
    /**
     * Id of the most recent download this fragment enqueued; downloadReceiver filters its query by
     * it.
     */
    private long downloadId = 0;
    private DownloadManager downloadManager;
    int state = -1;
    private boolean hasCaption = false;
    private int position = -1;
    private boolean openLinkInApp = false;
    /**
     * Shared by all instances: every setCaptionsVisible call and the activity's onReadExtras write
     * it, and new views start from it.
     */
    public static boolean captionsVisibleByDefault = true;

    private boolean refreshEnabled = false;
    private int maxWidth = 1024;
    private int maxHeight = 1024;

    private MenuItem refreshMenuItem;
    /**
     * Kept in a field so the rationale dialog's listener can re-request with the same code.
     */
    private int permissionRequestCode;

    /**
     * Strings, flags and sizes go into the argument bundle that onCreate reads; the loader goes
     * into the static field, not the bundle.
     */
    public static RSSPhotoContentFragment newInstance(String mediaLink, String title, String link, String summary, String formattedDate, boolean openLinkInApp, boolean captionsVisible, int maxWidth, int maxHeight, com.android.volley.toolbox.ImageLoader imageLoader) {
        final RSSPhotoContentFragment f = new RSSPhotoContentFragment();
        Bundle args = new Bundle();
        args.putString("media_link", mediaLink);
        args.putString("title", title);
        args.putString("link", link);
        args.putString("summary", summary);
        args.putString("FORMATTED_DATE", formattedDate);
        args.putBoolean("OPEN_LINK_IN_APP", openLinkInApp);
        args.putBoolean("INITIAL_CAPTION_VISIBILITY", captionsVisible);
        args.putInt("PARAM_MAX_WIDTH", maxWidth);
        args.putInt("PARAM_MAX_HEIGHT", maxHeight);
        f.setArguments(args);
        RSSPhotoContentFragment.imageLoader = imageLoader;
        return f;
    }

    /**
     * Returns a file: URI for a "Cool Wallpapers" folder inside the public Pictures directory,
     * creating the folder if it is missing. API 8 and later use the public-directory call; older
     * builds join the path onto the external storage root.
     */
    private static String getWallpaperDirectoryUri() {
        File f;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cool Wallpapers");
        } else {
            f = new File(Environment.getExternalStorageDirectory()+File.separator+"Pictures"+File.separator+"Cool Wallpapers");
        }
        if(!f.exists()) {
            f.mkdirs();
        }
        return "file://"+f.getAbsolutePath();
    }

    /**
     * Code 1 saves the image and code 2 sets it as wallpaper. When permission is already granted,
     * the action runs at once. Otherwise the system is asked, after an explanation dialog when a
     * rationale should be shown. The answer arrives in onRequestPermissionsResult, which uses the
     * same codes.
     */
    private void requestStorageAction(int permissionRequestCode) {
        this.permissionRequestCode = permissionRequestCode;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only OK re-requests; Cancel closes the dialog and nothing runs.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    RSSPhotoContentFragment.this.permissionRequestCode);
                        }
                    }
                };

                // Show an explanation to the user; the permission is requested
                // again once the user accepts it.
                showDialog(getString(R.string.file_save_permission_request), listener);

            } else {
                // No explanation needed, we can request the permission.

                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }

        } else {
            // Permission has already been granted
            switch(permissionRequestCode) {
                case 1:
                    downloadImage(false);
                    break;
                case 2:
                    setAsWallpaper();
                    break;
            }
        }
    }

    /**
     * Shows the error view and hides the progress and photo views; a null fragment or one without
     * a view is left alone.
     */
    public static void showLoadError(RSSPhotoContentFragment fragment) {
        if(fragment != null) {
            System.gc();
            View fragmentView = fragment.getView();
            if(fragmentView != null) {
                View errorView = fragmentView.findViewById(R.id.photo_error);
                if(errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                }
                View progressView = fragmentView.findViewById(R.id.loading_progress);
                if(progressView != null) {
                    progressView.setVisibility(View.GONE);
                }
                View photoView = fragmentView.findViewById(R.id.photo);
                if(photoView != null) {
                    photoView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Always hides the error view and shows exactly one of progress or photo, depending on
     * isLoading.
     */
    public static void setLoading(RSSPhotoContentFragment fragment, boolean isLoading) {
        if(fragment != null) {
            View fragmentView = fragment.getView();
            if(fragmentView != null) {
                View errorView = fragmentView.findViewById(R.id.photo_error);
                if(errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                View progressView = fragmentView.findViewById(R.id.loading_progress);
                if(progressView != null) {
                    progressView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                }
                View photoView = fragmentView.findViewById(R.id.photo);
                if(photoView != null) {
                    photoView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * Each call builds its own request queue. The image is decoded within maxWidth by maxHeight in
     * RGB_565, which uses two bytes per pixel. A null bitmap shows the warning icon but leaves the
     * loading state as it is.
     */
    private void loadImage(String url) {
        com.android.volley.RequestQueue queue = com.android.volley.toolbox.Volley.newRequestQueue(getActivity());

        com.android.volley.Request loader = new com.android.volley.toolbox.ImageRequest(
                url,
                new com.android.volley.Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        Bitmap bitmap = (Bitmap) response;
                        if (photoView != null) {
                            if (bitmap != null) {
                                // A bitmap with either side at 2048 or more, such as 2048 by 1536,
                                // is scaled down and the original recycled before display.
                                if (bitmap.getHeight() >= 2048 || bitmap.getWidth() >= 2048) {
                                    Bitmap bmp = ImageUtils.scaleDownBitmap(bitmap);
                                    bitmap.recycle();
                                    bitmap = bmp;
                                }
                                photoView.setImageBitmap(bitmap);
                                setLoading(RSSPhotoContentFragment.this, false);
                            } else {
                                photoView.setImageResource(R.drawable.ic_action_warning_red);
                            }
                        }
                    }
                }, this.maxWidth, this.maxHeight, Bitmap.Config.RGB_565,
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        // A 301, 302 or 303 reloads from the Location header through a new
                        // loadImage call per hop; any other status, or no response at all, shows
                        // the error view.
                        if(error.networkResponse != null) {
                            int statusCode = error.networkResponse.statusCode;
                            // Follow redirects manually
                            if (HttpURLConnection.HTTP_MOVED_PERM == statusCode || HttpURLConnection.HTTP_MOVED_TEMP == statusCode || HttpURLConnection.HTTP_SEE_OTHER == statusCode) {
                                String redirUrl = error.networkResponse.headers.get("Location");
                                loadImage(redirUrl);
                            } else {
                                showLoadError(RSSPhotoContentFragment.this);
                            }
                        } else {

                            showLoadError(RSSPhotoContentFragment.this);
                        }
                    }
                }
        );

        // 30 second timeout with one retry, and a backoff multiplier of 1.0, so the retry also
        // gets 30 seconds.
        loader.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 1, 1.0F));
        queue.add(loader);
    }

    /**
     * Both buttons share the listener, which tells them apart by the which argument.
     */
    private void showDialog(String message, DialogInterface.OnClickListener listener) {
        new android.support.v7.app.AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .create()
                .show();
    }

    /**
     * An empty media link does nothing. Below API 9 the bitmap comes from the shared loader and
     * goes to WallpaperSetTask; otherwise the image is downloaded with the wallpaper flag set.
     */
    private void setAsWallpaper() {
        if(this.mediaLink != null && !this.mediaLink.equals("")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                imageLoader.get(this.mediaLink, createDownloadListener(this));
            } else {
                downloadImage(true);
            }
        }
    }


    /**
     * The file name comes from the link's last path segment, so for a link ending in
     * /a/photo.png?x=1 the segment is photo.png. Wallpaper mode renames it to wallpaper.png, and
     * save mode keeps photo.png. A missing name becomes wallpaper.jpg or image.jpg.
     */
    private void downloadImage(boolean setAsWallpaper) {
        Uri theUri = Uri.parse(this.mediaLink);
        if(theUri != null) {
            String filename = theUri.getLastPathSegment();
            // Only the last name of the decoded segment is kept, and "." or ".." counts as no
            // name, so the file stays in the pictures folder.
            if(filename != null) {
                filename = new File(filename).getName();
                if(filename.equals(".") || filename.equals("..")) {
                    filename = "";
                }
            }
            if(setAsWallpaper) {
                if(filename == null || "".equals(filename)) {
                    filename = "wallpaper.jpg";
                } else {
                    int dotIndex = filename.lastIndexOf(".");
                    // Keeps only the extension from the last dot, so photo.large.png becomes
                    // wallpaper.png and a name with no dot becomes wallpaper.jpg.
                    filename = dotIndex >= 0 ? "wallpaper" + filename.substring(dotIndex) : "wallpaper.jpg";
                }
            } else {
                if(filename == null || "".equals(filename)) {
                    filename = "image.jpg";
                }
            }
            String dirUri = getWallpaperDirectoryUri();
            String pathUri = null;
            if(dirUri != null) {
                // The name is URI-encoded before joining, so my photo.jpg becomes my%20photo.jpg
                // in the destination URI.
                pathUri = dirUri + File.separator + Uri.encode(filename);
            }
            // For a wallpaper, an earlier file with the same fixed name is deleted first, and the
            // media scanner is told about the path so the gallery index can drop it.
            if(pathUri != null && setAsWallpaper) {
                Uri deprecatedUri = Uri.parse(pathUri);
                if(deprecatedUri != null) {
                    File file = new File(deprecatedUri.getPath());
                    if(file.exists()) {
                        file.delete();
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, deprecatedUri);
                        getActivity().sendBroadcast(mediaScanIntent);
                    }
                }
            }
            downloadManager = (DownloadManager) getActivity().getSystemService(
                    Context.DOWNLOAD_SERVICE);
            if (downloadManager != null) {
                DownloadManager.Request request = new DownloadManager.Request(theUri);

                // A wallpaper download is titled with the folder name; a save is titled with the
                // file name.
                request.setTitle(getString(setAsWallpaper ? R.string.set_picture_as_download_manager_title : R.string.default_download_manager_title, setAsWallpaper ? "Cool Wallpapers" : filename));
                if(pathUri != null) {
                    request.setDestinationUri(Uri.parse(pathUri));
                } else {
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, filename);
                }

                // The id returned by enqueue is stored and passed to
                // PhotoWallpaperReceiver.registerDownload with the wallpaper flag.
                downloadId = downloadManager.enqueue(request);

                PhotoWallpaperReceiver.registerDownload(getActivity(), downloadId, setAsWallpaper);
            }
        }
    }

    /**
     * On a completion broadcast, looks up the stored download and, if it succeeded, opens a
     * chooser to attach its local file as an image, with read and write access granted to the
     * chosen app.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && context != null) {
                String action = intent.getAction();
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);

                    Cursor c = manager.query(query);
                    if(null!=c && c.moveToFirst()){
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

                        switch (status) {
                            case DownloadManager.STATUS_SUCCESSFUL:
                                String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                Uri uri = Uri.parse(uriString);
                                if(uri != null) {
                                    Intent view = new Intent(Intent.ACTION_ATTACH_DATA);
                                    view.setDataAndType(uri, "image/*");
                                    view.putExtra("mimeType", "image/*");
                                    view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                    context.startActivity(Intent.createChooser(view, "Neither do I"));
                                }
                                break;
                        }

                    }
                }
            }
        }
    };

    /**
     * Used only on the pre-API 9 wallpaper path: a non-null bitmap goes to WallpaperSetTask, which
     * reports back through onWallpaperSet.
     */
    private static com.android.volley.toolbox.ImageLoader.ImageListener createDownloadListener(final RSSPhotoContentFragment fragment) {
        return new com.android.volley.toolbox.ImageLoader.ImageListener() {
            @Override
            public final void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isImmediate) {
                if(response != null && response.getBitmap() != null) {
                    if(fragment != null) {
                        new WallpaperSetTask(fragment.getActivity(), fragment).execute(response.getBitmap());
                    }
                }
            }

            @Override
            public final void onErrorResponse(com.android.volley.VolleyError error) {
            }
        };
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public final void onWallpaperSet(boolean success) {
        // Shows a long toast saying whether setting the wallpaper worked.
        Toast.makeText(getActivity(), success ? R.string.wallpaper_set_successfully : R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
    }

    /**
     * Writes the static default first, even when there is no view, so pages created later start in
     * the same state. The panel is shown only when visible is true and this page has a caption; in
     * every other case it is hidden.
     */
    public final void setCaptionsVisible(boolean visible, boolean animate) {
        captionsVisibleByDefault = visible;
        View view = getView();
        if(view != null) {
            SlidingPanel slidingPanel = view.findViewById(R.id.textHolder);
            if(slidingPanel != null) {
                if(visible) {
                    if(!visible) {
                        visible = false;
                    } else if(this.hasCaption) {
                        visible = true;
                    } else {
                        visible = false;
                    }
                }
                slidingPanel.setShown(visible, animate);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies the shared default now that the view exists; it may have changed since
        // onCreateView.
        setCaptionsVisible(captionsVisibleByDefault, false);
        // Clears leftover drawables, shows progress and starts the load. An empty link, or a photo
        // view that onCreateView never set because the loader was null, goes straight to the error
        // view.
        if(this.photoView != null && mediaLink != null && !mediaLink.equals("")) {
            photoView.setImageDrawable(null);
            photoView.setBackgroundDrawable(null);
            setLoading(this, true);
            loadImage(mediaLink);
        } else {
            showLoadError(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.mediaLink = bundle.getString("media_link");
            if(this.mediaLink == null) {
                this.mediaLink = "";
            }
            this.title = bundle.getString("title");
            if(this.title == null) {
                this.title = "";
            }
            this.link = bundle.getString("link");
            if(this.link == null) {
                this.link = "";
            }
            this.openLinkInApp = bundle.getBoolean("OPEN_LINK_IN_APP", false);
            this.summary = bundle.getString("summary");
            if(this.summary == null) {
                this.summary = "";
            }
            this.formattedDate = bundle.getString("FORMATTED_DATE");
            if(this.formattedDate == null) {
                this.formattedDate = "";
            }
            // A page counts as captioned when its title or summary is non-empty; the date is not
            // considered.
            this.hasCaption = !"".equals(this.title) || !"".equals(this.summary);
            this.maxWidth = bundle.getInt("PARAM_MAX_WIDTH", 1024);
            this.maxHeight = bundle.getInt("PARAM_MAX_HEIGHT", 1024);

            // The fragment adds menu items only when it was given arguments.
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        refreshMenuItem = menu.findItem(R.id.refresh);
        if(refreshEnabled && refreshMenuItem != null) {
            refreshMenuItem.setEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.photo_feed_details_fragment, container, false);

        // Views are wired up only when a loader has been set; otherwise the inflated layout is
        // returned untouched.
        if (rootView != null && imageLoader != null) {
            photoView = rootView.findViewById(R.id.photo);
            errorView = rootView.findViewById(R.id.photo_error);
            // Let the pager take over edge swipes only while the photo is not zoomed
            photoView.setOnMatrixChangeListener(new com.github.chrisbanes.photoview.OnMatrixChangedListener() {
                @Override
                public void onMatrixChanged(android.graphics.RectF rect) {
                    if (photoView != null) {
                        // A scale of 1.0 means not zoomed, the only state in which swipes at the
                        // photo's edge pass to the pager.
                        photoView.setAllowParentInterceptOnEdge(photoView.getScale() == 1.0f);
                    }
                }
            });
            // Stays in the loading state until onActivityCreated starts the request or shows the
            // error.
            setLoading(this, true);

            TextView textView = rootView.findViewById(R.id.title);
            if(textView != null) {
                textView.setText(title);
            }

            textView = rootView.findViewById(R.id.caption);
            if(textView != null) {
                textView.setText(summary);
            }

            SlidingPanel slidingPanel = rootView.findViewById(R.id.textHolder);
            if(slidingPanel != null) {
                // Same rule as setCaptionsVisible: shown only if the default is on and the page
                // has a caption.
                boolean isVisible = captionsVisibleByDefault;
                if(isVisible) {
                    isVisible = isVisible && hasCaption;
                }
                slidingPanel.setShown(isVisible, false);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Drops the image references so the bitmap memory can be reclaimed while the pager keeps
        // the fragment. Nulling photoView makes a late Volley response skip display, because
        // onResponse checks it first.
        if(photoView != null) {
            photoView.setImageDrawable(null);
            photoView.setBackgroundDrawable(null);
            photoView = null;
        }
        System.gc();
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Captions returns true without doing anything here; save maps to code 1 and wallpaper to
        // code 2.
        switch(item.getItemId()) {
            case R.id.captions:
                break;
            case R.id.save_to_gallery:
                requestStorageAction(1);
                break;
            case R.id.set_as_wallpaper:
                requestStorageAction(2);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A grant reruns the action for its code; a denial or a cancelled request, which gives
        // empty arrays, does nothing.
        switch (requestCode) {
            case 1:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    downloadImage(false);
                }

                break;
            case 2:

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsWallpaper();
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
