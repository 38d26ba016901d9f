package com.galsario.remote.utils;

import android.util.Base64;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens the custom tokens of a team's remote-access links: AES-GCM under the SHA-256 of the
 * team id, the token being the URL-safe Base64 of the 12-byte IV followed by the ciphertext.
 */
public class TokenCrypto {
    private static final int IV_LENGTH = 12;

    /**
     * The token in clear, or null when it is missing, malformed or not sealed with this team's
     * key.
     */
    @Nullable
    public static String decrypt(String teamId, @Nullable String token) {
        if (token == null || teamId == null) {
            return null;
        }
        try {
            byte[] data = Base64.decode(token, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            if (data.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(teamId), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            byte[] clear = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(clear, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec key(String teamId) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(teamId.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}
