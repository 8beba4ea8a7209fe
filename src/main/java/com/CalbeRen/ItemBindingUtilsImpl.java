package com.CalbeRen;

import android.view.ViewGroup;

import com.bumptech.glide.Glide;

/**
 * Binds the title and listeners of an item; for a grid item also the cell's height, the title's
 * colour band and the thumbnail, which Glide loads under the item's signature key (the full image
 * where there is no thumbnail), showing the placeholder meanwhile.
 */
public class ItemBindingUtilsImpl implements ItemBindingUtils {

    @Override
    public void bind(ItemViewHolder holder, ListItem item) {
        // Copied on every bind, because the holder is reused. A null listener clears the previous
        // item's.
        holder.clickListener = item.clickListener;
        holder.longClickListener = item.longClickListener;
        if (holder.title != null) {
            holder.title.setText(item.title);
        }
        if (item instanceof GridItem) {
            GridItem gridItem = (GridItem) item;
            // The cell must already have layout params. This height replaces the one from the
            // layout.
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            params.height = gridItem.height;
            holder.itemView.setLayoutParams(params);
            // Keeps the colour's RGB and sets alpha to 0xB0, which is 176 of 255. For example,
            // 0xFF3366CC becomes 0xB03366CC.
            if (holder.title != null) {
                // The band lets white text stay readable over any photo.
                holder.title.setBackgroundColor(gridItem.color & 0x00FFFFFF | 0xB0000000);
            }
            // The url, key and placeholder are chosen together, so they always come from the same
            // image.
            boolean hasThumbnail = gridItem.thumbnailUrl != null;
            Glide.with(item.context)
                    .load(hasThumbnail ? gridItem.thumbnailUrl : gridItem.imageUrl)
                    .signature(hasThumbnail ? gridItem.thumbnailKey : gridItem.imageKey)
                    .placeholder(hasThumbnail ? gridItem.thumbnailPlaceholder
                            : gridItem.imagePlaceholder)
                    .centerCrop()
                    .into(holder.thumbnail);
        }
    }
}
