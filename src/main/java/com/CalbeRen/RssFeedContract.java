/*
 * Holds the content URIs for channels and entries under one provider authority. The nested classes
 * inherit BaseColumns' _ID and _COUNT column names.
 */
package com.CalbeRen;

import android.net.Uri;
import android.provider.BaseColumns;

public final class RssFeedContract {

  public static final class ChannelContract implements BaseColumns {
    public static final Uri CHANNELS_URI = Uri
        .parse("content://com.CalbeRen.provider.RSSFeed/channels");
  }

  public static final class EntryContract implements BaseColumns {
    public static final Uri ENTRIES_URI = Uri
        .parse("content://com.CalbeRen.provider.RSSFeed/entries");
    /**
     * A second entries path, distinct from ENTRIES_URI.
     */
    public static final Uri ENTRIES_LIST_URI = Uri
        .parse("content://com.CalbeRen.provider.RSSFeed/entrieslist");
  }
}
