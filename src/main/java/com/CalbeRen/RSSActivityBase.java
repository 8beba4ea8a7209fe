/*
 * Lists the entries of one RSS channel and keeps that channel fresh by asking RssService to fetch
 * the feed. On create and resume the activity registers a start receiver and calls refreshFeed.
 * refreshFeed makes sure a channel row exists for the feed URL, reads its id, and starts the
 * service when a refresh is forced or at least five minutes have passed since the last one. A
 * response receiver, registered only while a fetch runs, waits for the processed broadcast for
 * this URL, then stamps the channel's last_update and re-enables the refresh menu item. Loader 1
 * fills the list with the channel's entries, and item clicks open a detail activity or share the
 * entry.
 */
package com.CalbeRen;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

/**
 * Subclasses supply the feed URL, titles, detail activity, theme and click behaviour through the
 * abstract methods, while this class resolves the channel id and runs the refresh cycle.
 */
public abstract class RSSActivityBase extends
		AndromoRecyclerActivity implements
		android.support.v4.app.LoaderManager.LoaderCallbacks, 
		PhotoGridAdapter.ItemClickListener, PhotoGridAdapter.ItemLongClickListener {
	
	// Values returned by getClickAction()
	public static final class ClickAction
	{
		public static final int ACTION_OPEN_IN_APP = 1;
		public static final int ACTION_OPEN_IN_BROWSER = 2;
		public static final int ACTION_SHARE = 3;
		/**
		 * values() hands out a clone of this array, so callers cannot change the set of actions.
		 */
		private static final int[] VALUES = { ACTION_OPEN_IN_APP, ACTION_OPEN_IN_BROWSER, ACTION_SHARE };
		
		public static int[] values()
		{
			return VALUES.clone();
		}
		
		protected ClickAction()
		{}
	}
	
	/**
	 * Non-null only while a fetch started by refreshFeed is running; refreshFeed does nothing
	 * while it is set, so one screen starts at most one fetch at a time.
	 */
	private RSSResponseReceiver responseReceiver;
	private RSSStartReceiver    startReceiver;
	private String              feedUrl; 
	private MenuItem            refreshMenuItem;
	/**
	 * Set when a start broadcast arrives before the menu exists; onCreateOptionsMenu applies it
	 * once the refresh item is found.
	 */
	private boolean             refreshPending;
	
	/**
	 * -1 means not yet resolved; onCreate fills it from ActivityIntents unless it was set before
	 * that.
	 */
	int themeResourceId = -1;

	/**
	 * Stays -1 until refreshFeed finds the channel row; onCreate calls refreshFeed before
	 * initLoader so onCreateLoader queries with the resolved id.
	 */
	private long channelId = -1;
	
	private void registerStartReceiver()
	{
		// The null check lets both onCreate and onResume call this without registering twice;
		// onPause clears the field after unregistering.
		if(startReceiver == null)
		{
			IntentFilter iFilter = new IntentFilter("com.CalbeRen.intent.action.FEED_STARTING");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);
			startReceiver = new RSSStartReceiver();
			registerReceiver(startReceiver, iFilter);
		}
	}
		
	protected abstract Class<?> getDetailActivityClass();
	protected abstract String getFeedUrl();
	protected abstract void onFeedStarting();
	protected abstract void onFeedStopped();
	protected abstract String getActivityTitle();
	protected abstract String getActivityType();
	protected abstract Intent getUpIntent();
	protected abstract int getClickAction();
	protected abstract void prepareIntent(Intent intent);
	protected abstract int getThemeResourceId();

	@Override
	public final void onItemClick(Cursor cursor, int position) 
	{
		if(position >= 0)
		{
			Intent intent   = null;
			
			switch(getClickAction())
			{
			// No break here: the in-app case falls through, so both open actions share the extras
			// below, and the null check keeps its intent instead of building the browser one.
			case ClickAction.ACTION_OPEN_IN_APP:
				intent = new Intent(this, getDetailActivityClass());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("OPEN_LINK_IN_APP", false);
				
			case ClickAction.ACTION_OPEN_IN_BROWSER:
				if(intent == null)
				{
					intent = new Intent(this, getDetailActivityClass());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("OPEN_LINK_IN_APP", true);
				}
				
				// POSITION and CHANNELID let the detail activity reload the same channel's entries
				// and open the tapped one.
				intent.putExtra("POSITION", position);
				intent.putExtra("CHANNELID", channelId);
				intent.putExtra("FEED_LIST_ACTIVITY_TITLE", ActivityIntents.getActivityTitle(this, themeResourceId));
				intent.putExtra("SUPPRESS_ADMOB", false);
				intent.putExtra("SUPPRESS_ADS", false);
				intent.putExtra("UP_INTENT", getUpIntent());
				intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);
				intent.putExtra("ThemeResourceId", getThemeResourceId());
				
				break;
				
			// ACTION_SHARE shares the item through shareItem and builds no intent, so the launch
			// block below is skipped.
			case ClickAction.ACTION_SHARE:
				try
				{
					shareItem(cursor, position);
				}
				catch(android.content.ActivityNotFoundException e)
				{
					Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			
			// Only the two open actions get here with an intent; prepareIntent lets the subclass
			// add extras last, and if no activity handles the intent the list simply stays open.
			if(intent != null)
			{
				prepareIntent(intent);
				
				try
				{
					ActivityLauncher.launch(this, intent);
				}
				catch(android.content.ActivityNotFoundException anfe)
				{}
			}
		}
	}
	
	/**
	 * Does nothing while a fetch is running or when there is no feed URL; forcedRefresh skips both
	 * the five-minute check and the onFeedStarting call.
	 */
	public final void refreshFeed(boolean forcedRefresh)
	{
		boolean doRefresh = false;
		
		if(responseReceiver == null && feedUrl != null && !feedUrl.equals(""))
		{
			// Create new channel entry if necessary
			ContentResolver contentResolver = getContentResolver();
			ContentValues contentValues     = new ContentValues();
			contentValues.put("title", feedUrl);   // Temp assignment
			contentValues.put("link", feedUrl);

			// The insert returns the channel's row URI, which is queried below and whose id
			// becomes channelId; if the cursor is null or empty, no refresh starts and channelId
			// keeps its old value.
			Uri newUri = contentResolver.insert(RssFeedContract.ChannelContract.CHANNELS_URI, contentValues);
			
			// Check if 5 minutes passed since last refresh (or this is a brand new channel)
			String now      = DateTextFormatter.getCurrentDate();
			Cursor cursor   = contentResolver.query(newUri, null, null, null, null);
			
			if(cursor != null && cursor.moveToFirst())
			{
				channelId = ContentUris.parseId(newUri);
				
				if(forcedRefresh)
				{
					doRefresh = true;
				}
				else
				{
					String lastUpdate = cursor.getString(cursor.getColumnIndexOrThrow("last_update"));
					if(lastUpdate == null || lastUpdate.equals(""))
					{
						doRefresh = true;  // Hasn't been updated yet or is a brand new channel
					}
					else
					{
						// Get time when next update becomes due
						Date lastUpdateDate = DateTextFormatter.parseDate(lastUpdate);
						
						if(lastUpdateDate != null)
						{
							Calendar nextUpdate = Calendar.getInstance();
							nextUpdate.setTime(lastUpdateDate);
							nextUpdate.add(Calendar.MINUTE, 5);
							
							Date updateDue = nextUpdate.getTime();
							
							Date nowDate = DateTextFormatter.parseDate(now);
							
							// Example: last update at 10:00 makes updateDue 10:05; at 10:03
							// compareTo is positive and nothing happens, at 10:05 it is 0 and
							// still nothing, at 10:06 it is negative and a refresh starts. If
							// either date fails to parse, rc stays -1 and the refresh goes ahead.
							int rc = -1;
							
							if(updateDue != null && nowDate != null)
								rc = updateDue.compareTo(nowDate);  // If next update is due before "Now", update now
							
							if(rc < 0)
								doRefresh = true;
						}
						else
						{
							// An unparseable last_update is treated like a missing one.
							doRefresh = true;
						}
					}
				}
				
				cursor.close();
			}
			
			if(doRefresh)
			{
				if(!forcedRefresh)
					onFeedStarting();
				
				// The receiver is registered before the service starts, so a quick processed
				// broadcast is not missed.
				IntentFilter iFilter = new IntentFilter("com.CalbeRen.intent.action.FEED_PROCESSED");
				iFilter.addCategory(Intent.CATEGORY_DEFAULT);
				responseReceiver = new RSSResponseReceiver();
				registerReceiver(responseReceiver, iFilter);
				
				// last_update is blanked while the fetch runs; if the screen pauses before the
				// receiver writes a new stamp, the next refreshFeed sees an empty value and
				// fetches again.
				contentValues = new ContentValues();
				contentValues.put("last_update", "");
				contentResolver.update(RssFeedContract.ChannelContract.CHANNELS_URI, 
						contentValues, 
						"_id=?", 
						new String[] { "" + channelId });
				
				// The processed broadcast carries back the same URL, which is how the receivers
				// match it to this screen.
				Intent intent = new Intent(this, RssService.class);
				intent.putExtra("URL", feedUrl);
				intent.putExtra("CHANNEL_ID", channelId);
				intent.putExtra("MEDIA_SUPPORT", true);
				intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
				startService(intent);
			}
			else
			{
				unregisterResponseReceiver();
			}
		}
	}
	
	@Override
	public final void shareItem(Cursor cursor, int position) 
	{
		if(position >= 0)
		{
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			
			String title    = cursor.getString(cursor.getColumnIndexOrThrow("title"));
			String link     = cursor.getString(cursor.getColumnIndexOrThrow("link"));
			
			// A non-empty title gets a ": " suffix and is followed by the link.
			if(title != null && !title.equals(""))
				link = title + ": " + link;
			
			sendIntent.putExtra(Intent.EXTRA_TEXT,  link);
			
			// The text always goes through a chooser; when onItemClick calls this, it turns an
			// ActivityNotFoundException into a toast.
			startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() 
	{
		return getActivityTitle();
	}

	@Override
	protected String getActivityTypeForAnalytics() 
	{
		return getActivityType();
	}

	/**
	 * The null check and reset allow calls from both the response receiver and onPause.
	 */
	protected final void unregisterResponseReceiver()
	{
		if(responseReceiver != null)
		{
			unregisterReceiver(responseReceiver);
			responseReceiver = null;
		}
	}
	
	protected final void disableRefresh()
	{
		if(refreshMenuItem != null)
		{
			refreshMenuItem.setEnabled(false);
			refreshPending = false;
		}
		else
			refreshPending = true;
	}
	
	/**
	 * Also notifies the subclass through onFeedStopped and drops any pending disable, so a menu
	 * built later stays enabled.
	 */
	protected final void enableRefresh()
	{
		if(refreshMenuItem != null)
			refreshMenuItem.setEnabled(true);
		
		onFeedStopped();
		
		refreshPending = false; 
	}
	
	@Override
	protected boolean isDetailActivity() 
	{
		return false;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Each screen keeps its own feed URL, and its receivers compare incoming URLs against it.
		feedUrl = getFeedUrl();
		
		if(themeResourceId == -1)
			themeResourceId = ActivityIntents.getThemeResourceId(this);
		
		registerStartReceiver();
	    refreshFeed(false);
	    
		if(feedUrl != null && !feedUrl.equals(""))
		{
			LoaderManager mgr = getSupportLoaderManager();
			// Loader id 1 is the one onLoadFinished handles; without a feed URL no loader starts
			// and the list stays empty.
			mgr.initLoader(1, null, this);
		}
		
		AdLoader.loadAds(this, findViewById(R.id.contentAdLayout));
	}
		
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) 
	{
		String[] projection = { "_id", "title", "summary", "description", 
				"content", "link", "media_link", "pubdate", "_data", "thumb" }; 
	    String selection   = "channel_id = ?";
	    String[] args = new String[] { Long.toString(channelId) };
	    
	    return new CursorLoader(this, 
	    		RssFeedContract.EntryContract.ENTRIES_URI, projection, selection, args, null);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		refreshMenuItem = menu.findItem(R.id.refresh);
		
		if(refreshPending)
			disableRefresh();
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		
		AdLoader.loadAds(this, findViewById(R.id.contentAdLayout));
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
			// The cursor from loader 1 replaces the list's data; any other id is ignored.
			swapCursor(cursor);
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader loader) 
	{
		swapCursor(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == R.id.refresh)
		{
			// The menu refresh ignores the five-minute limit.
			refreshFeed(true);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() 
	{
		// Both receivers are removed, refresh is re-enabled and RssService is stopped, so no fetch
		// outlives the visible screen; onResume sets them up again.
		super.onPause();
		
		if(startReceiver != null)
		{
			unregisterReceiver(startReceiver);
			startReceiver = null;
		}
		
		unregisterResponseReceiver();
		
		enableRefresh();
		
		stopService(new Intent(this, RssService.class));
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
		registerStartReceiver();
	    refreshFeed(false);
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
	
	public class RSSStartReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String url = intent.getStringExtra("URL");
			// Only broadcasts for this screen's feed URL disable the refresh item.
			if(url != null && url.equals(feedUrl))
			{
				disableRefresh();
			}			
		}		
	}
	
	public class RSSResponseReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String url      = intent.getStringExtra("URL");
			boolean starting = intent.getBooleanExtra("STARTING", false);
			
			if(intent.getAction().equals("com.CalbeRen.intent.action.FEED_STARTING"))
			{
				disableRefresh();
			}
			else
			{
				// For this feed, STARTING false marks the end of the fetch: refresh is re-enabled,
				// the receiver removes itself, and last_update is set to now, restarting the
				// five-minute window that refreshFeed checks.
				if(url != null && url.equals(feedUrl))
				{
					if(!starting)
					{
						enableRefresh();
						unregisterResponseReceiver();
						
						String now = DateTextFormatter.getCurrentDate();
						
						ContentResolver contentResolver = getContentResolver();
						ContentValues contentValues     = new ContentValues();
						contentValues.put("last_update", now);
						contentResolver.update(RssFeedContract.ChannelContract.CHANNELS_URI, 
								contentValues, 
								"_id=?", 
								new String[] { "" + channelId });
					}
					else
					{
						disableRefresh();
					}
				}
			}
		}
	}
}
