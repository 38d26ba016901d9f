/*
 * Builds one Crypto per factory and caches it. First it tries an RSA key pair from the Android key
 * store entry whose alias is the app's package name. If that entry is not a private-key entry, or
 * a listed error occurs, it falls back to an AES key derived by PBE from the package name and the
 * Android ID. A failed fallback leaves the cache null, so the next call tries both paths again.
 * getCrypto is synchronized, so concurrent callers wait and then share the cached instance.
 */
package com.galsario.remote.security;

import android.content.Context;

import androidx.annotation.Nullable;

import com.galsario.remote.utils.SystemInfo;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.KeySpec;

import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CryptoFactoryImpl implements CryptoFactory {
    private final Logger logger = LoggerFactory.getLogger("ST-Database");
    /**
     * Null until a build succeeds; after that it is returned on every call.
     */
    private Crypto cachedCrypto = null;

    @Override
    @Nullable
    public synchronized Crypto getCrypto(Context context) {
        if (cachedCrypto == null) {
            try {
                final KeyStore.Entry entry = AndroidKeyStoreUtil.getOrCreateEntry(context, context.getPackageName());

                // Any other entry kind, including null, skips to the PBE path below without
                // logging.
                if (entry instanceof KeyStore.PrivateKeyEntry) {
                    PublicKey publicKey = ((KeyStore.PrivateKeyEntry) entry).getCertificate().getPublicKey();
                    PrivateKey privateKey = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();

                    cachedCrypto = new Crypto.CryptoBuilder()
                            .setKeyPair(new KeyPair(publicKey, privateKey))
                            .setAlgorithm("RSA/ECB/PKCS1Padding")
                            .build();
                    logger.trace("keystore crypto:{}", cachedCrypto);
                    return cachedCrypto;
                }
            } catch (UnrecoverableEntryException | NoSuchAlgorithmException
                    | CertificateException | NoSuchPaddingException | InvalidKeyException
                    | InvalidAlgorithmParameterException | KeyStoreException
                    | IOException | NoSuchProviderException | RuntimeException e) {
                // Key store failures are logged and fall through to the PBE path instead of
                // returning.
                logger.warn("CryptoFactoryImpl, get Keystore Crypto exception:\n", e);
            }

            try {
                byte[] salt = new byte[]{};
                // The password is the package name followed by the Android ID, with 1024
                // iterations and a 256-bit key length.
                KeySpec keySpec = new PBEKeySpec((context.getPackageName() + SystemInfo.getAndroidId(context)).toCharArray(), salt, 1024, 256);
                SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("");
                byte[] keyBytes = secretKeyFactory.generateSecret(keySpec).getEncoded();
                // The derived bytes become an AES key, used in CBC mode with PKCS5 padding.
                Key key = new SecretKeySpec(keyBytes, "AES");

                cachedCrypto = new Crypto.CryptoBuilder()
                        .setKey(key)
                        .setAlgorithm("AES/CBC/PKCS5Padding")
                        .setParameterSpec(new IvParameterSpec(new byte[]{}))
                        .build();
                logger.info("legacy crypto:{}", cachedCrypto);
            } catch (IllegalArgumentException | GeneralSecurityException | NullPointerException e) {
                // A failure here leaves cachedCrypto null, and the method returns that null.
                logger.warn("CryptoFactoryImpl, get legacy Crypto exception:\n", e);
            }
        }
        return cachedCrypto;
    }
}
