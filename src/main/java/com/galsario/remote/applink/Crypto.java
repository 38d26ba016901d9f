/*
 * Encrypts and decrypts strings and byte arrays with one JCA algorithm, key and parameter spec,
 * and can wrap the ciphertext in Base64. Builder collects these settings and the Base64 flags; its
 * build calls the private constructor, which sets up one decrypting and one encrypting Cipher.
 * Every public operation is synchronized because a Cipher keeps state between calls. Each
 * operation ends in doFinal, so the cipher is ready again for the next call. Null input returns
 * null without touching either cipher.
 */
package com.galsario.remote.applink;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Crypto {
    private final Logger log = LoggerFactory.getLogger("ST-AppLink");

    /**
     * Text is converted to and from bytes as UTF-8 in both directions, so a string comes back
     * unchanged after an encrypt and decrypt round trip.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final Cipher decryptCipher;
    private final Cipher encryptCipher;
    private final int base64Flags;

    public static class Builder {
        private String algorithm;
        private Key key;
        /**
         * The default is URL-safe Base64 with no padding and no line breaks, so the output can sit
         * in a link query as it is. Decoding uses the same flags, so both sides must agree on
         * them.
         */
        private int base64Flags = Base64.URL_SAFE| Base64.NO_PADDING|Base64.NO_WRAP;
        private AlgorithmParameterSpec parameterSpec;

        public Builder setAlgorithm(String algorithm) {
            this.algorithm = algorithm;
            return this;
        }

        public synchronized Crypto build() throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException {
            return new Crypto(this);
        }

        public Builder setKey(Key key) {
            this.key = key;
            return this;
        }

        public Builder setParameterSpec(AlgorithmParameterSpec parameterSpec) {
            this.parameterSpec = parameterSpec;
            return this;
        }

        public Builder setBase64Flags(int base64Flags) {
            this.base64Flags = base64Flags;
            return this;
        }
    }

    public synchronized String decryptToString(@Nullable String base64Text) throws BadPaddingException, IllegalBlockSizeException {
        if (base64Text == null) {
            return null;
        }
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException. A wrong key or
        // damaged ciphertext instead raises BadPaddingException or IllegalBlockSizeException.
        return new String(decryptCipher.doFinal(Base64.decode(base64Text, base64Flags)), UTF8);
    }

    public synchronized byte[] decryptBytes(@Nullable byte[] rawBytes) throws BadPaddingException, IllegalBlockSizeException {
        if (rawBytes == null) {
            return null;
        }
        return decryptCipher.doFinal(rawBytes);
    }

    public synchronized byte[] decryptFromBase64(@Nullable String base64Text) throws BadPaddingException, IllegalBlockSizeException {
        if (base64Text == null) {
            return null;
        }
        return decryptCipher.doFinal(Base64.decode(base64Text, base64Flags));
    }

    public synchronized String encryptToBase64(@Nullable String rawText) throws BadPaddingException, IllegalBlockSizeException {
        if (rawText == null) {
            return null;
        }
        // For "abc", the three UTF-8 bytes are encrypted and the ciphertext is Base64-encoded with
        // the builder's flags; decryptToString undoes both steps.
        return new String(Base64.encode(encryptCipher.doFinal(rawText.getBytes(UTF8)), base64Flags));
    }

    public synchronized byte[] encryptBytes(@Nullable byte[] rawBytes) throws BadPaddingException, IllegalBlockSizeException {
        if (rawBytes == null) {
            return null;
        }
        return encryptCipher.doFinal(rawBytes);
    }

    public synchronized String encryptBytesToBase64(@Nullable byte[] rawBytes) throws BadPaddingException, IllegalBlockSizeException {
        if (rawBytes == null) {
            return null;
        }
        return new String(Base64.encode(encryptCipher.doFinal(rawBytes), base64Flags));
    }

    private Crypto(Builder builder) throws NoSuchPaddingException, NoSuchAlgorithmException,
                                           InvalidAlgorithmParameterException, InvalidKeyException {
        // All three settings are required. The check below also rejects an algorithm name that is
        // present but empty.
        if (builder.key == null || builder.algorithm == null || builder.parameterSpec == null) {
            throw new IllegalArgumentException("keySpec|algorithm|parameterSpec for Crypto should not be null");
        }

        if (TextUtils.isEmpty(builder.algorithm)) {
            throw new IllegalArgumentException("algorithm for Crypto should not be null");
        }

        this.base64Flags = builder.base64Flags;

        this.decryptCipher = Cipher.getInstance(builder.algorithm);
        this.decryptCipher.init(Cipher.DECRYPT_MODE, builder.key, builder.parameterSpec);

        // Uses the same key and parameter spec as the decrypting cipher, so this instance can
        // decrypt what it encrypts.
        this.encryptCipher = Cipher.getInstance(builder.algorithm);
        this.encryptCipher.init(Cipher.ENCRYPT_MODE, builder.key, builder.parameterSpec);
    }
}
