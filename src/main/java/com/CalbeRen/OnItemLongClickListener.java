package com.CalbeRen;

/** A long press on a cell of a CursorListAdapter; true when it was handled. */
public interface OnItemLongClickListener {

    /**
     * Returning false leaves the long press to the view's default handling.
     */
    boolean onItemLongClick(ItemViewHolder holder);
}
