/*
 * Lists the remote-display resolutions the app offers. Each enum entry has a string key and a
 * fixed width and height. Entries can be looked up from a legacy numeric code, from their key, or
 * from a client or server native flag. A ResolutionSizeProvider turns an entry into a concrete
 * Point. The device implementation measures the window for the client-native entry and returns
 * each other entry's stored size.
 */
package com.galsario.remote.bean;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.utils.ResourceUtils;

public interface ResolutionConfig {
    enum Resolution {
        RESOLUTION_800_600("800_600", 800, 600),
        RESOLUTION_1024_600("1024_600", 1024, 600),
        RESOLUTION_1024_768("1024_768", 1024, 768),
        RESOLUTION_1280_720("1280_720", 1280, 720),
        RESOLUTION_1280_768("1280_768", 1280, 768),
        RESOLUTION_1280_800("1280_800", 1280, 800),
        RESOLUTION_1366_768("1366_768", 1366, 768),
        RESOLUTION_1600_900("1600_900", 1600, 900),
        RESOLUTION_1920_1080("1920_1080", 1920, 1080),
        /**
         * The two native entries store 0x0. The device provider replaces that with the measured
         * window size only for client native, so server native resolves to Point(0, 0).
         */
        RESOLUTION_SERVER_NATIVE("server_native", 0, 0),
        RESOLUTION_CLIENT_NATIVE("client_native", 0, 0);

        public String key;
        public int width;
        public int height;

        Resolution(String key, int width, int height) {
            this.key = key;
            this.width = width;
            this.height = height;
        }

        /**
         * Maps only the codes "0" to "3": "0" gives 800x600, "1" gives 1024x768, "2" gives server
         * native and "3" gives client native. Null, empty or any other code returns null.
         */
        public static Resolution fromLegacyCode(@Nullable String code) {
            if (TextUtils.isEmpty(code)) {
                return null;
            }

            if ("0".equals(code)) {
                return Resolution.RESOLUTION_800_600;
            } else if ("1".equals(code)) {
                return Resolution.RESOLUTION_1024_768;
            } else if ("2".equals(code)) {
                return Resolution.RESOLUTION_SERVER_NATIVE;
            } else if ("3".equals(code)) {
                return Resolution.RESOLUTION_CLIENT_NATIVE;
            } else {
                return null;
            }
        }

        /**
         * Matches keys case-insensitively and returns the first match, so "SERVER_NATIVE" finds
         * RESOLUTION_SERVER_NATIVE. Null, empty or unknown keys return null.
         */
        public static Resolution fromKey(@Nullable String key) {
            if (TextUtils.isEmpty(key)) {
                return null;
            }

            for (Resolution resolution : Resolution.values()) {
                if (resolution.key.equalsIgnoreCase(key)) {
                    return resolution;
                }
            }

            return null;
        }

        /**
         * Returns the interface constants declared below, which point at the two native entries.
         */
        public static Resolution fromNativeFlag(boolean isClient) {
            return isClient ? clientResolution : serverResolution;
        }
    }

    interface ResolutionSizeProvider {
        @NonNull
        Point resolve(Resolution res);
    }

    class DeviceResolutionSizeProvider implements ResolutionSizeProvider {
        private final Context context;

        public DeviceResolutionSizeProvider(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public Point resolve(Resolution res) {
            int width = 0;
            int height = 0;
            // A null resolution skips the switch and yields Point(0, 0).
            if (res != null) {
                switch (res) {
                    case RESOLUTION_CLIENT_NATIVE:
                        try {
                            Point p = ResourceUtils.getWindowSize(context, false);
                            // Puts the longer side in width, so a 720x1280 portrait window
                            // resolves to 1280x720.
                            width = Math.max(p.x, p.y);
                            height = Math.min(p.x, p.y);
                        } catch (Exception ignore) {
                            width = 1024;
                            height = 768;
                        }
                        break;
                    default:
                        width = res.width;
                        height = res.height;
                }
            }

            return new Point(width, height);
        }
    }

    /**
     * Interface fields are implicitly public static final, so these two are fixed constants.
     */
    Resolution serverResolution = Resolution.RESOLUTION_SERVER_NATIVE;
    Resolution clientResolution = Resolution.RESOLUTION_CLIENT_NATIVE;
}
