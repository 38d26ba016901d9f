/*
 * Decrypts a vault payload in two steps. First, Crypto decrypts the Base64-decoded AES key. Then
 * that key decrypts the Base64-decoded data, which is returned as UTF-8 text.
 */
package com.galsario.remote.vault;

import android.util.Base64;

import com.galsario.remote.security.Crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES ECB decryption with a key that is itself decrypted by {@link Crypto}
 */
public class VaultCipher {

    private static final String CIPHER_TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private final Crypto crypto;

    public VaultCipher(Crypto crypto) {
        this.crypto = crypto;
    }

    public String decrypt(String aesKeyBase64, String dataBase64)
            throws
            IllegalBlockSizeException,
            BadPaddingException,
            NoSuchPaddingException,
            NoSuchAlgorithmException,
            InvalidKeyException,
            UnsupportedEncodingException {

        // Android's Base64.decode throws IllegalArgumentException on malformed input, which is not
        // among the declared exceptions.
        byte[] aesKeyBytes = Base64.decode(aesKeyBase64, Base64.NO_WRAP);
        byte[] decryptedAesKeyBytes = crypto.decryptBytes(aesKeyBytes);

        byte[] dataBytes = Base64.decode(dataBase64, Base64.NO_WRAP);
        // The length of the decrypted key selects the AES variant. Any length other than 16, 24 or
        // 32 bytes makes init throw InvalidKeyException.
        SecretKeySpec secretKeySpec = new SecretKeySpec(decryptedAesKeyBytes, "AES");
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
        // doFinal removes the PKCS5 padding; with the wrong key, the failure usually appears here
        // as BadPaddingException.
        byte[] result = cipher.doFinal(dataBytes);
        return new String(result, "UTF-8");
    }
}
