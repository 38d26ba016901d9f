/*
 * Turns user-entered whitelist strings of vendor/product id tokens into VendorProductPair lists,
 * applies them to a UsbFilterConfig, and formats pairs back into text. A whitelist is one or more
 * tokens, each 0x plus four hex digits for vid and 0x plus four for pid, separated by semicolons.
 * parseWhitelist only splits strings that isValidWhitelist accepts. Two fixed pair tables are also
 * kept here for BitSetFilterProvider.
 */
package com.galsario.remote.usb;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.selrimex.UsbFilterConfig;

import com.galsario.remote.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses and formats USB vendor/product id whitelists
 */
public class UsbDeviceWhitelist {
    private static final Logger log = LoggerFactory.getLogger("ST-USB");
    /**
     * Whitespace is allowed around semicolons and at the ends but not inside a token, and the last
     * token may omit its semicolon. For example, "0x1A2B0x3C4D; 0x00100x0020;" is valid while
     * "0x1A2B 0x3C4D" is not.
     */
    private static final String WHITELIST_PATTERN = "^\\s*(0x[0-9A-Fa-f]{4}0x[0-9A-Fa-f]{4}\\s*;\\s*)*(0x[0-9A-Fa-f]{4}0x[0-9A-Fa-f]{4}\\s*;?)\\s*$";
    private static final String TOKEN_PATTERN = "0x([0-9A-Fa-f]{4})0x([0-9A-Fa-f]{4})";

    /**
     * Value type: equals and hashCode compare both ids, so identical pairs collapse in sets and
     * compare equal in lists.
     */
    public static class VendorProductPair {
        public final int vid;
        public final int pid;

        public VendorProductPair(int vid, int pid) {
            this.vid = vid;
            this.pid = pid;
        }

        /**
         * Converts to the UsbFilterConfig pair type that addVidPidPair() accepts.
         */
        public UsbFilterConfig.VidPidPair toDeviceFilter() {
            return new UsbFilterConfig.VidPidPair(vid, pid);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            VendorProductPair that = (VendorProductPair) o;
            return vid == that.vid &&
                    pid == that.pid;
        }

        @Override
        public int hashCode() {
            return Objects.hash(vid, pid);
        }

        @Override
        public String toString() {
            return "VendorProductPair{" +
                    "vid=" + String.format("0x%04X", vid) +
                    ", pid=" + String.format("0x%04X", pid) +
                    '}';
        }
    }

    /**
     * Added by BitSetFilterProvider together with class 3 when feature bit 12 is set.
     */
    public static final VendorProductPair[] PRIMARY_WHITELIST = new VendorProductPair[]{
            new VendorProductPair(9583, 50739),
            new VendorProductPair(9583, 50770),
            new VendorProductPair(9583, 50772),
            new VendorProductPair(1133, 49734),
            new VendorProductPair(1133, 49948),
            new VendorProductPair(1133, 50475),
            new VendorProductPair(1133, 50479),
            new VendorProductPair(1133, 50484),
            new VendorProductPair(1133, 50729),
            new VendorProductPair(1118, 654),
            new VendorProductPair(1356, 3302),
            new VendorProductPair(9414, 22810),
            new VendorProductPair(1386, 39),
            new VendorProductPair(1386, 209),
            new VendorProductPair(1386, 782),
            new VendorProductPair(1386, 828),
            new VendorProductPair(1386, 855),
            new VendorProductPair(1386, 914),
            new VendorProductPair(1386, 38),
            new VendorProductPair(1386, 40),
            new VendorProductPair(1386, 213),
            new VendorProductPair(1386, 216),
            new VendorProductPair(1386, 219),
            new VendorProductPair(1386, 223),
            new VendorProductPair(1386, 777),
            new VendorProductPair(1386, 788),
            new VendorProductPair(1386, 789),
            new VendorProductPair(1386, 791),
            new VendorProductPair(1386, 827),
            new VendorProductPair(1386, 830),
            new VendorProductPair(1390, 228),
            new VendorProductPair(1578, 16644),
            new VendorProductPair(6700, 8484),
            new VendorProductPair(6940, 6973),
            new VendorProductPair(16700, 8467),
    };
    /**
     * Added by BitSetFilterProvider together with class 11 when feature bit 14 is set.
     */
    public static final VendorProductPair[] SECONDARY_WHITELIST = new VendorProductPair[]{
            new VendorProductPair(4176, 1030),
            new VendorProductPair(4176, 1031),
            new VendorProductPair(3238, 16),
            new VendorProductPair(3238, 8272),
            new VendorProductPair(3034, 361),
    };

    public static boolean isValidWhitelist(String whitelist) {
        if (StringUtils.isEmpty(whitelist)) {
            return false;
        }
        // Input is trimmed and lowercased first, so an uppercase 0X prefix is also accepted.
        return Pattern.matches(WHITELIST_PATTERN, whitelist.trim().toLowerCase());
    }

    @NonNull
    public static List<VendorProductPair> parseWhitelist(String whitelist) {
        // Always returns a list, empty when the input fails validation.
        List<VendorProductPair> whiteList = new ArrayList<>();
        if (!isValidWhitelist(whitelist)) {
            return whiteList;
        }
        Pattern pattern = Pattern.compile(TOKEN_PATTERN);
        String trimmed = whitelist.trim();
        // String.split drops trailing empty strings, so a final semicolon adds no extra part.
        String[] parts = trimmed.split(";");
        log.trace("parts:{}, size:{}", parts, parts.length);
        for (String part : parts) {
            String current = part.trim();
            if (current.isEmpty()) {
                continue;
            }
            // Validation is case-insensitive on the "0x" prefix, so match the same way
            Matcher matcher = pattern.matcher(current.toLowerCase());
            if (matcher.matches()) {
                // For "0x1A2B0x3C4D" this yields vid 6699 and pid 15437.
                int vid = Integer.parseInt(matcher.group(1), 16);
                int pid = Integer.parseInt(matcher.group(2), 16);
                whiteList.add(new VendorProductPair(vid, pid));
            } else {
                log.warn("Invalid USB whiteList token:{}", current);
            }
        }
        return whiteList;
    }

    public static void addWhitelistTo(UsbFilterConfig config, String whitelist) {
        if (config == null || whitelist == null) {
            return;
        }
        // An invalid whitelist parses to an empty list, so the config is left unchanged rather
        // than partly filled.
        List<VendorProductPair> parsed = parseWhitelist(whitelist);
        for (VendorProductPair pair : parsed) {
            config.addVidPidPair(new UsbFilterConfig.VidPidPair(pair.vid, pair.pid));
        }
    }

    @Nullable
    public static String formatWhitelist(@Nullable List<VendorProductPair> pairs) {
        // Returns null rather than an empty string when there are no pairs.
        if (pairs == null || pairs.isEmpty()) {
            return null;
        }
        final StringBuffer buffer = new StringBuffer();
        for (VendorProductPair pair : pairs) {
            // Every token, the last included, ends with a semicolon, and ids up to 0xFFFF parse
            // back to the same pairs. For example, a single pair (6699, 15437) formats as
            // "0x1A2B0x3C4D;".
            buffer.append(String.format("0x%04X0x%04X;", pair.vid, pair.pid));
        }
        return buffer.toString();
    }
}
