package com.CalbeRen;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * A screen whose R.id.recycler shows the adapter from createAdapter(): as a list (layout style 0)
 * or as a grid. A grid has the fixed column count, or, with a minimum span size in dp, as many
 * spans as fit the screen's width, within the minimum and the orientation's maximum span count
 * and no wider than the maximum span size (0: no maximum).
 */
public abstract class AndromoRecyclerActivity extends AndromoActivity {

    private RecyclerView.Adapter adapter;

    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract int getLayoutStyle();

    protected abstract int getLayoutColumns();

    protected abstract int getLayoutMinSpans();

    protected abstract int getLayoutMaxSpansPortrait();

    protected abstract int getLayoutMaxSpansLandscape();

    protected abstract float getLayoutMinSpanSize();

    protected abstract float getLayoutMaxSpanSize();

    /** True: cells keep the adapter's aspect ratio; false: square cells. */
    protected abstract boolean getLayoutMatchNaturalSpanSize();

    /** 1: spacing between the cells, of getDecorationSize() dp; otherwise none. */
    protected abstract int getDecorationType();

    protected abstract float getDecorationSize();

    public abstract ItemBindingUtils getItemBindingUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recycler = findViewById(R.id.recycler);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width in dp: 1080 px at density 3 is 360 dp.
        float widthDp = metrics.widthPixels / metrics.density;
        // A list is one span, so each cell is the full width.
        int spans = getLayoutStyle() == 0 ? 1 : getLayoutColumns();
        if (getLayoutStyle() != 0 && getLayoutMinSpanSize() > 0) {
            boolean landscape = getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE;
            // With a 120 dp minimum span size, 360 dp fits 3 spans. The cast rounds down.
            spans = (int) (widthDp / getLayoutMinSpanSize());
            if (getLayoutMaxSpanSize() > 0) {
                // With a 100 dp maximum span size, ceil(360 / 100) = 4 spans is the least that
                // keeps each span within it, so 4 replaces 3.
                spans = Math.max(spans, (int) Math.ceil(widthDp / getLayoutMaxSpanSize()));
            }
            spans = Math.min(spans, landscape ? getLayoutMaxSpansLandscape()
                    : getLayoutMaxSpansPortrait());
            // The minimum span count is applied last, so it wins when it exceeds the orientation's
            // maximum.
            spans = Math.max(spans, getLayoutMinSpans());
        }
        recycler.setLayoutManager(getLayoutStyle() == 0 ? new LinearLayoutManager(this)
                : new GridLayoutManager(this, spans));
        if (getDecorationType() == 1) {
            recycler.addItemDecoration(new GridSpacingDecoration(this, getDecorationSize()));
        }
        // Cell sizes and binding utils are set before setAdapter, so the first binds already use
        // them.
        adapter = createAdapter();
        if (adapter instanceof CursorListAdapter) {
            CursorListAdapter listAdapter = (CursorListAdapter) adapter;
            // Cell width in pixels: 1080 / 4 = 270. Integer division drops any remainder.
            listAdapter.setItemSize(metrics.widthPixels / spans, getLayoutMatchNaturalSpanSize());
            listAdapter.setItemBindingUtils(getItemBindingUtils());
        }
        recycler.setAdapter(adapter);
    }

    /**
     * Adapters other than a CursorListAdapter ignore the cursor.
     */
    public void swapCursor(Cursor cursor) {
        if (adapter instanceof CursorListAdapter) {
            ((CursorListAdapter) adapter).swapCursor(cursor);
        }
    }
}
