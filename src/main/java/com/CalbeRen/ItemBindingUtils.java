package com.CalbeRen;

/** Shows an item in a cell. */
public interface ItemBindingUtils {

    /**
     * Holders are reused across items, so each call overwrites what the last item set.
     */
    void bind(ItemViewHolder holder, ListItem item);
}
