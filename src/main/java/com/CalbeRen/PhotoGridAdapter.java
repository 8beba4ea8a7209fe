/*
 * Turns cursor rows into grid items for a cursor-backed list. buildItem reads media_link, thumb,
 * title, summary and pubdate from the current row. It derives the image URLs, a cleaned summary, a
 * parsed date and Glide cache signatures, then builds a GridItem that routes clicks and long
 * clicks back to this adapter. Those handlers turn the holder's adapter position into a row cursor
 * and pass it to the listeners given to the constructor. calculateDiff feeds list updates through
 * a cursor-based DiffUtil callback.
 */
package com.CalbeRen;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.util.DiffUtil;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.bumptech.glide.load.Key;

import java.util.Date;

public final class PhotoGridAdapter extends CursorListAdapter
    implements OnItemLongClickListener, OnItemClickListener {
  protected boolean useMediaLink;
  protected boolean showSummary;
  protected boolean showThumbnails;
  protected static ColorDrawable placeholderDrawable = new ColorDrawable(
      Color.TRANSPARENT);
  /**
   * Every img tag in a title's HTML resolves to the shared transparent drawable, so this getter
   * fetches no image.
   */
  static Html.ImageGetter imageGetter = new Html.ImageGetter() {
    @Override
    public final Drawable getDrawable(String imgSourceURL) {
      return placeholderDrawable;
    }
  };
  private int accentColor;
  private int placeholderResId;
  private ItemClickListener clickListener;
  private ItemLongClickListener longClickListener;

  public PhotoGridAdapter(Context context, ItemClickListener itemClickListener,
      ItemLongClickListener itemLongClickListener, String aspectRatio) {
    super(new LayoutSpec(R.layout.grid_square_01),
        aspectRatio);
    animateChanges = true;
    indicator.setColor(ThemeColors.primaryColor);
    clickListener = itemClickListener;
    longClickListener = itemLongClickListener;
    showThumbnails = true;
    showSummary = false;
    // Fallback tint, used in buildItem whenever ThemeColors.primaryColor is 0.
    accentColor = ThemeUtils.getThemeColor(context, R.attr.colorPrimary);
    placeholderResId = R.drawable.photo_default_padded_01;
  }

  /**
   * Keying the cache on the publication date means a changed date gives a new signature for the
   * same URL, so Glide stops reusing the old cached image. A null or empty date falls back to the
   * empty signature, caching by URL alone.
   */
  private static Key createGlideKey(String pubDate) {
    if (pubDate != null && !pubDate.equals("")) {
      return new com.bumptech.glide.signature.StringSignature(pubDate);
    }
    return com.bumptech.glide.signature.EmptySignature.obtain();
  }

  @Override
  protected final DiffUtil.DiffResult calculateDiff(Cursor oldCursor,
      Cursor newCursor, int resultsLimit, int fetchLimit) {
    // Passing false turns off move detection, so reordered rows show up as removals and
    // insertions.
    return DiffUtil.calculateDiff(
        new CursorDiffCallback(oldCursor, newCursor, resultsLimit, fetchLimit), false);
  }

  @Override
  public final ListItem buildItem(Context context, Cursor cursor,
      int position) {
    if (cursor == null) {
      return null;
    } else {
      String thumbUrl = null;
      String mediaLink = null;
      // With thumbnails off, both URLs stay null and the item is built without any image source.
      if (showThumbnails) {
        // full-size media link
        mediaLink = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));
        // use the media link as thumbnail when enabled and present
        if (!useMediaLink || mediaLink == null || mediaLink.equals("")) {
          // For example, with useMediaLink true but an empty media_link, this still falls back to
          // the thumb column.
          thumbUrl = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
        } else {
          thumbUrl = mediaLink;
        }
      }
      String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
      Spanned titleSpanned = Html.fromHtml(title,
          imageGetter, null);
      String summary = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
      // A summary is dropped when it is empty or repeats the title's plain text. For example, the
      // title "<b>News</b>" renders as "News", so a summary of "News" becomes null. Any other
      // summary keeps its text minus leading whitespace.
      if (summary != null && (summary.equals(titleSpanned.toString()) || summary.equals(""))) {
        summary = null;
      } else if (summary != null) {
        summary = summary.replaceAll("^\\s+", "");
      }
      String pubDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
      Date date = null;
      // Parsing is skipped for a null or empty date, leaving the item undated.
      if (pubDate != null && !pubDate.equals("")) {
        date = DateTextFormatter.parseDate(pubDate);
      }
      // Thumbnail and full image share the same date-based signature and placeholder.
      GridItem.Builder builder = new GridItem.Builder().title(titleSpanned)
          .summary(summary).date(date).thumbnail(thumbUrl,
              createGlideKey(pubDate), placeholderResId).image(mediaLink,
                  createGlideKey(pubDate), placeholderResId)
          .width(itemWidth).height(itemHeight).layout(layoutSpec.layoutResId).context(context)
          .position(position).longClickListener(this)
          .clickListener(this)
          .color(ThemeColors.primaryColor != 0
              ? ThemeColors.primaryColor
              : accentColor);
      return builder.build();
    }
  }

  @Override
  public final boolean onItemLongClick(ItemViewHolder holder) {
    int position = holder.getAdapterPosition();
    Cursor cursor = getItemCursor(position);
    // The long click is consumed only when a listener exists. Otherwise false lets the event
    // continue.
    if (longClickListener != null) {
      longClickListener.shareItem(cursor, position);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public final void onItemClick(
      View v, ItemViewHolder holder) {
    int position = holder.getAdapterPosition();
    Cursor cursor = getItemCursor(position);
    if (clickListener != null) {
      clickListener.onItemClick(cursor, position);
    }
  }

  public interface ItemLongClickListener {

    void shareItem(Cursor data, int index);
  }

  /**
   * Inside this class, this nested type shadows the package-level ItemClickListener, so the
   * constructor parameter refers to this one.
   */
  public interface ItemClickListener {

    void onItemClick(Cursor data, int index);
  }
}
