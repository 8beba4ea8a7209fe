package com.CalbeRen;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store as apps targeting SDK 28 see it, where a row is made for a file by its
 * path (_data); Robolectric's own refuses that. Rows are looked up by _data=?.
 */
public class LegacyMediaStore extends ContentProvider {

    /**
     * A path's row id is its index plus one, so the first insert gets id 1.
     */
    private final List<String> paths = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id" });
        // Only args[0] is read, so callers must pass the path as the first selection argument.
        int index = paths.indexOf(args[0]);
        if (index >= 0) {
            cursor.addRow(new Object[] { index + 1 });
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A repeated path gets a new row, but queries return the first match's id.
        paths.add(values.getAsString("_data"));
        return ContentUris.withAppendedId(uri, paths.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }
}
