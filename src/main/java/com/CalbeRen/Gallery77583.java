/*
 * Shows a grid of photo thumbnails bundled as app assets, opens a detail activity when one is
 * tapped, and offers set-as-wallpaper and share actions from a long-press context menu. The
 * adapter turns file names from a string array into asset paths and loads them through a shared
 * thumbnail cache. A wallpaper request first checks the storage write permission. It stores
 * pendingAction and pendingPosition so the permission callback, or the rationale dialog's
 * listener, can resume the request. The photo is then copied to the public pictures folder,
 * registered in the media store and handed to a "set as" chooser, with a direct WallpaperManager
 * write as fallback. wallpaperPending is shared with a broadcast receiver that is registered in
 * onCreate and unregistered in onDestroy, and it turns the system's wallpaper-change broadcast
 * into a success toast.
 */
package com.CalbeRen;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery77583 extends AndromoActivity implements ItemClickListener {

	PhotoIndexAdapter adapter;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Evaluated once when the class loads; the static nested holder reads it too, to decide which
	 * menu entries exist.
	 */
	private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
	private static boolean shareEnabled = true;
	int themeColor;
	private int lastPosition;
	/**
	 * Set just before a direct WallpaperManager write, then cleared on failure or by the receiver
	 * once it has shown the success toast.
	 */
	private boolean wallpaperPending;
	private final BroadcastReceiver wallpaperReceiver;
	private static AndromoActivity.ThemeChecker navHelper = new AndromoActivity.ThemeChecker();
	/**
	 * columnWidth and spanCount are computed from the display in onCreate; layoutType 1 selects
	 * the grid and 0 a single-column list.
	 */
	private int columnWidth, spanCount, layoutType;
	/**
	 * pendingPosition and pendingAction survive the asynchronous permission request; pendingAction
	 * 2 doubles as the request code matched in onRequestPermissionsResult.
	 */
	private int pendingPosition;
	int pendingAction;
	
	public Gallery77583() {
		// -1 marks the theme color as unresolved, so onCreate fetches it.
		themeColor = -1;
		lastPosition = -1;
		wallpaperPending = false;
		wallpaperReceiver = new WallpaperChangeReceiver();
		columnWidth = 0;
		spanCount = 0;
		layoutType = 1;
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	protected boolean isDetailActivity() {
		return false;
	}

	protected boolean isParentReachable() {
		return navHelper.isParentReachable(this, "material");
	}
	
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery77583_activity_title);
	}

	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	private Uri copyPhotoToStorage(final int pos, final boolean isWallpaper) {
		Uri uri = null;
		String photo_path = getPhotoPath(pos);
		String file_name = "";
		String file_extension = "";
		File dir = null;
		File file = null;
		if(photo_path != "") {
			uri = Uri.parse(photo_path);
			if(uri != null) {
				file_name = uri.getLastPathSegment();
				// A name without a dot has no extension; a wallpaper then gets ".jpg".
				int dot_index = file_name == null ? -1 : file_name.lastIndexOf(".");
				file_extension = dot_index >= 0 ? file_name.substring(dot_index) : "";
				if(isWallpaper) {
					if(file_name == null || "".equals(file_name)) {
						file_name = "wallpaper";
						file_extension = ".jpg";
					} else {
						if(dot_index < 0) {
							file_extension = ".jpg";
						}
						file_name = "wallpaper";
					}
				} else {
					if(file_name == null || "".equals(file_name)) {
						file_name = "image";
						file_extension = ".jpg";
					}
				}
				// getExternalStoragePublicDirectory exists only from API 8, so older builds
				// assemble the same folder by hand.
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
					dir = new File(android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cool Wallpapers");
				} else {
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cool Wallpapers");
				}
				if(!dir.exists()) {
					dir.mkdirs();
				}
				String path = dir.getAbsolutePath();
				if(path != null) {
					path = uniqueFileName(path, file_name, file_extension);
				}
				if(path != null) {
					uri = Uri.parse(path);
					if(uri != null) {
						file = new File(uri.getPath());
					}
				} else {
					uri = null;
				}
				if(file != null) {
					try {
						copyStream(getResources().getAssets().openFd(photo_path), file);
						// Asks the media scanner to index the copy so gallery apps and the media
						// store can see it.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
						sendBroadcast(intent);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return uri;
	}
	
	/**
	 * Looks the file up in the external images table by its DATA path and returns a content Uri
	 * built from the row id. If no row exists but the file does, a row is inserted. If neither
	 * holds, the result is null. The cursor is closed on every path.
	 */
	private static Uri findOrInsertMediaUri(Context con, File file) {
		String filePath = file.getAbsolutePath();
		Uri uri = null;
		ContentResolver resolver = con.getContentResolver();
		Cursor c = resolver.query(Media.EXTERNAL_CONTENT_URI, 
				new String[] { Media._ID }, 
				Media.DATA + "=? ", 
				new String[] { filePath }, null);
		if(c != null && c.moveToFirst()) {
			int id = c.getInt(c.getColumnIndex(Media._ID));
			uri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		} else if(file.exists()) {
			ContentValues values = new ContentValues();
			values.put(Media.DATA, filePath);
			uri = resolver.insert(Media.EXTERNAL_CONTENT_URI, values);
		}
		if(c != null) {
			c.close();
		}
		return uri;
	}
	
	private static String uniqueFileName(String path, String name, String ext) {
		String file_name = name + ext;
		File path_test = new File(path, file_name);
		int file_index = 0;
		while(path_test.exists()) {
			file_index++;
			file_name = name + file_index + ext;
			path_test = new File(path, file_name);
		}
		return "file://" + path + File.separator + file_name;
	}
	
	/**
	 * Streams the asset through an 8 KB buffer; errors are logged and rethrown to the caller after
	 * the streams are closed in finally.
	 */
	private static void copyStream(AssetFileDescriptor src, File destFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buf = new byte[8192];
			int bytesRead;
			in = new BufferedInputStream(src.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destFile));
			while((bytesRead = in.read(buf)) != -1) {
				out.write(buf, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if(in != null) {
					in.close();
				}
				if(out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}
	
    /**
     * Builds "Gallery77583/gallery_0/<name>" from the photo_files array, or "" for an empty entry.
     * The adapter indexes a different array, so positions must line up between the two.
     */
    private String getPhotoPath(int position) {
        Resources res = getResources();
        String photo_files[] = res.getStringArray(R.array.Gallery77583_photo_files);
        if(photo_files[position] != "") {
        	String bundle_parent = "Gallery77583";
        	String gallery_id = "gallery_" + 0;
        	String photo_path = bundle_parent + "/" + gallery_id + "/" + photo_files[position];
            return photo_path;
        } else {
        	return "";
        }
    }
    
	/**
	 * From Gingerbread on, or when CompatHelper asks for it, the work goes to the "set as"
	 * chooser. Otherwise the asset is streamed straight into WallpaperManager.
	 */
	private void applyWallpaper(final int pos) {
		if(wallpaperEnabled) {
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD || CompatHelper.useSetAsIntent()) {
				launchSetAsIntent(pos);
			} else {
				String photo_path = getPhotoPath(pos);
				if(photo_path != "") {
					try {
						// Raised before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
						// follows is recognised as this activity's request.
						wallpaperPending = true;
						InputStream is = getResources().getAssets().open(photo_path);
						WallpaperManager wm = WallpaperManager.getInstance(this);
						wm.setStream(is);
						is.close();
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	/**
	 * Copies the photo to shared storage, resolves its media store Uri and offers it through an
	 * ACTION_ATTACH_DATA chooser, so the user picks the app that applies it.
	 */
	private void launchSetAsIntent(final int pos) {
		if(wallpaperEnabled) {
			String photo_path = getPhotoPath(pos);
			if(photo_path != "") {
				Uri uri = copyPhotoToStorage(pos, wallpaperEnabled);
				Uri media_uri = findOrInsertMediaUri(this, new File(uri.getPath()));
				if(media_uri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					String mime_type = "image/*";
					intent.setDataAndType(media_uri, mime_type);
					intent.putExtra("mimeType", mime_type);
					// The chosen app is granted access to the media Uri.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					try {
						startActivity(chooser);
					} catch (final android.content.ActivityNotFoundException e) {
						if(CompatHelper.hasFallback()) {
							CompatHelper.showFallback(this);
						} else {
							try {
								if(photo_path != "") {
									try {
										wallpaperPending = true;
										InputStream is = getResources().getAssets().open(photo_path);
										WallpaperManager wm = WallpaperManager.getInstance(this);
										wm.setStream(is);
										is.close();
										getActivityTitleForAnalytics();
									} catch (IOException ee) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (final NullPointerException ep) {
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Must stay paired with the unregisterReceiver call in onDestroy; the receiver lives for
		// the whole activity lifetime.
		registerReceiver(wallpaperReceiver, filter);
		
		if(themeColor == -1) {
			themeColor = MainActivity.GetThemeColor(this);
		}
		
		setToolbarTitle(R.string.Gallery77583_activity_title);
		
		recyclerView = findViewById(R.id.recycler);
		if(recyclerView != null) {
			Display display= ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Columns start at a third of the shorter side. On 1080x1920: min(360, 640)=360,
			// 1080/360=3 columns, width 360. On 1000x1600: min(333, 533)=333, 1000/333=3, but 3 <
			// 3.003, so 4 columns of 250.
			columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			spanCount = display.getWidth() / columnWidth;
			// Round the column count up so the thumbnails fill the whole width
			if(spanCount < (double) display.getWidth() / columnWidth) {
				spanCount += 1;
			}
			columnWidth = display.getWidth() / spanCount;
			
			recyclerView.setHasFixedSize(true);
			// The constructor fixes layoutType at 1, so the grid branch is the one taken.
			switch (layoutType) {
			case 0:
				layoutManager = new LinearLayoutManager(this);
				break;
			case 1:
				layoutManager = new GridLayoutManager(this, spanCount);
				break;
			default:
				layoutManager = new LinearLayoutManager(this);
				break;
			}
			recyclerView.setLayoutManager(layoutManager);

			adapter = new PhotoIndexAdapter(this, columnWidth, this);
			
			if(layoutType == 1) {
				// Spacing is added only for the grid; the list layout has no decoration.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
			}

			recyclerView.setAdapter(adapter);
		}
		
		LinearLayout content_banner = findViewById(R.id.contentAdLayout);
		// Banner ads go into contentAdLayout here, and again in onDelayedAdLoad.
		AdLoader.loadAds(this, content_banner);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public final void onIndexSelected(int position) {
		Class<?> cls = null;
		try {
			cls = Class.forName("com.CalbeRen.Gallery" + 77583 + "_Content");
		} catch (ClassNotFoundException exc) { }
		if(cls != null) {
			Intent detail = new Intent(this, cls);
			detail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			detail.putExtra("index_position", position);
			ActivityLauncher.launch(this, detail);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context menu items carry the adapter position as their item id and the action as their
		// group (1 wallpaper, 3 share), as set in ThumbnailHolder.onCreateContextMenu.
		int pos = item.getItemId();
		if(pos != -1) {
			switch(item.getGroupId()) {
			case 2:
				break;
			case 1:
				if(wallpaperEnabled) {
					pendingAction = 2;
					pendingPosition = pos;
					
					// Without the write permission, either a rationale dialog or a direct request
					// with code 2 follows. Either way, applyWallpaper runs later from
					// onRequestPermissionsResult. With the permission granted, it runs at once.
					if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String title = getString(R.string.file_save_permission_request);
							PermissionClickListener listener = new PermissionClickListener(this);
							new android.support.v7.app.AlertDialog.Builder(this).setMessage(title).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
						} else {
							String[] permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
							ActivityCompat.requestPermissions(this, permissions, 2);
						}
					} else {
						applyWallpaper(pendingPosition);
					}
				}
				break;
			case 3:
				if(shareEnabled) {
					Intent chooser = null;
					if(shareEnabled) {
						Intent share_intent = new Intent(Intent.ACTION_SEND);
						share_intent.setType("image/jpeg");
						String photo_path = getPhotoPath(pos);
						if(photo_path != "") {
							// Shares through a content Uri under the app's asset provider
							// authority, so no copy to storage and no storage permission is
							// needed.
							String authority = "com.CalbeRen.provider.FileAssetProvider";
							Uri uri = Uri.parse("content://" + authority + "/" + photo_path);
							share_intent.putExtra(Intent.EXTRA_STREAM, uri);
							chooser = Intent.createChooser(share_intent, getString(R.string.share_using));
						}
					}
					if(chooser != null) {
						startActivity(chooser);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode) {
		case 2:
			// An empty result array counts as denial, so nothing is applied.
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				applyWallpaper(pendingPosition);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
		LinearLayout banner_layout = findViewById(R.id.contentAdLayout);
		AdLoader.loadAds(this, banner_layout);
	}

	/**
	 * Static nested class, so it reaches only the outer class's static flags. Item count and names
	 * come from the photo_index_files array.
	 */
	public static final class PhotoIndexAdapter extends RecyclerView.Adapter {

		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail;
			private ItemClickListener clickListener;
			public ThumbnailHolder(View v, int size, ItemClickListener listener) {
				super(v);
				thumbnail = null;
				clickListener = listener;
				v.setOnClickListener(this);
				// A context menu is attached only when at least one action is enabled.
				if(wallpaperEnabled || shareEnabled) {
					v.setOnCreateContextMenuListener(this);
				}
				thumbnail = v.findViewById(R.id.thumbnail);
				if(thumbnail != null) {
					// Each thumbnail is a square as wide as one grid column.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
				}
			}
			@Override
			public final void onClick(View view) {
				if(clickListener != null) {
					int position = getAdapterPosition();
					clickListener.onIndexSelected(position);
				}
			}
			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo cmi) {
				int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if(wallpaperEnabled) {
					// The item id carries the adapter position so onContextItemSelected knows
					// which photo was chosen.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if(shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}

		private ItemClickListener listener;
		private int thumbnailSize;
		Resources resources;
		String[] photoFiles;
		private ThumbnailCache imageLoader = null;
		private final LayoutInflater inflater;
		int photoFilesArrayId = R.array.Gallery77583_photo_index_files;

		public PhotoIndexAdapter(Context context, int thumbSize, ItemClickListener itemClickListener) {
			inflater = LayoutInflater.from(context);
			imageLoader = ThumbnailCache.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoFilesArrayId);
			thumbnailSize = thumbSize;
			listener = itemClickListener;
		}

		@Override
		public final int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
			if(thumbnailHolder != null) {
				if(thumbnailHolder.thumbnail != null) {
					// Same asset path scheme as getPhotoPath, built from the index array.
					String photo_path = "Gallery77583" + "/" + "gallery_0" + "/" + photoFiles[position];

					ThumbnailLoadTask task = new ThumbnailLoadTask(thumbnailHolder.thumbnail, photo_path);
					// The tag records which path the view currently expects. On a cache hit the
					// drawable is shown at once and the tag cleared.
					thumbnailHolder.thumbnail.setTag(photo_path);

					BitmapDrawable cachedDrawable = imageLoader.loadThumbnail(photo_path, task);
					if(cachedDrawable != null) {
						thumbnailHolder.thumbnail.setImageDrawable(cachedDrawable);
						thumbnailHolder.thumbnail.setTag(null);
					}
				}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
			ThumbnailHolder holder = new ThumbnailHolder(v, thumbnailSize, listener);
			return holder;
		}

	}

	/**
	 * Inner class so it can read and clear the activity's wallpaperPending. A change reported
	 * while the flag is down produces no toast.
	 */
	final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if(wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

}
