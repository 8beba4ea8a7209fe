/*
 * Serves DiffUtil as a callback over two cursors. Each comparison first moves both cursors to the
 * rows asked for, so their positions change on every call.
 */
package com.CalbeRen;

import android.database.Cursor;
import android.support.v7.util.DiffUtil;

/**
 * Compares two cursors' rows: the same _id is the same item; of the first fetchLimit rows the
 * contents are compared column by column, later rows count as changed. At most resultsLimit rows
 * of each are compared.
 */
public class CursorDiffCallback extends DiffUtil.Callback {

    private final Cursor oldCursor;
    private final Cursor newCursor;
    private final int resultsLimit;
    private final int fetchLimit;

    public CursorDiffCallback(Cursor oldCursor, Cursor newCursor, int resultsLimit, int fetchLimit) {
        this.oldCursor = oldCursor;
        this.newCursor = newCursor;
        this.resultsLimit = resultsLimit;
        this.fetchLimit = fetchLimit;
    }

    @Override
    public int getOldListSize() {
        // Capping at resultsLimit keeps the diff to the rows an adapter shows. For example, 800
        // rows with a limit of 500 give a size of 500.
        return Math.min(oldCursor.getCount(), resultsLimit);
    }

    @Override
    public int getNewListSize() {
        return Math.min(newCursor.getCount(), resultsLimit);
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        oldCursor.moveToPosition(oldPosition);
        newCursor.moveToPosition(newPosition);
        // Both cursors need an _id column, since getColumnIndexOrThrow throws
        // IllegalArgumentException without one.
        return oldCursor.getLong(oldCursor.getColumnIndexOrThrow("_id"))
                == newCursor.getLong(newCursor.getColumnIndexOrThrow("_id"));
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        // Rows at or past fetchLimit count as changed without being read. With a limit of 100,
        // only positions 0 to 99 are compared.
        if (oldPosition >= fetchLimit || newPosition >= fetchLimit) {
            return false;
        }
        oldCursor.moveToPosition(oldPosition);
        newCursor.moveToPosition(newPosition);
        String[] columns = newCursor.getColumnNames();
        for (String column : columns) {
            int oldIndex = oldCursor.getColumnIndex(column);
            // Only the new cursor's columns are checked, and a column missing from the old cursor
            // counts as a change. String.valueOf turns a null value into "null", so two nulls
            // match.
            if (oldIndex < 0 || !String.valueOf(oldCursor.getString(oldIndex)).equals(
                    String.valueOf(newCursor.getString(newCursor.getColumnIndex(column))))) {
                return false;
            }
        }
        return true;
    }
}
