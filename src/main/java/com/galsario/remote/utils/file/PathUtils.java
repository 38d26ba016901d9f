package com.galsario.remote.utils.file;

import com.galsario.remote.utils.StringUtils;

import java.io.File;

/**
 * This class provides utility functions for Java File.
 */
public final class PathUtils {

    /**
     * Join two path segments using {@link File#separatorChar} as the separator
     *
     * @param segment0 The first path segment
     * @param segment1 The second path segment
     * @return The joined {@link java.lang.String} path
     */
    public static String join(String segment0, String segment1) {
        // Each segment is first trimmed of the separator. A separator is added only when both
        // trimmed segments are non-empty, so an empty side never leaves a dangling separator.
        final String separator = String.valueOf(File.separatorChar);
        segment0 = StringUtils.trimChar(segment0, separator.charAt(0));
        segment1 = StringUtils.trimChar(segment1, separator.charAt(0));

        StringBuilder builder = new StringBuilder();

        if(!StringUtils.isEmpty(segment0)) {
            builder.append(segment0);
            if(!StringUtils.isEmpty(segment1)) {
                builder.append(File.separator);
            }
        }

        // When segment0 is empty, segment1 is returned alone with no leading separator.
        if(!StringUtils.isEmpty(segment1)) {
            builder.append(segment1);
        }

        return builder.toString();
    }

}
