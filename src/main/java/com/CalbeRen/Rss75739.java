/*
 * Supplies fixed configuration to RSSActivityBase for one photo feed screen: the feed URL, title
 * and theme come from resources named for this class, items go to a PhotoGridAdapter, and taps
 * open RSSPhotoContentActivity. onCreate calls the superclass first, then sets the toolbar title
 * and wires pull-to-refresh to refreshFeed(true). The SwipeRefreshLayout found there is shared
 * with onFeedStarting and onFeedStopped, which turn its spinner on and off. The binding helper and
 * theme checker are static, so every instance of this class shares them.
 */
package com.CalbeRen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Rss75739 extends RSSActivityBase {

    /**
     * Created lazily by getItemBindingUtils; because it is static, one object serves every
     * activity of this class.
     */
    private static ItemBindingUtilsImpl itemBindingUtils;
    private static AndromoActivity.ThemeChecker themeChecker = new AndromoActivity.ThemeChecker();
    /**
     * Null until onCreate finds it, and stays null when the layout has no swipe_container, so
     * every use is null-checked.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private final boolean isSwipeEnabled = true;
    private final boolean isNavEnabled = true;
    private final boolean isCustomColorHandled = false;
    private boolean isTitleVisible = true;
    private boolean isBackEnabled = true;

    @Override
    protected final int getClickAction() {
        return ClickAction.ACTION_OPEN_IN_APP;
    }

    @Override
    protected final void prepareIntent(Intent intent) {
        // Sets three boolean flags: wallpaper and download on, text off.
        intent.putExtra("PHOTO_WALLPAPER", true);
        intent.putExtra("PHOTO_DOWNLOAD", true);
        intent.putExtra("PHOTO_TEXT", false);
    }

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Rss75739_rss_feed_url);
    }

    @Override
    protected final String getActivityType() {
        return "RSS Photo Feed";
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
       // This activity fills the first three constructor parameters, and "16:9" is passed as a
       // ratio string.
       return new PhotoGridAdapter(this, this, this, "16:9");

    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Rss75739_activity_title);
    }

    @Override
    protected final void onFeedStopped() {
        // Hides the spinner, and is skipped when no swipe_container was found.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected final void onFeedStarting() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    protected final Class<?> getDetailActivityClass() {
        return RSSPhotoContentActivity.class;
    }

    @Override
    protected float getDecorationSize() {
        return 4.0f;
    }

    @Override
    protected int getDecorationType() {
        return 1;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return isCustomColorHandled;
    }

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        // The first call from any instance creates the helper, and every later call returns that
        // same object.
        if( itemBindingUtils == null ) {
            itemBindingUtils = new ItemBindingUtilsImpl();
        }
        return itemBindingUtils;
    }

    @Override
    protected int getLayoutColumns() {
        return 3;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0.0f;
    }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180.0f;
    }

    @Override
    protected int getLayoutMinSpans() {
        // Portrait minimum and maximum span counts are both 4, while landscape allows up to 5.
        return 4;
    }

    @Override
    protected int getLayoutStyle() {
        return 1;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final Intent getUpIntent() {
        return ActivityIntents.createUpIntent(this, Rss75739.class);
    }

    @Override
    protected final int getThemeResourceId() {
        return R.style.ActivityTheme_Rss75739;
    }



    @Override
    protected boolean isParentReachable() {
        return themeChecker.isParentReachable(this, "material");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Rss75739_activity_title);

        if( isSwipeEnabled ) {
            // findViewById returns null when the current content view has no swipe_container.
            swipeRefreshLayout = findViewById(R.id.swipe_container);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public final void onRefresh() {
                        // Pulling down reloads the feed, while onFeedStarting and onFeedStopped
                        // switch the spinner.
                        refreshFeed(true);
                    }
                });
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
        // Returns the superclass result, which decides whether the inflated menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }


    @Override
    protected void setContentView() {
        // Implements the superclass's no-argument hook by passing photo_feed_main to the Activity
        // overload that takes a layout id.
        setContentView(R.layout.photo_feed_main);
    }



}
