package com.CalbeRen;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A page for each row of a cursor. The pages the pager holds are tracked with their positions.
 */
public abstract class FragmentCursorPagerAdapter extends FragmentStatePagerAdapter {

    private Cursor cursor;
    /**
     * Keys are the fragments instantiateItem returned, values their positions. Entries are added
     * there and removed in destroyItem.
     */
    private final Map<Object, Integer> fragments = new HashMap<>();

    public FragmentCursorPagerAdapter(Context context, FragmentManager manager) {
        super(manager);
    }

    public abstract Fragment createFragment(Cursor cursor);

    public void swapCursor(Cursor newCursor) {
        cursor = newCursor;
        // Makes the pager read getCount again and refresh its pages.
        notifyDataSetChanged();
    }

    public Cursor getCursor() {
        return cursor;
    }

    /** The pages the pager holds, each with its position. */
    public Set<Map.Entry<Object, Integer>> getFragmentEntries() {
        return fragments.entrySet();
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    /** The page held at the position, else a new one; null past the end of the cursor. */
    @Override
    public Fragment getItem(int position) {
        for (Map.Entry<Object, Integer> entry : fragments.entrySet()) {
            // The Integer is unboxed, so this compares values, not references.
            if (entry.getValue() == position) {
                return (Fragment) entry.getKey();
            }
        }
        // moveToPosition is false past the end of the cursor.
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        return createFragment(cursor);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may hand back a fragment it already holds or restored, without calling getItem.
        Object fragment = super.instantiateItem(container, position);
        fragments.put(fragment, position);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(object);
        super.destroyItem(container, position, object);
    }
}
