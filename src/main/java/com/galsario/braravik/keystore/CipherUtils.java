/*
 * Bridges ciphers and text. Decryption decodes standard Base64 with Guava's BaseEncoding and runs
 * doFinal, while encryption runs doFinal and Base64-encodes the result; strings pass through UTF-8
 * on both sides. The Cipher passed in must already be initialized in the matching mode, and each
 * call consumes the whole input in one doFinal.
 */
package com.galsario.braravik.keystore;

import com.google.common.io.BaseEncoding;

import java.io.UnsupportedEncodingException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class CipherUtils {
    private final static String CHARSET_NAME = "UTF-8";

    public static byte[] decryptFromBase64(Cipher cipher, String base64Encrypted)
            throws BadPaddingException, IllegalBlockSizeException {
        // Invalid Base64 makes Guava's decode throw IllegalArgumentException, which is unchecked
        // and not declared in the throws clause.
        return cipher.doFinal(BaseEncoding.base64().decode(base64Encrypted));
    }

    public static String decryptFromBase64ToString(Cipher cipher, String base64Encrypted)
            throws BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException {
        byte[] decrypted = CipherUtils.decryptFromBase64(cipher, base64Encrypted);
        return new String(decrypted, CHARSET_NAME);
    }

    public static String encryptStringToBase64(Cipher cipher, String input)
            throws BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException {
        return encryptBytesToBase64(cipher, input.getBytes(CHARSET_NAME));
    }

    public static String encryptBytesToBase64(Cipher cipher, byte[] input)
            throws BadPaddingException, IllegalBlockSizeException, UnsupportedEncodingException {
        byte[] encrypted = cipher.doFinal(input);
        return BaseEncoding.base64().encode(encrypted);
    }
}
