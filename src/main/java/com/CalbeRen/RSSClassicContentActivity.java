/*
 * Shows one RSS entry per page in a web-view pager, building each page's fragment from the
 * matching cursor row and choosing the options menu from the current entry's link, while extras,
 * loading and sharing come from RSSContentActivity.
 */
package com.CalbeRen;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

public class RSSClassicContentActivity extends RSSContentActivity 
{
	public final class ContentPagerAdapter extends FragmentCursorPagerAdapter
	{
		public ContentPagerAdapter(Context context, FragmentManager fm) 
		{
			super(context, fm);
		}
		
		@Override
		public final Fragment createFragment(Cursor cursor) 
		{
			String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
			String link  = cursor.getString(cursor.getColumnIndexOrThrow("link"));
			// Text falls back from content to description to summary through getContentText.
			String text  = RSSClassicContentActivity.getContentText(cursor);
			
			String dateStr = "";
			String pubDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
			// An empty or unparseable pubdate gives an empty date string; otherwise the date is
			// shown relative to the current time.
			if(pubDate != null && !pubDate.equals(""))
			{
				Date pd = DateTextFormatter.parseDate(pubDate);
				Date now = new Date();
				dateStr = pd != null ? DateTextFormatter.formatRelative(pd, now) : "";
			}
			
			return RSSContentFragment.newInstance(title, link, text, dateStr, openLinkInApp);
		}
	}
	
	@Override
	protected final FragmentCursorPagerAdapter createPagerAdapter()
	{
		return new ContentPagerAdapter(this, getSupportFragmentManager());
	}
	
	@Override
	protected final void onReadExtras(Bundle extras) 
	{}

	@Override
	protected final ViewPager createPager() 
	{
		// The layout's pager view must be a WebViewPager for this cast.
		return (WebViewPager)findViewById(R.id.pager);
	}

	@Override
	protected final int getOptionsMenuId() 
	{
		String link = "";
		Cursor cursor = pagerAdapter.getCursor();
		// Before the cursor loads or the pager exists, link stays empty and the menu without
		// refresh is used; the refresh menu needs both openLinkInApp and a non-empty link on the
		// current page.
		if(cursor != null && pager != null)
		{
			cursor.moveToPosition(pager.getCurrentItem());
			link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
		}
		
		return (openLinkInApp && !link.equals("")) ? R.menu.rss_content_options_menu
				: R.menu.rss_content_options_menu_no_refresh;
	}

	@Override
	protected String getActivityTypeForAnalytics() 
	{
		return "RSS Content";
	}

	@Override
	public String[] getParentClassNamesArray() 
	{
		return new String[0];
	}

	@Override
	protected boolean isDetailActivity() 
	{
		return true;
	}

	@Override
	protected boolean isParentReachable() 
	{
		return true;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected void setContentView() 
	{
		setContentView(R.layout.rss_details_main);
	}
}
