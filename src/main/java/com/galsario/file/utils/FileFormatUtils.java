/*
 * Formats file sizes, dates, times and item counts into display strings. formatSize scales a byte
 * count up through KB to PB while it stays above 900, picks a decimal pattern from the scaled
 * value and a fraction-digit hint, and looks up the unit label in resources; formatSizeWithDigits
 * and formatSizeDefault join the two parts with a space.
 */
package com.galsario.file.utils;

import android.content.Context;
import android.content.res.Resources;

import fileresources.R;

import com.galsario.remote.session.filemanger.fileutils.FileDescriptor2;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FileFormatUtils {
    public static String formatSizeDefault(Context context, long fileSize) {
        // Passes 0 as the hint, which is even, so scaled values under 100 get two decimals.
        return formatSizeWithDigits(context, fileSize, 0);
    }

    /**
     * Formatting date from milliseconds time to local time.
     *
     * @param date date to be formatted
     * @return date formatted as dd/MM/yyyy
     */
    public static String formatDate(long date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        return dateFormat.format(date);
    }

    /**
     * Formatting time from milliseconds time to local time.
     *
     * @param time time to be formatted
     * @return time formatted as HH:mm:ss
     */
    public static String formatTime(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        return dateFormat.format(time);
    }

    public static String formatSizeWithDigits(Context context, long fileSize, int fractionDigits) {
        // A null context returns an empty string before any resource lookup.
        if (context == null) return "";

        FormattedSize formattedSize = formatSize(context.getResources(), fileSize, fractionDigits);

        return String.format(Locale.getDefault(), "%s %s", formattedSize.value, formattedSize.unit);
    }

    public static String formatItemCount(Context context, FileDescriptor2 task) {
        // The descriptor's legacySize is read as the count; only counts above 1 use the plural
        // label, so 0 and 1 both use the singular one.
        long count = task.legacySize;
        String unit = context.getResources().getString(count > 1 ? R.string.file_unit_items : R.string.file_unit_item);
        return count + " " + unit;
    }

    /**
     * will display maximum 2 digits after decimal point
     * @param fileSize file size to format
     * @param fractionDigits 1 means first digit after decimal point, 2 means 2 digits after decimal point
     */
    public static FormattedSize formatSize(Resources resources, long fileSize, int fractionDigits) {
        // Scaling works on the absolute value; the sign is restored only when the number is
        // formatted.
        final boolean negative = fileSize < 0L;
        float displaySize = negative ? -fileSize : fileSize;
        int unitRes = R.string.file_size_unit_b;
        long unitFactor;

        // Move to the next unit while the value is above 900
        if (displaySize > 900.f) {
            unitRes = R.string.file_size_unit_kb;
            displaySize /= 1024.f;
            // unitFactor only records which unit was reached; below, it is compared just with 1 to
            // tell raw bytes from scaled values.
            unitFactor = 0x1 << 10;
        } else {
            unitFactor = 1;
        }
        if (displaySize > 900.f) {
            unitRes = R.string.file_size_unit_mb;
            displaySize /= 1024.f;
            unitFactor = 0x1 << 20;
        }
        if (displaySize > 900.f) {
            unitRes = R.string.file_size_unit_gb;
            displaySize /= 1024.f;
            unitFactor = 0x1 << 30;
        }
        if (displaySize > 900.f) {
            unitRes = R.string.file_size_unit_tb;
            displaySize /= 1024.f;
            unitFactor = 0x1L << 40;
        }
        if (displaySize > 900.f) {
            unitRes = R.string.file_size_unit_pb;
            displaySize /= 1024.f;
            unitFactor = 0x1L << 50;
        }

        String formatPattern = "%.0f";
        // Bytes and values of 100 or more keep no decimals. Below 1 always gets two, e.g. 901
        // bytes becomes 0.88 KB. From 1 to under 10, an odd hint gives one decimal and an even one
        // two; from 10 to under 100, an odd hint keeps none and an even one gives two. Only the
        // lowest bit of fractionDigits is read, so 1.43 MB shows as "1.4" with hint 1 and "1.43"
        // with hint 0 or 2.
        if (unitFactor != 1L && displaySize < 100.f) {
            if (displaySize < 1.f) {
                formatPattern = "%.2f";
            } else if (displaySize < 10.f) {
                if ((fractionDigits & 0x1) != 0) {
                    formatPattern = "%.1f";
                } else {
                    formatPattern = "%.2f";
                }
            } else if ((fractionDigits & 0x1) == 0) {
                formatPattern = "%.2f";
            }
        }

        String value = String.format(formatPattern, negative ? -displaySize : displaySize);
        String unitString = resources.getString(unitRes);

        return new FormattedSize(value, unitString);
    }

    public static class FormattedSize {
        public final String value;
        public final String unit;

        public FormattedSize(String value, String unit) {
            this.value = value;
            this.unit = unit;
        }
    }
}
