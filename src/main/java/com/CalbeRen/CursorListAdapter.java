package com.CalbeRen;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * A cell for each row of a cursor, at most RESULTS_LIMIT of them. A new cursor is diffed against
 * the old one when animateChanges is set, so only changed cells are redrawn.
 */
public abstract class CursorListAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    /**
     * Cap on the number of cells, and on the rows the diff compares.
     */
    static final int RESULTS_LIMIT = 500;
    /** Rows whose contents are compared when diffing; later rows are redrawn. */
    static final int FETCH_LIMIT = 100;

    protected boolean animateChanges;
    /** The colour behind a cell until its thumbnail shows. */
    protected final ColorDrawable indicator = new ColorDrawable();
    protected int itemWidth;
    protected int itemHeight;
    protected final LayoutSpec layoutSpec;
    private final String aspectRatio;
    private ItemBindingUtils bindingUtils;
    private Cursor cursor;

    /** aspectRatio is "width:height", such as "16:9". */
    protected CursorListAdapter(LayoutSpec layoutSpec, String aspectRatio) {
        this.layoutSpec = layoutSpec;
        this.aspectRatio = aspectRatio;
    }

    protected abstract DiffUtil.DiffResult calculateDiff(Cursor oldCursor, Cursor newCursor,
            int resultsLimit, int fetchLimit);

    public abstract ListItem buildItem(Context context, Cursor cursor, int position);

    /** Cells are width pixels wide; with natural size they keep the aspect ratio, else square. */
    public void setItemSize(int width, boolean naturalSize) {
        String[] ratio = aspectRatio.split(":");
        itemWidth = width;
        // Height is width × h / w, multiplied before dividing: 270 with "16:9" gives 2430 / 16 =
        // 151. The ratio must be two integers around a colon, or parsing throws.
        itemHeight = naturalSize
                ? width * Integer.parseInt(ratio[1]) / Integer.parseInt(ratio[0]) : width;
    }

    public void setItemBindingUtils(ItemBindingUtils bindingUtils) {
        this.bindingUtils = bindingUtils;
    }

    /** The cursor moved to the row at position, or null. */
    public Cursor getItemCursor(int position) {
        // This moves the shared cursor. It returns null for a position the cursor lacks.
        return cursor != null && cursor.moveToPosition(position) ? cursor : null;
    }

    public void swapCursor(Cursor newCursor) {
        // The same cursor again triggers no redraw.
        if (newCursor == cursor) {
            return;
        }
        // The diff reads both cursors, so it runs before the field is replaced. Without
        // animateChanges, or when either cursor is null, every cell is redrawn.
        DiffUtil.DiffResult diff = animateChanges && cursor != null && newCursor != null
                ? calculateDiff(cursor, newCursor, RESULTS_LIMIT, FETCH_LIMIT) : null;
        // Set before the updates are dispatched, so the rebinds they cause read the new cursor.
        // The old cursor is not closed here.
        cursor = newCursor;
        if (diff != null) {
            diff.dispatchUpdatesTo(this);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : Math.min(cursor.getCount(), RESULTS_LIMIT);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(layoutSpec.layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // The indicator colour shows behind the cell until its thumbnail covers it.
        holder.itemView.setBackgroundColor(indicator.getColor());
        // setItemBindingUtils must be called before the first bind. buildItem gets a null cursor
        // when the row is missing.
        bindingUtils.bind(holder, buildItem(holder.itemView.getContext(), getItemCursor(position),
                position));
    }
}
