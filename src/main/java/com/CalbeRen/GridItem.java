/*
 * Holds the data for one grid cell and fills it through a fluent builder. Each builder setter
 * writes straight into a single GridItem, and build returns that same object. Fields that are
 * never set keep their Java defaults (null or 0). ItemBindingUtilsImpl reads these package-private
 * fields to size the cell, tint its title and pick the URL, key and placeholder that Glide loads.
 */
package com.CalbeRen;

import android.content.Context;

import com.bumptech.glide.load.Key;

import java.util.Date;

/** A cell of a photo grid: a list item with a thumbnail, a full image, a size and a colour. */
public final class GridItem extends ListItem {

    String thumbnailUrl;
    /**
     * Passed to Glide as the request signature, so a different key makes Glide treat the same URL
     * as new content.
     */
    Key thumbnailKey;
    int thumbnailPlaceholder;
    String imageUrl;
    Key imageKey;
    int imagePlaceholder;
    int width;
    /**
     * Copied as is into the cell's layout height in pixels when the item is bound.
     */
    int height;
    /**
     * Only the RGB part is used: binding replaces the alpha with 0xB0.
     */
    int color;

    public static final class Builder {
        /**
         * Created once per builder, so setters called after build, or a second build, change and
         * return the same instance.
         */
        private final GridItem item = new GridItem();

        public Builder title(CharSequence title) {
            item.title = title;
            return this;
        }

        public Builder summary(String summary) {
            item.summary = summary;
            return this;
        }

        public Builder date(Date date) {
            item.date = date;
            return this;
        }

        public Builder thumbnail(String url, Key key, int placeholderResId) {
            item.thumbnailUrl = url;
            item.thumbnailKey = key;
            item.thumbnailPlaceholder = placeholderResId;
            return this;
        }

        public Builder image(String url, Key key, int placeholderResId) {
            item.imageUrl = url;
            item.imageKey = key;
            item.imagePlaceholder = placeholderResId;
            return this;
        }

        public Builder width(int width) {
            item.width = width;
            return this;
        }

        public Builder height(int height) {
            item.height = height;
            return this;
        }

        public Builder layout(int layoutResId) {
            item.layoutResId = layoutResId;
            return this;
        }

        public Builder context(Context context) {
            item.context = context;
            return this;
        }

        public Builder position(int position) {
            item.position = position;
            return this;
        }

        public Builder clickListener(OnItemClickListener listener) {
            item.clickListener = listener;
            return this;
        }

        public Builder longClickListener(OnItemLongClickListener listener) {
            item.longClickListener = listener;
            return this;
        }

        public Builder color(int color) {
            item.color = color;
            return this;
        }

        public GridItem build() {
            return item;
        }
    }
}
