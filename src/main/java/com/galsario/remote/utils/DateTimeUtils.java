package com.galsario.remote.utils;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateTimeUtils {
    public static final Logger logger = LoggerFactory.getLogger("ST-Utils");

    public static Date toDate(long milliseconds) {
        return new Date(milliseconds);
    }

    /**
     * A new SimpleDateFormat is made on each call because instances are not thread-safe and must
     * not be shared.
     */
    public static String formatDateTime(long milliseconds) {
        Date date = new Date(milliseconds);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return sdf.format(date);
    }

    /**
     * Formats the given timestamp according to the user's locale in a succinct manner using the pattern of:
     * <br> today : Hm - 08:15
     * <br> same year : Md Hm - Sep 2 08:15
     * <br> past year : yMd Hm - Sep 05, 2015 08:15
     * @param milliseconds the timestamp to format.
     * @param locale       the preferred locale to use. If {@code null} defaults to {@link Locale#getDefault()}.
     * @return the formatted timestamp string.
     */
    public static String formatSmart(long milliseconds, Locale locale) {
        // Picks a shorter skeleton for nearer timestamps. getBestDateTimePattern then orders the
        // fields for the locale.
        final String skeleton;
        if (isToday(milliseconds))
            skeleton = "Hm";
        else if (isSameYear(milliseconds))
            skeleton = "Md Hm";
        else
            skeleton = "yMd Hm";

        SimpleDateFormat formatter = new SimpleDateFormat(DateFormat.getBestDateTimePattern(locale == null ? Locale.getDefault() : locale, skeleton), locale == null ? Locale.getDefault() : locale);
        return formatter.format(milliseconds);
    }

    /**
     * Compares calendar years in the default time zone.
     */
    public static boolean isSameYear(long milliseconds) {
        Date date = new Date(milliseconds);
        Date current = new Date(System.currentTimeMillis());
        Calendar dateCal = Calendar.getInstance();
        Calendar currentCal = Calendar.getInstance();
        dateCal.setTime(date);
        currentCal.setTime(current);
        return (dateCal.get(Calendar.YEAR) == currentCal.get(Calendar.YEAR));
    }

    /**
     * Builds today's bounds from the current date, at second precision, in the default time zone.
     * The start bound is inclusive and the end bound covers the whole final second.
     */
    public static boolean isToday(long milliseconds) {
        Date date = new Date(milliseconds);
        Date current = new Date(System.currentTimeMillis());
        java.text.DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDate = dateFormat.format(current);
        String todayStart = currentDate.substring(0, 10) + " 00:00:00";
        String todayEnd = currentDate.substring(0, 10) + " 23:59:59";

        Date todayStartDate = null;
        Date todayEndDate = null;

        try {
            todayStartDate = dateFormat.parse(todayStart);
            todayEndDate = dateFormat.parse(todayEnd);
        }
        catch (ParseException e) {
            logger.warn("Exception:\n" , e);
        }

        return (!date.before(todayStartDate) && date.getTime() < todayEndDate.getTime() + 1000);
    }

    /**
     * The text must start with "yyyy-MM-dd HH:mm:ss". It is read as UTC and written back in the
     * default zone. For example, 12:00:00 UTC becomes 20:00:00 at UTC+8. Text that cannot be
     * parsed gives "".
     */
    public static String utcToLocalString(String utcTime) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = dateFormat.parse(utcTime);
            dateFormat.setTimeZone(TimeZone.getDefault());
            return dateFormat.format(date);
        }
        catch (Exception e) {
            logger.warn("Exception:\n" , e);
        }
        return "";
    }

    /**
     * Returns null when the text is null or cannot be parsed.
     */
    public static Date parseUtcToDate(String utcTime) {
        Date parsedUTCDate = null;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = dateFormat.parse(utcTime);
            if (date != null) {
                dateFormat.setTimeZone(TimeZone.getDefault());
                // Parse again with the now converted Date (converted to local time)
                String dateText = dateFormat.format(date);
                parsedUTCDate = dateFormat.parse(dateText);
            }
        }
        catch (Exception e) {
            logger.warn("Exception:\n" , e);
        }
        return parsedUTCDate;
    }
}
