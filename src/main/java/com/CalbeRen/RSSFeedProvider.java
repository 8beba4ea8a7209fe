/*
 * Serves the channels and entries tables through a ContentProvider. The UriMatcher maps each URI
 * to its table. A channels/# URI narrows a query to that row. Cursors returned from query are
 * registered on their URI. Update, delete and new inserts notify that URI so those cursors
 * refresh. An insert that finds its channel link already stored returns the existing row without
 * any notification.
 */
package com.CalbeRen;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The feeds' channels and entries in SQLite: content://com.CalbeRen.provider.RSSFeed/channels,
 * channels/# and entries. Inserting a channel whose link is stored already returns that row.
 */
public class RSSFeedProvider extends ContentProvider {

    private static final String AUTHORITY = "com.CalbeRen.provider.RSSFeed";
    /**
     * Codes returned by MATCHER.match; any URI outside the three patterns gives NO_MATCH.
     */
    private static final int CHANNELS = 1;
    private static final int CHANNEL_ID = 2;
    private static final int ENTRIES = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "channels", CHANNELS);
        // "#" matches only a numeric segment, such as channels/5.
        MATCHER.addURI(AUTHORITY, "channels/#", CHANNEL_ID);
        MATCHER.addURI(AUTHORITY, "entries", ENTRIES);
    }

    private SQLiteOpenHelper helper;

    private static final class Database extends SQLiteOpenHelper {
        Database(Context context) {
            // Database version 1; onUpgrade is empty, so raising the version number leaves the
            // tables as they are.
            super(context, "rssfeed.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // link is UNIQUE, so a second channel with the same link would make db.insert return
            // -1; insert looks the link up first.
            db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, "
                    + "link TEXT UNIQUE, last_update TEXT)");
            db.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "channel_id INTEGER, title TEXT, summary TEXT, description TEXT, content TEXT, "
                    + "link TEXT, media_link TEXT, pubdate TEXT, _data TEXT, thumb TEXT, "
                    + "last_update TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new Database(getContext());
        return true;
    }

    /**
     * channels and channels/# both map to the channels table; any other URI throws
     * IllegalArgumentException, which covers getType and every read or write.
     */
    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CHANNELS:
            case CHANNEL_ID:
                return "channels";
            case ENTRIES:
                return "entries";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // For channels/5, any selection from the caller is replaced by "_id=?" with argument "5".
        if (MATCHER.match(uri) == CHANNEL_ID) {
            selection = "_id=?";
            selectionArgs = new String[] { uri.getLastPathSegment() };
        }
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
        // Registers the cursor on this URI so notifyChange on the same URI marks it stale.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (table.equals("channels")) {
            Cursor cursor = db.query(table, new String[] { "_id" }, "link=?",
                    new String[] { values.getAsString("link") }, null, null, null);
            try {
                // A stored link returns that row's id under CHANNELS_URI and skips both the insert
                // and the notification.
                if (cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(RssFeedContract.ChannelContract.CHANNELS_URI,
                            cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        long id = db.insert(table, null, values);
        notifyChange(uri);
        // db.insert returns -1 on failure, which yields null; otherwise the row id is appended,
        // for example entries plus id 12 gives entries/12.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only the caller's selection picks the rows here; the id in a channels/# URI is not
        // applied.
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Returns a directory type for every matched URI, channels/# included.
        return "vnd.android.cursor.dir/vnd.com.CalbeRen." + table(uri);
    }
}
