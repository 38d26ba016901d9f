/*
 * Encrypts and decrypts strings and byte arrays as Base64 text with AES. AesKeyDeriver builds a
 * key from the password bytes, and AesCipherFactory turns that key into an encrypt Cipher and a
 * decrypt Cipher. The helper's constructor creates both ciphers once and keeps them for every
 * later call. Each public method hands its cipher to CipherUtils and turns any exception into a
 * logged warning and a null result, so callers receive null rather than an exception.
 */
package com.galsario.braravik.keystore;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AesCipherHelper {

    private static final Logger LOGGER = LoggerFactory.getLogger("ST-Braravik");

    static Logger getLogger() {
        return LOGGER;
    }

    /**
     * doFinal returns a Cipher to its initialized state, which lets these same instances serve
     * repeated calls. A field left null by a failed constructor makes each later call fail inside
     * CipherUtils and return null.
     */
    private final Cipher encryptCipher;
    private final Cipher decryptCipher;

    /**
     * Builds ciphers with the fixed transformation from a key derived once in the constructor, so
     * every cipher from one factory shares the same key.
     */
    public static class AesCipherFactory implements CipherFactory {
        public final static String TRANSFORMATION = "AES/ECB/PKCS7Padding";
        private final SecretKey key;

        public AesCipherFactory(String password, int keySize) {
            this.key = (new AesKeyDeriver(password, keySize)).deriveKey();
        }

        @Override
        public Cipher createEncryptCipher() throws GeneralSecurityException {
            Cipher c = Cipher.getInstance(AesCipherFactory.TRANSFORMATION);
            c.init(Cipher.ENCRYPT_MODE, key);
            return c;
        }

        @Override
        public Cipher createDecryptCipher() throws GeneralSecurityException {
            Cipher c = Cipher.getInstance(AesCipherFactory.TRANSFORMATION);
            c.init(Cipher.DECRYPT_MODE, key);
            return c;
        }
    }

    /**
     * Turns a password directly into raw key bytes by copying its UTF-8 encoding into a buffer of
     * keySize bits, with no hashing step.
     */
    public static class AesKeyDeriver implements KeyDeriver {
        private final String password;
        private final int keySize;

        public AesKeyDeriver(String password, int keySize) {
            this.password = password;
            this.keySize = keySize;
        }

        @Override
        public SecretKey deriveKey() {
            // Example: keySize 256 gives a 32-byte buffer. A 40-byte password is cut to its first
            // 32 bytes, and a 10-byte password fills bytes 0 to 9 while the rest stay 0.
            final int keySizeInBytes = keySize / Byte.SIZE;
            byte[] secretBytes = new byte[keySizeInBytes];
            Arrays.fill(secretBytes, (byte) 0);
            try {
                byte[] passwordBytes = password.getBytes("UTF-8");
                int copyLength = passwordBytes.length < keySizeInBytes ? passwordBytes.length : keySizeInBytes;
                System.arraycopy(passwordBytes, 0, secretBytes, 0, copyLength);

                SecretKeySpec keySpec = new SecretKeySpec(secretBytes, "");
                return keySpec;
            } catch (UnsupportedEncodingException e) {
                getLogger().error("Exception\n", e);
                return null;
            }
        }
    }

    /**
     * Creates both ciphers up front without throwing. If the encrypt cipher fails, the decrypt
     * cipher is never attempted, so a failure leaves null in whichever cipher had not yet been
     * created.
     */
    public AesCipherHelper(String password, int keySize) {
        AesCipherFactory factory = new AesCipherFactory(password, keySize);
        Cipher e_c = null;
        Cipher d_c = null;
        try {
            e_c = factory.createEncryptCipher();
            d_c = factory.createDecryptCipher();
        } catch (GeneralSecurityException e) {
            getLogger().warn("Failed to create AESCBC ciphers\n", e);
        }
        encryptCipher = e_c;
        decryptCipher = d_c;
    }

    /**
     * Rounds the input up to a whole number of blocks, with blockSize given in bits, and fills the
     * tail with zero bytes. For example, 20 bytes with blockSize 128 gives ceil(20/16) = 2 blocks,
     * a 32-byte result. An exact multiple gets no extra block, and empty input gives an empty
     * array.
     */
    private byte[] padToBlockSize(final byte[] input, final int blockSize) {
        int length = input.length;
        int blockSizeInBytes = blockSize / Byte.SIZE;
        int numBlocks = (int) Math.ceil((double) length / blockSizeInBytes);
        byte[] block = new byte[numBlocks * blockSizeInBytes];
        Arrays.fill(block, (byte) 0);
        System.arraycopy(
                input, 0,
                block, 0,
                length < block.length ? length : block.length);
        return block;
    }

    /**
     * Decodes the Base64 text and decrypts it. Bad padding, a wrong block size, invalid Base64 or
     * a null cipher are all logged and return null.
     */
    public byte[] decryptToBytes(String base64) {
        try {
            return CipherUtils.decryptFromBase64(decryptCipher, base64);
        } catch (BadPaddingException e) {
            getLogger().warn("Failed to decrypt\n", e);
        } catch (IllegalBlockSizeException e) {
            getLogger().warn("Failed to decrypt\n", e);
        } catch (Exception e) {
            getLogger().warn("Failed to decrypt\n", e);
        }
        return null;
    }

    /**
     * Follows the same path as decryptToBytes, then decodes the plaintext as UTF-8.
     */
    public String decryptToString(String base64) {
        try {
            return CipherUtils.decryptFromBase64ToString(decryptCipher, base64);
        } catch (BadPaddingException e) {
            getLogger().warn("Failed to decrypt\n", e);
        } catch (IllegalBlockSizeException e) {
            getLogger().warn("Failed to decrypt\n", e);
        } catch (UnsupportedEncodingException e) {
            getLogger().warn("Failed to decrypt\n", e);
        } catch (Exception e) {
            getLogger().warn("Failed to decrypt\n", e);
        }
        return null;
    }

    /**
     * Encrypts the UTF-8 bytes of input and returns them as Base64, or null on any failure,
     * including a null input.
     */
    public String encryptToString(String input) {
        try {
            return CipherUtils.encryptStringToBase64(encryptCipher, input);
        } catch (BadPaddingException e) {
            getLogger().warn("Failed to encrypt\n", e);
        } catch (IllegalBlockSizeException e) {
            getLogger().warn("Failed to encrypt\n", e);
        } catch (UnsupportedEncodingException e) {
            getLogger().warn("Failed to encrypt\n", e);
        } catch (Exception e) {
            getLogger().warn("Failed to encrypt\n", e);
        }
        return null;
    }

    /**
     * Byte-array counterpart of encryptToString; it also returns Base64 text.
     */
    public String encryptBytes(byte[] input) {
        try {
            return CipherUtils.encryptBytesToBase64(encryptCipher, input);
        } catch (BadPaddingException e) {
            getLogger().warn("Failed to encrypt\n", e);
        } catch (IllegalBlockSizeException e) {
            getLogger().warn("Failed to encrypt\n", e);
        } catch (UnsupportedEncodingException e) {
            getLogger().warn("Failed to encrypt\n", e);
        } catch (Exception e) {
            getLogger().warn("Failed to encrypt\n", e);
        }
        return null;
    }
}
