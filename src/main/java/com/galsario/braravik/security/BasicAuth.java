package com.galsario.braravik.security;

import app.util.UrlUtils;

import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class that provide method for creating basic auth credentials
 */
public final class BasicAuth {
    private static final Logger logger = LoggerFactory.getLogger("ST-Braravik");

    private BasicAuth() {
    }

    /**
     * 建立user name password的編碼
     *
     * @param username 使用者帳號
     * @param password 使用者密碼
     * @return user name password的Base64編碼 {@code String}, 帳號為空或產生異常則回傳 {@code null}
     */
    public static String encodeCredentials(String username, String password) {
        String base64UserPwd = null;
        if (!UrlUtils.isEmpty(username)) {
            String userPwd = username + ":" + (password == null ? "" : password);
            try {
                base64UserPwd = BaseEncoding.base64().encode(userPwd.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                logger.error("base64UserPwd exception:\n", e);
            }
        }
        logger.trace("username:{}", username);
        return base64UserPwd;
    }

    /**
     * Returns an auth credential for the Basic scheme.
     */
    public static String basicAuthHeader(String username, String password) {
        return "Basic " + encodeCredentials(username, password);
    }
}
