package com.CalbeRen;

import android.text.format.DateUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the feeds and the database hold them. The stored form is ISO 8601 in UTC with
 * milliseconds, so comparing two stored dates as text compares them in time.
 */
public final class DateTextFormatter {

    /**
     * Fixed-width, zero-padded fields in UTC are what make text order match time order.
     */
    private static final String STORED = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /** The stored form, then the feeds' RFC 822 and ISO 8601 forms. */
    private static final String[] PATTERNS = {
            STORED,
            "EEE, d MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss zzz", "EEE, d MMM yyyy HH:mm Z",
            "d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss zzz",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"
    };

    private DateTextFormatter() {
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Locale.US makes day and month names parse in English. UTC makes the stored text the same
        // in every time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Out-of-range fields, such as month 13, are rejected rather than rolled over.
        format.setLenient(false);
        return format;
    }

    public static String getCurrentDate() {
        return format(STORED).format(new Date());
    }

    /** The date a text in one of the known forms stands for, or null. */
    public static Date parseDate(String text) {
        if (text == null) {
            return null;
        }
        text = text.trim();
        for (String pattern : PATTERNS) {
            // Each call builds its own format. SimpleDateFormat is not thread safe, so none is
            // shared.
            ParsePosition position = new ParsePosition(0);
            Date date = format(pattern).parse(text, position);
            // The whole text must be consumed. Otherwise the date-only pattern would accept just
            // the start of a full timestamp.
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        return null;
    }

    /** "5 minutes ago", "Yesterday", and so on, as seen at now. */
    public static String formatRelative(Date date, Date now) {
        // Minute resolution: nothing finer than minutes is shown.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), now.getTime(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
