package com.galsario.remote.tracking;

import android.text.TextUtils;
import android.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class to generate auth headers
 */
public final class AuthHeaders {
    private static final Logger logger = LoggerFactory.getLogger("ST-Tracking");

    private AuthHeaders() {
    }

    /**
     * Returns "username:password" in Base64 without line breaks; "user" and "pw" give
     * "dXNlcjpwdw==". A null or empty username returns null, and a null password counts as empty.
     * Bytes use the platform default charset.
     */
    public static String encodeCredentials(String username, String password) {
        String encode = null;
        String userPwd = null;

        if (!TextUtils.isEmpty(username)) {
            userPwd = username + ":" + (password == null ? "" : password);
            try {
                encode = Base64.encodeToString(userPwd.getBytes(), Base64.NO_WRAP);
            } catch (Exception e) {
                logger.error("base64UserPwd exception:\n", e);
            }
        }
        logger.trace("username:{}", username);
        return encode;
    }

    /**
     * Helper to build basic auth header
     *
     * @param username
     * @param password
     * @return the basic auth header value
     */
    public static String buildBasicHeader(String username, String password) {
        return "Basic " + encodeCredentials(username, password);
    }
}
