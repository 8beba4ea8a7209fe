package com.CalbeRen;

import android.content.Context;

import java.util.Date;

/** What a cell shows of one row, and who hears a tap or a long press on it. */
public abstract class ListItem {

    CharSequence title;
    String summary;
    Date date;
    int layoutResId;
    int position;
    /**
     * Passed to Glide by the binder when loading the thumbnail.
     */
    Context context;
    OnItemClickListener clickListener;
    OnItemLongClickListener longClickListener;
}
