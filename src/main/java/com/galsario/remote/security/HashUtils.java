/*
 * Static helpers that hash a byte array with SHA-256 or SHA-1 through MessageDigest. They return
 * either the raw digest or its lowercase hex form. Each call gets its own MessageDigest, so no
 * digest state is kept between calls. The default methods use SHA-256.
 */
package com.galsario.remote.security;

import java.security.MessageDigest;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HashUtils {

    private static final Logger logger = LoggerFactory.getLogger("ST-Crypto");

    public static final String SHA256_ALGORITHM = "SHA-256";
    public static final String SHA1_ALGORITHM = "SHA-1";
    public static final String DEFAULT_ALGORITHM = SHA256_ALGORITHM;

    /**
     * Writes two lowercase hex digits per byte using Locale.US. A byte of -1 becomes ff, and a
     * 32-byte SHA-256 digest becomes 64 characters. An empty array gives an empty string.
     */
    private static String toHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.format(Locale.US, "%02x", bytes[i]));
        }
        return sb.toString();
    }

    /**
     * Any failure to get the algorithm surfaces as the declared Exception, so callers must handle
     * it.
     */
    public static byte[] digestDefault(byte[] src) throws Exception {
        MessageDigest md = MessageDigest.getInstance(DEFAULT_ALGORITHM);

        return md.digest(src);
    }

    public static String digestDefaultHex(byte[] src) throws Exception {
        MessageDigest md = MessageDigest.getInstance(DEFAULT_ALGORITHM);

        return toHexString(md.digest(src));
    }
    public static byte[] sha1(byte[] src) throws Exception {
        MessageDigest md = MessageDigest.getInstance(SHA1_ALGORITHM);

        return md.digest(src);
    }

    public static byte[] sha256(byte[] src) throws Exception {
        MessageDigest md = MessageDigest.getInstance(SHA256_ALGORITHM);

        return md.digest(src);
    }

    public static String sha256Hex(byte[] src) throws Exception {
        MessageDigest md = MessageDigest.getInstance(SHA256_ALGORITHM);

        return toHexString(md.digest(src));
    }


    public static String sha1Hex(byte[] src) throws Exception {
        MessageDigest md = MessageDigest.getInstance(SHA1_ALGORITHM);

        return toHexString(md.digest(src));
    }
}
