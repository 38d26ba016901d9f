/*
 * Builds the Base64 form of "id:password" for proxy authentication, returning null when the id is
 * null or empty or when encoding throws.
 */
package com.galsario.remote.utils;

import android.text.TextUtils;
import android.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyAuthUtils {
    private static final Logger logger = LoggerFactory.getLogger("ST-Braravik");

    public static String getProxyAuthKey(String proxyId, String proxyPsw) {
        String psw2Base64 = null;
        if (!TextUtils.isEmpty(proxyId)) {
            try {
                String authPairs = proxyId + ":" + proxyPsw;
                // NO_WRAP keeps the result on a single line with no trailing newline; getBytes
                // uses the platform default charset.
                psw2Base64 = Base64.encodeToString(authPairs.getBytes(), Base64.NO_WRAP);
            } catch (Exception e) {
                logger.error("getProxyAuthKey exception:\n", e);
            }
        }
        return psw2Base64;
    }

}
