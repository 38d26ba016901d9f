/*
 * Wraps two javax.crypto Cipher objects, one for encryption and one for decryption, both set up
 * once from either a key pair or a single key. The string methods convert between UTF-8 text and
 * Base64 (NO_WRAP) around the cipher, while the byte methods pass raw bytes. Every cipher call is
 * synchronized on the instance, so two threads never use the shared Cipher objects at once. A null
 * input returns null without touching the cipher.
 */
package com.galsario.remote.security;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p> Crypto Tool </p>
 */
public class Crypto {
    private final Logger logger = LoggerFactory.getLogger("ST-Security");
    /**
     * Initialised for DECRYPT_MODE with the private key when a key pair is given, and with the
     * single key otherwise.
     */
    private final Cipher decryptCipher;
    private final Cipher encryptCipher;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Used only by getPublicKeyPem; null when the instance was built from a single key.
     */
    private final KeyPair keyPair;

    public synchronized String decryptString(@Nullable String text) throws BadPaddingException, IllegalBlockSizeException {
        if (text == null)
            return null;
        // Input must be Base64 without line breaks. The decoded bytes are decrypted and read as
        // UTF-8.
        return new String(decryptCipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), UTF8);
    }

    public synchronized byte[] decryptBytes(@Nullable byte[] src) throws BadPaddingException, IllegalBlockSizeException {
        if (src == null) return null;
        return decryptCipher.doFinal(src);
    }

    public synchronized byte[] decryptBase64Bytes(@Nullable String src) throws BadPaddingException, IllegalBlockSizeException {
        if (src == null) return null;
        return decryptCipher.doFinal(Base64.decode(src, Base64.NO_WRAP));
    }

    public synchronized String encryptString(@Nullable String text) throws BadPaddingException, IllegalBlockSizeException {
        if (text == null)
            return null;
        // Reverse of decryptString: the UTF-8 bytes are encrypted, then Base64-encoded without
        // line wrapping.
        return new String(Base64.encode(encryptCipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP));
    }


    public synchronized byte[] encryptBytes(@Nullable byte[] src) throws BadPaddingException, IllegalBlockSizeException {
        if (src == null) return null;
        return encryptCipher.doFinal(src);
    }

    /**
     * Same output format as encryptString but takes raw bytes, so decryptBase64Bytes reverses it.
     */
    public synchronized String encryptToBase64(@Nullable byte[] src) throws BadPaddingException, IllegalBlockSizeException {
        if (src == null) return null;

        return new String(Base64.encode(encryptCipher.doFinal(src), Base64.NO_WRAP));
    }

    /**
     * Base64-encodes the public key's encoded form and appends a newline and the end-marker line.
     * It then Base64-encodes that whole string again. Returns null when there is no key pair.
     */
    public String getPublicKeyPem() {
        if (keyPair != null) {
            String publicString = "" + Base64.encodeToString(keyPair.getPublic().getEncoded(), Base64.NO_WRAP);
            publicString += "\n" + "-----END PUBLIC KEY-----";
            return Base64.encodeToString(publicString.getBytes(), Base64.NO_WRAP);
        }
        return null;
    }

    private Crypto(CryptoBuilder builder) throws
            NoSuchPaddingException,
            NoSuchAlgorithmException,
            InvalidAlgorithmParameterException,
            InvalidKeyException {
        // At least one of key and keyPair is required. When both are set, the key pair is used.
        if (builder.key == null && builder.keyPair == null) {
            throw new IllegalArgumentException("keySpec & keyPair for Crypto should not be null");
        }
        if (TextUtils.isEmpty(builder.algorithm)) {
            throw new IllegalArgumentException("algorithm for Crypto should not be null");
        }

        this.keyPair = builder.keyPair;
        // With a key pair, decryption uses the private key and encryption uses the public key.
        if (builder.keyPair != null) {
            decryptCipher = Cipher.getInstance(builder.algorithm);
            decryptCipher.init(Cipher.DECRYPT_MODE, builder.keyPair.getPrivate(), builder.parameterSpec);
            encryptCipher = Cipher.getInstance(builder.algorithm);
            encryptCipher.init(Cipher.ENCRYPT_MODE, builder.keyPair.getPublic(), builder.parameterSpec);
        } else {
            decryptCipher = Cipher.getInstance(builder.algorithm);
            decryptCipher.init(Cipher.DECRYPT_MODE, builder.key, builder.parameterSpec);
            encryptCipher = Cipher.getInstance(builder.algorithm);
            encryptCipher.init(Cipher.ENCRYPT_MODE, builder.key, builder.parameterSpec);
        }
    }

    public static class CryptoBuilder {
        private Key key;
        private KeyPair keyPair;
        private String algorithm;
        private AlgorithmParameterSpec parameterSpec;

        public CryptoBuilder() {

        }

        public CryptoBuilder setAlgorithm(String algorithm) {
            this.algorithm = algorithm;
            return this;
        }

        public synchronized Crypto build() throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, InvalidKeyException, NoSuchPaddingException {
            return new Crypto(this);
        }

        public CryptoBuilder setKey(Key key) {
            this.key = key;
            return this;
        }

        public CryptoBuilder setKeyPair(KeyPair keyPair) {
            this.keyPair = keyPair;
            return this;
        }

        /**
         * Optional. Passed unchanged to both Cipher.init calls, where null means no parameters.
         */
        public CryptoBuilder setParameterSpec(AlgorithmParameterSpec parameterSpec) {
            this.parameterSpec = parameterSpec;
            return this;
        }
    }
}
