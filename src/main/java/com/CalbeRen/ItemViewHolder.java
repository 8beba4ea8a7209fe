/*
 * Finds the cell's thumbnail and title views once by id. Taps and long presses on the whole cell
 * are forwarded to whichever listeners the most recent bind stored.
 */
package com.CalbeRen;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** A cell: its title and thumbnail views, and the listeners of the item bound to it. */
public class ItemViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener, View.OnLongClickListener {

    final ImageView thumbnail;
    final TextView title;
    /**
     * Replaced on every bind and may be null, in which case a tap does nothing.
     */
    OnItemClickListener clickListener;
    OnItemLongClickListener longClickListener;

    public ItemViewHolder(View view) {
        super(view);
        thumbnail = view.findViewById(R.id.thumbnail);
        title = view.findViewById(R.id.title);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onItemClick(view, this);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // A long press counts as handled only when a listener exists and returns true; otherwise
        // false lets the system treat it as unhandled.
        return longClickListener != null && longClickListener.onItemLongClick(this);
    }
}
