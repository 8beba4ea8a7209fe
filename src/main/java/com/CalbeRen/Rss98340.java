/*
 * Shows an RSS photo feed as a grid by overriding hooks of RSSActivityBase. The feed URL and title
 * come from this class's string resources, a PhotoGridAdapter built with "16:9" draws the items,
 * and item taps go to RSSPhotoContentActivity with the extras set in prepareIntent. onCreate
 * connects the swipe_container view to refreshFeed(true), and onFeedStarting and onFeedStopped
 * turn its spinner on and off. Each use of refreshLayout first checks for null.
 */
package com.CalbeRen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Rss98340
	extends RSSActivityBase
{

	/**
	 * Static, so every instance of this activity shares one checker; isParentReachable passes it
	 * this activity and "material".
	 */
	private static AndromoActivity.ThemeChecker parentChecker = new AndromoActivity.ThemeChecker();
	private static ItemBindingUtilsImpl itemBindings;


	private SwipeRefreshLayout refreshLayout;
	private final boolean enableRefresh = true;
	private final boolean enableSpanSizing = true;
	private final boolean tintWindow = false;
	private boolean enableNavigation = true;
	private boolean enableToolbar = true;

	public Rss98340()
	{
		super();
	}


	@Override
	protected final int getClickAction()
	{
		return RSSActivityBase.ClickAction.ACTION_OPEN_IN_APP;
	}


	@Override
	protected final void prepareIntent(Intent intent)
	{
		intent.putExtra("PHOTO_WALLPAPER", true);
		intent.putExtra("PHOTO_DOWNLOAD", true);
		intent.putExtra("PHOTO_TEXT", false);
	}



	@Override
	protected final String getFeedUrl()
	{
		return this.getString(R.string.Rss98340_rss_feed_url);
	}


	@Override
	protected final String getActivityType()
	{
		return "RSS Photo Feed";
	}


	@Override protected RecyclerView.Adapter createAdapter()
	{
		// The activity itself fills all three leading adapter parameters, so it must keep
		// implementing whatever types those parameters need.
		return new PhotoGridAdapter(this, this, this, "16:9");
	}


	@Override
	protected final String getActivityTitle()
	{
		return this.getString(R.string.Rss98340_activity_title);
	}


	@Override
	protected final void onFeedStopped()
	{
		// The field is null until onCreate finds swipe_container, and stays null if the layout has
		// no such view, so the feed still runs without a refresh control.
		if (refreshLayout != null)
		{
			refreshLayout.setRefreshing(false);
		}
	}


	@Override
	protected final void onFeedStarting()
	{
		if (refreshLayout != null)
		{
			refreshLayout.setRefreshing(true);
		}
	}


	@Override
	protected final Class<?> getDetailActivityClass()
	{
		return RSSPhotoContentActivity.class;
	}


	@Override
	protected float getDecorationSize()
	{
		return 4f;
	}

	@Override
	protected int getDecorationType()
	{
		return 1;
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}


	@Override
	public ItemBindingUtils getItemBindingUtils()
	{
		// The static field is filled on the first call, and every later call from any instance of
		// this class returns that same object.
		if (itemBindings == null)
		{
			itemBindings = new ItemBindingUtilsImpl();
		}

		return itemBindings;
	}

	@Override
	protected int getLayoutColumns()
	{
		return 3;
	}

	@Override
	protected boolean getLayoutMatchNaturalSpanSize()
	{
		return true;
	}

	@Override
	protected float getLayoutMaxSpanSize()
	{
		return 0;
	}

	@Override
	protected int getLayoutMaxSpansLandscape()
	{
		return 5;
	}

	@Override
	protected int getLayoutMaxSpansPortrait()
	{
		return 4;
	}

	@Override
	protected float getLayoutMinSpanSize()
	{
		return 180f;
	}

	@Override
	protected int getLayoutMinSpans()
	{
		return 4;
	}

	@Override
	protected int getLayoutStyle()
	{
		return 1;
	}


	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final Intent getUpIntent()
	{
		return ActivityIntents.createUpIntent(this, Rss98340.class);
	}

	@Override
	protected final int getThemeResourceId()
	{
		return R.style.ActivityTheme_Rss98340;
	}


	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isParentReachable(this, "material");
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setToolbarTitle(R.string.Rss98340_activity_title);

		// This method sets no content view itself, so the lookup can only succeed because it runs
		// after super.onCreate.
		refreshLayout = findViewById(R.id.swipe_container);
		if (refreshLayout != null)
		{
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
			{
				@Override
				public final void onRefresh()
				{
					// The outer instance is named because inside the anonymous listener "this"
					// refers to the listener.
					Rss98340.this.refreshFeed(true);
				}
			});
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}


	@Override
	public void onResume()
	{
		super.onResume();
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}


	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_feed_main);
	}
}
