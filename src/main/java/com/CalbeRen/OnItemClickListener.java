package com.CalbeRen;

import android.view.View;

/** A tap on a cell of a CursorListAdapter. */
public interface OnItemClickListener {

    /**
     * view is the cell's root view, the one the holder listens on.
     */
    void onItemClick(View view, ItemViewHolder holder);
}
