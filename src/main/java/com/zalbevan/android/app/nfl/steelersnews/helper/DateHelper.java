/*
 * Parses and formats dates for feeds, storage and display. A feed string in one of three patterns
 * is normalized into a UTC "yyyy-MM-dd HH:mm:ss" database string, and a date too far in the future
 * is capped. Database or feed strings are also turned into short display text in the device time
 * zone. All the formatters are static SimpleDateFormat instances shared by every call and
 * configured once in the static block.
 */
package com.zalbevan.android.app.nfl.steelersnews.helper;

import android.text.TextUtils;
import android.util.Log;

import com.zalbevan.android.app.nfl.steelersnews.Config;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class DateHelper {

    // how far in the future a feed date may lie before it is capped
    private static final int FEED_DATE_THRESHOLD_HOURS = 4;
    /**
     * Four hours equals 14,400,000 ms; normalizeFeedDate compares the gap between the feed date
     * and now against this value.
     */
    private static final int FEED_DATE_THRESHOLD_MILLIS = FEED_DATE_THRESHOLD_HOURS * 60 * 60 * 1000;

    private static final String TAG = DateHelper.class.getSimpleName();

    private static final String FEED_FORMAT_1 = "E, dd MMM yyyy HH:mm:ss Z";
    private static final String FEED_FORMAT_2 = "E MMM dd HH:mm:ss Z yyyy";
    private static final String FEED_FORMAT_3 = "yyyy-MM-dd HH:mm:ssZ";

    /**
     * The qualified names make these forward references legal, and because they are compile-time
     * constants the value is already complete: 3,600,000 ms.
     */
    private static final int ONE_HOUR_IN_MILLIS = 60 * DateHelper.ONE_MINUTE_IN_MILLIS;
    private static final int ONE_MINUTE_IN_MILLIS = 60 * DateHelper.ONE_SECOND_IN_MILLIS;
    private static final int ONE_SECOND_IN_MILLIS = 1000;

    /**
     * Stored strings carry no zone text, so they are written and read in UTC, which the static
     * block sets.
     */
    private static final SimpleDateFormat DATABASE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private static final SimpleDateFormat DISPLAY_TODAY_FORMAT = new SimpleDateFormat("h:mm a", Locale.US);
    private static final SimpleDateFormat DISPLAY_NOT_TODAY_FORMAT = new SimpleDateFormat("MMM dd", Locale.US);
    private static final SimpleDateFormat DISPLAY_NOT_THIS_YEAR_FORMAT = new SimpleDateFormat("MMM dd, yyyy", Locale.US);

    /**
     * Keyed by pattern string; the HashMap iteration order decides which pattern parseFeedDate
     * tries first.
     */
    private static Map<String, SimpleDateFormat> FEED_DATE_FORMAT_MAP = new HashMap<String, SimpleDateFormat>();

    static {
        FEED_DATE_FORMAT_MAP.put(FEED_FORMAT_1, new SimpleDateFormat(FEED_FORMAT_1, Locale.US));
        FEED_DATE_FORMAT_MAP.put(FEED_FORMAT_2, new SimpleDateFormat(FEED_FORMAT_2, Locale.US));
        FEED_DATE_FORMAT_MAP.put(FEED_FORMAT_3, new SimpleDateFormat(FEED_FORMAT_3, Locale.US));

        TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
        DATABASE_DATE_FORMAT.setTimeZone(utcTimeZone);

        TimeZone timeZone = TimeZone.getDefault();
        DISPLAY_TODAY_FORMAT.setTimeZone(timeZone);
        DISPLAY_NOT_TODAY_FORMAT.setTimeZone(timeZone);
        DISPLAY_NOT_THIS_YEAR_FORMAT.setTimeZone(timeZone);
    }

    private DateHelper() { /* noop */
    }

    /**
     * Tries each feed pattern until one parses and returns that Date, or null if the string is
     * empty or no pattern matches. A pattern can succeed on just a prefix, because parse(String)
     * ignores trailing text.
     */
    public static Date parseFeedDate(String dateStr) {
        Date retval = null;

        if (!TextUtils.isEmpty(dateStr)) {
            for (String formatter : FEED_DATE_FORMAT_MAP.keySet()) {
                retval = parseFeedDateWith(dateStr, formatter, FEED_DATE_FORMAT_MAP.get(formatter));
                if (retval != null) {
                    if (Config.DEBUG)
                        Log.d(TAG, "Successfully parsed date [" + dateStr + "] using formatter [" + formatter + "]");
                    break;
                }
            }
        }

        return retval;
    }

    /**
     * Accepts a string only when the database pattern consumes all of it; parse with a
     * ParsePosition returns null on failure instead of throwing. A string ending in a zone offset
     * such as +0000 matches the prefix but is refused here, so callers fall back to the feed
     * patterns, which honour that offset.
     */
    public static Date parseDatabaseDate(String dateStr) {
        Date retval = null;

        if (!TextUtils.isEmpty(dateStr)) {
            try {
                ParsePosition position = new ParsePosition(0);
                retval = DATABASE_DATE_FORMAT.parse(dateStr, position);
                // text after the date, such as a zone offset, makes it a feed date
                if (position.getIndex() < dateStr.length()) retval = null;
            }
            catch (Exception e) { /* noop */ }
        }

        return retval;
    }

    public static String formatDatabaseDate(Date date) {
        return (date == null ? null : DATABASE_DATE_FORMAT.format(date));
    }

    /**
     * Returns null for an unrecognized date.
     */
    public static String formatDatabaseDate(String feedDateStr) {
        // Accepts either a database string or a feed string and returns its normalized UTC
        // database form.
        return normalizeFeedDate(feedDateStr);
    }

    /**
     * An earlier year gives "MMM dd, yyyy". Any other date that isBeforeToday reports gives "MMM
     * dd", and everything else gives the time alone, such as "3:07 PM". A null date gives null.
     */
    public static String formatDisplayDate(Date date) {
        String retval = null;
        if (date != null) {
            if (isBeforeToday(date)) {
                if (isBeforeThisYear(date)) {
                    retval = DISPLAY_NOT_THIS_YEAR_FORMAT.format(date);
                } else {
                    retval = DISPLAY_NOT_TODAY_FORMAT.format(date);
                }
            } else {
                retval = DISPLAY_TODAY_FORMAT.format(date);
            }
        }
        return retval;
    }

    /**
     * Tries the database pattern first so a stored string is read as UTC, then falls back to the
     * feed patterns; returns null when neither parses.
     */
    public static String formatDisplayDate(String dateStr) {
        String retval = null;
        Date date = parseDatabaseDate(dateStr);
        if (date == null) {
            date = parseFeedDate(dateStr);
        }
        if (date != null) {
            retval = formatDisplayDate(date);
        }
        return retval;
    }

    private static Date parseFeedDateWith(String dateStr, String formatStr, SimpleDateFormat formatter) {
        Date retval = null;

        try {
            retval = formatter.parse(dateStr);
        }
        catch (ParseException e) {
            if (Config.DEBUG)
                Log.d(TAG, "Failed to parse date [" + dateStr + "] using formatter [" + formatStr + "]");
        }

        return retval;
    }

    /**
     * True when the year, month or day-of-month field of date is smaller than the current one,
     * each field compared on its own.
     */
    private static boolean isBeforeToday(Date date) {
        return (isBeforeThisYear(date) ||
                isBeforeThisMonth(date) ||
                isBeforeThisDay(date));
    }

    private static boolean isBeforeThisYear(Date date) {
        Date now = new Date();
        return (date.getYear() < now.getYear());
    }

    private static boolean isBeforeThisMonth(Date date) {
        Date now = new Date();
        return (date.getMonth() < now.getMonth());
    }

    private static boolean isBeforeThisDay(Date date) {
        Date now = new Date();
        return (date.getDate() < now.getDate());
    }

    /**
     * Worked case: with now at 12:00, a feed time of 18:00 is 6 h ahead, over the 4 h limit, so
     * 16:00 is stored. A feed time of 14:00 is 2 h ahead and is stored unchanged, and past dates
     * also pass through. Unparseable input is logged and returns null.
     */
    private static String normalizeFeedDate(String feedDateStr) {
        Date feedDate = DateHelper.parseDatabaseDate(feedDateStr);
        if (feedDate == null) {
            feedDate = DateHelper.parseFeedDate(feedDateStr);
        }
        if (feedDate != null) {
            Calendar feedDateCal = Calendar.getInstance();
            feedDateCal.setTime(feedDate);

            Calendar sysDate = Calendar.getInstance();
            if (!feedDateCal.after(sysDate)) {
                // just return the given date
                return formatDatabaseDate(feedDate);
            } else {
                // is feed date beyond the threshold?
                long feedDateMillis = feedDateCal.getTimeInMillis();
                long calNowMillis = sysDate.getTimeInMillis();
                if ((feedDateMillis - calNowMillis) > FEED_DATE_THRESHOLD_MILLIS) {
                    // will use threshold + now
                    sysDate.add(Calendar.HOUR, FEED_DATE_THRESHOLD_HOURS);
                    return formatDatabaseDate(sysDate.getTime());
                }
                // a future date within the threshold stays as it is
                return formatDatabaseDate(feedDate);
            }
        } else {
            if (Config.INFO)
                Log.i(TAG, "[normalizeFeedDate] Unrecognized date format: " + feedDateStr);
        }

        return null;
    }

}
