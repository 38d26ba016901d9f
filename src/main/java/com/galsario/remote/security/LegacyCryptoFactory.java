/*
 * Builds and caches an AES Crypto derived by PBE from the app's package name and the Android ID.
 * This is the same derivation CryptoFactoryImpl uses as its fallback, but this class never uses
 * the Android key store. A caught crypto exception leaves the cache null, so getCrypto returns
 * null and tries again on the next call.
 */
package com.galsario.remote.security;

import android.content.Context;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.SystemInfo;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class LegacyCryptoFactory implements CryptoFactory {
    private Crypto cachedCrypto = null;

    @Override
    @Nullable
    public synchronized Crypto getCrypto(Context context) {
        if (cachedCrypto == null) {
            try {
                byte[] salt = new byte[]{};
                // Uses 1024 iterations and a 256-bit key length. These inputs match the fallback
                // in CryptoFactoryImpl exactly.
                KeySpec keySpec = new PBEKeySpec((context.getPackageName() + SystemInfo.getAndroidId(context)).toCharArray(), salt, 1024, 256);
                SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("");
                byte[] keyBytes = secretKeyFactory.generateSecret(keySpec).getEncoded();
                Key key = new SecretKeySpec(keyBytes, "AES");

                cachedCrypto = new Crypto.CryptoBuilder()
                        .setKey(key)
                        .setAlgorithm("AES/CBC/PKCS5Padding")
                        .setParameterSpec(new IvParameterSpec(new byte[]{}))
                        .build();
            } catch (NoSuchAlgorithmException | InvalidKeySpecException
                    | InvalidAlgorithmParameterException | InvalidKeyException
                    | NoSuchPaddingException e) {
            }
        }
        return cachedCrypto;
    }

}
