/*
 * Pages through the entries of one RSS channel, one per page, for the channel and start position
 * passed in the launching intent. onCreate reads the extras, then lets the subclass read its own,
 * builds the pager and adapter from subclass hooks and starts loader 1. The loader's cursor feeds
 * the adapter and moves the pager to the start position once. The toolbar shows the list's title,
 * and the options menu adds a share item for the current entry's title and link.
 */
package com.CalbeRen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public abstract class RSSContentActivity extends AndromoActivity 
	implements LoaderManager.LoaderCallbacks, ViewPager.OnPageChangeListener
{
	private long channelId = 0;
	/**
	 * Start page still to jump to; -1 means no jump is pending, which is also the case when the
	 * intent has no extras.
	 */
	private int position = -1;

	protected FragmentCursorPagerAdapter pagerAdapter;

	private boolean onlyShowItemsInFeed = false;
	private boolean suppressAdMob;
	private boolean suppressAds;
	private Intent  upIntent;
	protected ViewPager pager;
	
	String activityTitle = "";
	boolean openLinkInApp = false;
	int selectedPosition = -1;
	
	/**
	 * Returns the first non-empty value of content, description and summary, or an empty string
	 * when all three are null or empty.
	 */
	protected static String getContentText(Cursor cursor)
	{
		String text = cursor.getString(cursor.getColumnIndexOrThrow("content"));
		if(text == null || text.equals(""))
		{
			text = cursor.getString(cursor.getColumnIndexOrThrow("description"));
		}
		if(text == null || text.equals(""))
		{
			text = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
			text = (text != null) ? text : "";
		}
		
		return text;
	}

	protected abstract FragmentCursorPagerAdapter createPagerAdapter();
	protected abstract void onReadExtras(Bundle extras);
	protected abstract ViewPager createPager();
	protected abstract int getOptionsMenuId();
	
	@Override
	public void onPageScrollStateChanged(int state) 
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) 
	{
	}

	@Override
	protected String getActivityTitleForAnalytics() 
	{
		return activityTitle;
	}

	@Override
	public void onPageSelected(int position) 
	{
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
	
	public void onClick(View v) 
	{
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();

		if(extras != null)
		{
			// With extras but no POSITION, the pager starts at page 0.
			position = extras.getInt("POSITION", 0);
			channelId = extras.getLong("CHANNELID", -1);
			activityTitle = extras.getString("FEED_LIST_ACTIVITY_TITLE");
			openLinkInApp = extras.getBoolean("OPEN_LINK_IN_APP", false);
			suppressAdMob = extras.getBoolean("SUPPRESS_ADMOB", false);
			suppressAds = extras.getBoolean("SUPPRESS_ADS", false);
			upIntent = extras.getParcelable("UP_INTENT");
			onlyShowItemsInFeed = extras.getBoolean("ONLY_SHOW_ITEMS_IN_FEED", false);
			
			// Runs only when extras exist, after the shared extras are read.
			onReadExtras(extras);
		}

		if(activityTitle == null)
			activityTitle = "";
		
		setToolbarTitle(activityTitle);
		
		pager = createPager();
		// Keeps two pages on each side of the current one alive.
		pager.setOffscreenPageLimit(2);
		pagerAdapter = createPagerAdapter();
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		LoaderManager mgr = getSupportLoaderManager();
		// The pager and adapter exist before the loader starts, so onLoadFinished has somewhere to
		// put the cursor.
		mgr.initLoader(1, null, this);
		
		if(!suppressAds)
		{
			AdLoader.loadAdsAt(this, 
					findViewById(R.id.contentAdLayout),
					AdSettings.Location.CONTENT, suppressAdMob);
		}
   }
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) 
	{
	    String[] cols = new String[] { "_id", "title", "summary", 
	    		"description", "content", "link",  
	    		"media_link", "pubdate", "_data", 
	    		"thumb" }; 
	    
	    String channelIdString = Long.toString(channelId);
	    String whereClause = "channel_id = ?";
	    String[] args = new String[] { channelIdString };
	    
	    // Entries are then limited to those whose last_update is at or after the refresh date
	    // saved under this channel id in the RssRefreshDates preferences; without a saved date,
	    // every entry of the channel is shown.
	    if(onlyShowItemsInFeed)
	    {
	    	SharedPreferences prefs = getSharedPreferences("com.CalbeRen.RssRefreshDates", Context.MODE_PRIVATE);
	    	
	    	String refreshDate = null;
	    	
	    	if(prefs != null)
	    		refreshDate = prefs.getString(channelIdString, null);
	    	
	    	if(refreshDate != null)
	    	{
	    		whereClause += " AND last_update >= ?";
	    		args = new String[] { channelIdString, refreshDate };
	    	}
	    }
	    
	    return new CursorLoader(this, 
	    		RssFeedContract.EntryContract.ENTRIES_URI, cols, whereClause, args, null);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(getOptionsMenuId(), menu);
		
		// The subclass menu is inflated first, then a share item is added that always shows in the
		// toolbar with an icon.
		MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if(item != null)
        {
        	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        	
    		if(item != null)
    		{
    			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    			item.setIcon(R.drawable.ic_share_black_24dp);
    		}
        }

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		
		if(!suppressAds)
		{
			AdLoader.loadAdsAt(this, 
					findViewById(R.id.contentAdLayout),
					AdSettings.Location.CONTENT, suppressAdMob);
		}
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}
	
	@Override
	public void onLoadFinished(Loader loader, Object data) 
	{
		Cursor cursor = (Cursor)data;
		int id = loader.getId(); 
		switch(id)
		{
		case 1:
	    	if(pagerAdapter != null)
	    	{
	    		pagerAdapter.swapCursor(cursor);
	    	}
	    	if(pager != null && position >= 0)
	    	{
	    		// Jumps to the position from the launching intent when the cursor first loads,
	    		// without animation; later loads keep the page the user is on.
	    		pager.setCurrentItem(position, false);
			    onPageSelected(position);
			    position = -1;
	    	}
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader loader) 
	{
		pagerAdapter.swapCursor(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int menuItem = item.getItemId();
		
		switch(menuItem)
		{
		case android.R.id.home:
			// With no upIntent, super handles home.
			if(upIntent != null)
			{
				ActivityLauncher.launch(this, upIntent);
				
				return true;
			}
			return super.onOptionsItemSelected(item);
			
		case R.id.share:
			// The share text is "title: link", or the bare link when the title is empty, and it is
			// sent straight to ACTION_SEND without a chooser.
			int position = pager.getCurrentItem();
			
			Intent sendIntent = null;
			Cursor cursor = pagerAdapter.getCursor();
			if(position >= 0 && cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToPosition(position);
				
				String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
				String link  = cursor.getString(cursor.getColumnIndexOrThrow("link"));
				
				sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				title = String.valueOf(title);
				if(!title.equals(""))
					title += ": ";
				sendIntent.putExtra(Intent.EXTRA_TEXT,  title + link);
			}

			// Nothing to share until the items have been loaded
			if(sendIntent != null)
				startActivity(sendIntent);
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() 
	{
		super.onPause();
	 }
	
	@Override
	public void onResume() 
	{
		super.onResume();
	}
	
	@Override
	public void onStart() 
	{
		super.onStart();
	}
		
	@Override
	public void onStop() 
	{
		super.onStop();
	}
}
