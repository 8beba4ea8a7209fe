package com.CalbeRen;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stores the items of one refresh of a channel: an item already stored under the same link (or,
 * without a link, the same title) is updated, others are inserted. Every item written is stamped
 * with the refresh's time in last_update.
 */
public final class FeedWriter {

    private static final Pattern IMAGE = Pattern.compile("<img[^>]+src=[\"']([^\"']+)[\"']",
            Pattern.CASE_INSENSITIVE);

    private final ContentResolver resolver;
    private final long channelId;
    private final boolean mediaSupport;
    private final boolean isPinterest;
    private String lastUpdate;
    private String channelTitle;
    private ContentValues item;

    public FeedWriter(ContentResolver resolver, long channelId, boolean mediaSupport,
            boolean isPinterest) {
        this.resolver = resolver;
        this.channelId = channelId;
        this.mediaSupport = mediaSupport;
        this.isPinterest = isPinterest;
    }

    public void start() {
        // Must be called before the first item. Every item of this refresh gets the same stamp.
        lastUpdate = DateTextFormatter.getCurrentDate();
    }

    public void setChannelTitle(String title) {
        channelTitle = title;
    }

    public void startItem() {
        item = new ContentValues();
    }

    /** Sets a field of the open item; the first non-empty value of a field is kept. */
    public void setField(String column, String value) {
        // Null, empty and repeated values are ignored, as is anything set while no item is open.
        if (item != null && value != null && !value.isEmpty() && !item.containsKey(column)) {
            item.put(column, value);
        }
    }

    public void endItem() {
        ContentValues values = item;
        // Must follow startItem. Clearing the item first means later fields are dropped until the
        // next item opens.
        item = null;
        String description = values.getAsString("description");
        // Content is preferred over description for the summary. A summary the feed gave is kept
        // as is.
        String text = values.containsKey("content") ? values.getAsString("content") : description;
        if (!values.containsKey("summary") && text != null) {
            // fromHtml strips the tags and leaves U+FFFC where images stood; each becomes a space.
            values.put("summary", Html.fromHtml(text).toString().replace('\uFFFC', ' ').trim());
        }
        // Pinterest gives a pin's picture only inside the description's HTML.
        if (isPinterest && description != null && !values.containsKey("media_link")) {
            Matcher matcher = IMAGE.matcher(description);
            if (matcher.find()) {
                values.put("media_link", matcher.group(1));
            }
        }
        // Without media support, both media fields are dropped, even one found in the Pinterest
        // description. Otherwise a missing thumb takes media_link, which may be null.
        if (!mediaSupport) {
            values.remove("media_link");
            values.remove("thumb");
        } else if (!values.containsKey("thumb")) {
            values.put("thumb", values.getAsString("media_link"));
        }
        values.put("channel_id", channelId);
        values.put("last_update", lastUpdate);

        // An item is matched within its channel by link, or by title when it has no link. With
        // neither, there is no query and it is always inserted.
        String key = values.containsKey("link") ? "link" : "title";
        String[] args = { String.valueOf(channelId), values.getAsString(key) };
        Uri uri = RssFeedContract.EntryContract.ENTRIES_URI;
        Cursor cursor = args[1] == null ? null : resolver.query(uri, new String[] { "_id" },
                "channel_id=? AND " + key + "=?", args, null);
        long id = -1;
        if (cursor != null) {
            // When several rows match, the first is updated.
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            }
            cursor.close();
        }
        if (id < 0) {
            resolver.insert(uri, values);
        } else {
            resolver.update(uri, values, "_id=?", new String[] { String.valueOf(id) });
        }
    }

    /** Stores the channel's title, where the feed gave one. */
    public void finish() {
        // A missing or empty title leaves the stored one unchanged.
        if (channelTitle != null && !channelTitle.isEmpty()) {
            ContentValues values = new ContentValues();
            values.put("title", channelTitle);
            resolver.update(RssFeedContract.ChannelContract.CHANNELS_URI, values, "_id=?",
                    new String[] { String.valueOf(channelId) });
        }
    }
}
