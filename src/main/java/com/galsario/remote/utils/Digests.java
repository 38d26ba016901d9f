/*
 * Computes SHA-1 digests of byte arrays, and hex digests of files or streams with any algorithm
 * MessageDigest supports. Streams are read in 8 KB chunks and closed after hashing.
 */
package com.galsario.remote.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Digests {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Crypto");

    public static final String SHA1_ALGORITHM = "SHA-1";

    public static byte[] sha1(final byte[] data) throws Exception {
        MessageDigest md = MessageDigest.getInstance(SHA1_ALGORITHM);
        return md.digest(data);
    }

    public static String sha1Hex(final byte[] data) throws Exception {
        MessageDigest md = MessageDigest.getInstance(SHA1_ALGORITHM);
        return ByteUtils.toHexString(md.digest(data));
    }

    /**
     * Calculates hash digest from file.
     */
    public static String digestFile(final File file, final String algorithm) throws Exception {
        InputStream fis = new FileInputStream(file);

        try {
            // digestStream closes the stream itself. The finally block also closes it when reading
            // fails or the algorithm is unknown, since digestStream then exits before its own
            // close.
            return digestStream(fis, algorithm);
        } finally {
            fis.close();
        }
    }

    /**
     * Calculates hash digest from stream and closes the stream.
     */
    public static String digestStream(final InputStream stream, final String algorithm) throws Exception {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        byte[] buffer = new byte[8192];
        int read;

        // read returns -1 at end of stream, which ends the loop.
        while ((read = stream.read(buffer)) > 0) {
            digest.update(buffer, 0, read);
        }

        byte[] bytes = digest.digest();
        stream.close();

        StringBuffer hexString = new StringBuffer();

        for (int i = 0; i < bytes.length; i++) {
            // %02x adds 256 to a negative Byte, so -1 prints "ff"; a SHA-1 digest gives 40
            // lowercase hex characters.
            hexString.append(String.format("%02x", bytes[i]));
        }

        return hexString.toString();
    }
}
