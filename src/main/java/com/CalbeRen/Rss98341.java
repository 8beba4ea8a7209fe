/*
 * Configures a photo-grid feed screen by overriding hooks of RSSActivityBase. It supplies the feed
 * URL and title from string resources, a PhotoGridAdapter with a "16:9" ratio, span limits, a
 * decoration and a theme. After the superclass setup, onCreate finds the swipe_container view and
 * makes a swipe-down gesture call refreshFeed(true). onFeedStarting and onFeedStopped switch that
 * view's spinner on and off, and do nothing when the layout has no such view. The binding helper
 * is one static instance that is created on first use and shared by all instances of this class.
 */
package com.CalbeRen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Rss98341 extends RSSActivityBase {

    /**
     * Static, so one checker serves every instance; isParentReachable asks it with the "material"
     * key.
     */
    private static AndromoActivity.ThemeChecker parentChecker = new AndromoActivity.ThemeChecker();
    /**
     * Stays null until the first getItemBindingUtils call fills it.
     */
    private static ItemBindingUtilsImpl cachedBindingUtils;
    
    private final boolean useDefaultTitle = true;
    private final boolean showFeedHeader = true;
    /**
     * Assigned in onCreate and left null when the layout lacks swipe_container, which is why both
     * feed hooks test for null before using it.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private final boolean allowCustomWindowColor = false;
    private boolean enableItemAnimation = true;
    private boolean enableDecorations = true;
    
    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Rss98341_activity_title);
    }

    @Override
    protected final int getClickAction() {
        return RSSActivityBase.ClickAction.ACTION_OPEN_IN_APP;
    }

    @Override
    protected final void prepareIntent(Intent intent) {
        // Each put replaces any earlier value stored in the given intent under the same key.
        intent.putExtra("PHOTO_WALLPAPER", true);
        intent.putExtra("PHOTO_DOWNLOAD", true);
        intent.putExtra("PHOTO_TEXT", false);
    }

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Rss98341_rss_feed_url);
    }

    @Override
    protected final void onFeedStopped() {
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
    protected final String getActivityType() {
        return "RSS Photo Feed";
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
        return allowCustomWindowColor;
    }

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        // Because the field is static, the helper built on the first call is returned to later
        // instances as well.
        if (cachedBindingUtils == null) {
            cachedBindingUtils = new ItemBindingUtilsImpl();
        }
        return cachedBindingUtils;
    }

   @Override
    protected RecyclerView.Adapter createAdapter() {
        // The activity itself is passed as the first three arguments, and the aspect ratio is
        // given as a string.
        return new PhotoGridAdapter(this, this, this,
                "16:9");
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

    /**
     * Landscape allows at most 5 spans and portrait at most 4, with a minimum of 4 spans and a
     * minimum span size of 180. How these limits combine is decided in the base class.
     */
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
        return 4;
    }

    @Override
    protected int getLayoutStyle() {
        return 1;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final Intent getUpIntent() {
        return ActivityIntents.createUpIntent(this, Rss98341.class);
    }

    @Override
    protected final int getThemeResourceId() {
        return R.style.ActivityTheme_Rss98341;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected void setContentView() {
        // The swipe-to-refresh wiring in onCreate depends on this layout containing a view with
        // the id swipe_container.
        setContentView(R.layout.photo_feed_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // findViewById below returns null unless a content view has already been set by this
        // point.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Rss98341_activity_title);
        swipeRefreshLayout = findViewById(R.id.swipe_container);
        if (null != swipeRefreshLayout) {
            // Allow the user to fetch fresh data by swiping down
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
               @Override
               public final void onRefresh() {
                   // Every swipe asks for a fresh fetch. The spinner shown by the swipe is turned
                   // off again only when onFeedStopped runs.
                   refreshFeed(true);
               }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are added before the superclass call, and that call's return value decides whether
        // the menu is shown.
        getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
