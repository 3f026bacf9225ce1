/*
 * Static date utilities: copying and wrapping Date values, whole-year differences, and two kinds
 * of formatting, a fixed pattern for logs and a locale-dependent one for display. All calendar and
 * formatting work uses the device's default time zone.
 */
package dk.telmemex.app.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Dates kept in models are copied in and handed out unmodifiable, so no caller can
 * change a model's date from outside.
 */
public final class DateHelper {

    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateHelper() {
    }

    @NonNull
    public static Date now() {
        return new Date();
    }

    /**
     * A copy of the date, or null for null.
     */
    @Nullable
    public static Date copyOf(@Nullable Date date) {
        // A new Date with the same milliseconds, so changing either one leaves the other as it
        // was.
        return date != null ? new Date(date.getTime()) : null;
    }

    /**
     * An unmodifiable copy of the date, or null for null.
     */
    @Nullable
    public static Date wrap(@Nullable Date date) {
        return date != null ? new UnmodifiableDate(date) : null;
    }

    /**
     * Whole years from {@code from} to {@code to}: a year counts only once its day of the year
     * is reached, so the day before a birthday still gives the lower age. Negative when
     * {@code from} lies after {@code to}.
     */
    public static int yearsBetween(@NonNull Date from, @NonNull Date to) {
        Calendar start = Calendar.getInstance();
        start.setTime(from);
        Calendar end = Calendar.getInstance();
        end.setTime(to);

        // Takes the difference of the calendar years, then subtracts one when the end's month and
        // day fall before the start's. Start on day 15 of month 6 of year Y and end on day 14 of
        // month 6 of year Y+17: 17 - 1 = 16; on day 15 the result is 17. A start on 29 February
        // counts a new year only from 1 March in years without that day.
        int years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
        int endMonth = end.get(Calendar.MONTH);
        int startMonth = start.get(Calendar.MONTH);
        if (endMonth < startMonth
                || (endMonth == startMonth && end.get(Calendar.DAY_OF_MONTH) < start.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        return years;
    }

    /**
     * Fixed-format date and time for logs and toString, e.g. "2017-11-01 14:04:37"; "null" for
     * null.
     */
    @NonNull
    public static String formatDateTime(@Nullable Date date) {
        if (date == null) {
            return "null";
        }
        // A new formatter on every call, since SimpleDateFormat keeps state while formatting;
        // Locale.US keeps the digits and the pattern fixed whatever the device language.
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).format(date);
    }

    /**
     * Date shown in lists: the time of day for today, otherwise the date, both in the user's
     * format. Empty for null.
     */
    @NonNull
    public static String formatDate(@NonNull Context context, @Nullable Date date) {
        return date != null ? formatDate(context, date.getTime()) : "";
    }

    @NonNull
    public static String formatDate(@NonNull Context context, long timeMillis) {
        Date date = new Date(timeMillis);
        // DateUtils.isToday compares with the current day in the default time zone.
        return DateUtils.isToday(timeMillis)
                ? DateFormat.getTimeFormat(context).format(date)
                : DateFormat.getDateFormat(context).format(date);
    }
}
