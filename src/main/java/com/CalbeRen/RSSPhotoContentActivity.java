/*
 * Shows feed items as swipeable photo pages: the adapter turns each cursor row into a photo
 * fragment, and every fragment gets one image loader that the activity builds lazily. Extras read
 * in onReadExtras decide which menu items stay and whether captions start shown. The caption flag
 * is then pushed to the fragments when the captions item is toggled, when the menu is prepared
 * with text disabled, and on each page scroll or selection. Each fragment also writes the flag
 * into a static default on the fragment class, so the activity and all pages share one caption
 * setting.
 */
package com.CalbeRen;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Date;
import java.util.Map;

public class RSSPhotoContentActivity extends RSSContentActivity implements ViewPager.OnPageChangeListener {
    /**
     * Created on the first createPagerAdapter call and reused by every adapter built after that.
     */
    private com.android.volley.toolbox.ImageLoader imageLoader = null;
    private boolean wallpaperEnabled = false;
    private boolean downloadEnabled = false;
    private boolean textEnabled = true;
    /**
     * Caption state applied to pages: starts true, is overwritten by the PHOTO_TEXT extra and is
     * flipped by the captions menu item.
     */
    private boolean captionsVisible = true;

    /**
     * Builds one photo fragment per cursor row and hands each one the display size and the shared
     * loader.
     */
    public final class PhotoFeedPagerAdapter extends FragmentCursorPagerAdapter {
        private com.android.volley.toolbox.ImageLoader imageLoader = null;
        /**
         * These 1024 fallbacks are replaced in the constructor by the display's pixel size, which
         * each fragment uses as its maximum decode size.
         */
        private int screenWidth = 1024;
        private int screenHeight = 1024;

        public PhotoFeedPagerAdapter(Context context, FragmentManager manager, com.android.volley.toolbox.ImageLoader imageLoader) {
            super(context, manager);
            this.imageLoader = imageLoader;
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            this.screenWidth = dm.widthPixels;
            this.screenHeight = dm.heightPixels;
        }

        @Override
        public final Fragment createFragment(Cursor c) {
            try {
                String title = c.getString(c.getColumnIndexOrThrow("title"));
                String link = c.getString(c.getColumnIndexOrThrow("link"));
                String mediaLink = c.getString(c.getColumnIndexOrThrow("media_link"));
                if(mediaLink == null || mediaLink.equals("")) {
                    mediaLink = c.getString(c.getColumnIndexOrThrow("thumb"));
                }
                String summary = c.getString(c.getColumnIndexOrThrow("summary"));
                if(summary == null) {
                    summary = "";
                }
                String pubDate = c.getString(c.getColumnIndexOrThrow("pubdate"));
                String formattedDate = "";
                if(pubDate != null && !pubDate.equals("")) {
                    Date parsedDate = DateTextFormatter.parseDate(pubDate);
                    // The date text is relative to the moment this page's fragment is built, not
                    // the moment it is shown.
                    Date refDate = new Date();
                    if(parsedDate != null) {
                        formattedDate = DateTextFormatter.formatRelative(parsedDate, refDate);
                    }
                }
                // The caption state at creation time is passed along as the page's initial
                // visibility.
                return RSSPhotoContentFragment.newInstance(mediaLink, title, link, summary, formattedDate, openLinkInApp, captionsVisible, screenWidth, screenHeight, this.imageLoader);
            } catch (CursorIndexOutOfBoundsException e) {
                return null;
            }
        }
    }

    @Override
    protected final FragmentCursorPagerAdapter createPagerAdapter() {
        // The request queue and loader are made once per activity instance; later calls reuse
        // them.
        if(imageLoader == null) {
            com.android.volley.RequestQueue queue = com.android.volley.toolbox.Volley.newRequestQueue(this);
            imageLoader = new com.android.volley.toolbox.ImageLoader(queue, ImageUtils.getImageCache());
        }
        return new PhotoFeedPagerAdapter(this, getSupportFragmentManager(), imageLoader);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(pager != null) {
            // Converts 16 dp to pixels at the current density, for example 32 px at density 2.0.
            int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
            pager.setPageMargin(pageMargin);
        }
    }

    @Override
    protected final int getOptionsMenuId() {
        return R.menu.photo_feed_content_options_menu;
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each of the two unpinned styles for its pinned counterpart; any other style id is
        // returned unchanged.
        int resId = super.getDetailOverridesResId();
        if(resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if(resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[]{};
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return true;
    }

    @Override
    protected void onReadExtras(Bundle extras) {
        // With no extras, all flags keep their field defaults: wallpaper and download off,
        // captions on.
        if(extras != null) {
            this.wallpaperEnabled = extras.getBoolean("PHOTO_WALLPAPER", false);
            this.downloadEnabled = extras.getBoolean("PHOTO_DOWNLOAD", false);
            // Captions default to on when the extra is missing; the caption state, and the static
            // default that fragments created afterwards start from, follow it.
            this.textEnabled = extras.getBoolean("PHOTO_TEXT", true);
            this.captionsVisible = this.textEnabled;
            RSSPhotoContentFragment.captionsVisibleByDefault = this.textEnabled;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if(itemId == R.id.captions) {
            // Flips the shared state and animates it onto each tracked fragment that has a
            // position, then returns true so the item counts as handled here.
            this.captionsVisible = !this.captionsVisible;
            for(Map.Entry<Object, Integer> entry : pagerAdapter.getFragmentEntries()) {
                Integer position = entry.getValue();
                Object obj = entry.getKey();
                if(obj instanceof RSSPhotoContentFragment) {
                    RSSPhotoContentFragment fragment = (RSSPhotoContentFragment) obj;
                    if (position != null) {
                        fragment.setCaptionsVisible(this.captionsVisible, true);
                    }
                }
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(menu != null) {
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
            // Save is also removed below API 9, the level where DownloadManager, which the
            // fragment's save path uses, first exists.
            if (!this.downloadEnabled || Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                menu.removeItem(R.id.save_to_gallery);
            }
            // With text disabled, the captions item is dropped and each tracked page's panel is
            // hidden without animation; this repeats every time the menu is prepared.
            if (!this.textEnabled) {
                menu.removeItem(R.id.captions);
                for (Map.Entry<Object, Integer> entry : pagerAdapter.getFragmentEntries()) {
                    Integer position = entry.getValue();
                    Object obj = entry.getKey();
                    if (obj instanceof RSSPhotoContentFragment) {
                        RSSPhotoContentFragment fragment = (RSSPhotoContentFragment) obj;
                        if (position != null) {
                            fragment.setCaptionsVisible(false, false);
                        }
                    }
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_feed_details_main);
    }

    @Override
    protected final ViewPager createPager() {
        // The pager in photo_feed_details_main must be a VolleyImageViewPager, or this cast
        // throws.
        return (VolleyImageViewPager)findViewById(R.id.pager);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "RSS Photo Content";
    }

    // Page change callbacks: keep caption visibility of the current and next page in sync
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, position is the left page and position + 1 is the page coming in, so
        // both visible pages get the current caption state.
        RSSPhotoContentFragment previousFragment = (RSSPhotoContentFragment) pagerAdapter.getItem(position);
        if(previousFragment != null) {
            previousFragment.setCaptionsVisible(this.captionsVisible, false);
        }
        RSSPhotoContentFragment nextFragment = (RSSPhotoContentFragment) pagerAdapter.getItem(position+1);
        if(nextFragment != null) {
            nextFragment.setCaptionsVisible(this.captionsVisible, false);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Reapplies the state to the settled page without animation, covering a page that was not
        // on screen during the drag.
        RSSPhotoContentFragment selectedFragment = (RSSPhotoContentFragment) pagerAdapter.getItem(position);
        if(selectedFragment != null) {
            selectedFragment.setCaptionsVisible(this.captionsVisible, false);
        }
    }
}
