/*
 * Manages two kinds of keys in the Android Keystore: an AES key for GCM encryption that needs user
 * authentication, and an RSA key pair that is looked up or generated by alias. Every method opens
 * the "AndroidKeyStore" KeyStore anew and loads it with a null parameter before use, so no key
 * store object is kept between calls. getOrCreateEntry generates the RSA pair only when the alias
 * is missing, then reads the entry back. It uses KeyGenParameterSpec on API 23 and up and the
 * deprecated KeyPairGeneratorSpec below that. The entry methods are synchronized on the class, so
 * the check-then-create in getOrCreateEntry cannot interleave with another entry call;
 * createBiometricKey is not synchronized.
 */
package com.galsario.remote.security;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AndroidKeyStoreUtil {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Security");

    public static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    //---------- Biometric key related ----------//

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static Cipher getCipher()
            throws NoSuchPaddingException, NoSuchAlgorithmException {
        // The transformation matches the GCM block mode and no-padding setting that
        // createBiometricKey puts on the key; the Keystore limits a key to the modes and paddings
        // it was built with.
        return Cipher.getInstance("AES/GCM/NoPadding");
    }

    public static SecretKey getSecretKey(String keyName)
                                                throws KeyStoreException,
                                                       CertificateException,
                                                       IOException,
                                                       NoSuchAlgorithmException,
                                                       UnrecoverableKeyException {
        KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        // A Keystore instance must be loaded before it can be queried; for this provider the null
        // parameter means there is no stream or password to supply.
        keyStore.load(null);
        // Returns null when nothing is stored under keyName. If the alias holds the private key of
        // an RSA pair, the cast throws ClassCastException.
        return (SecretKey) keyStore.getKey(keyName, null);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public static SecretKey createBiometricKey(String keyName)
            throws NoSuchAlgorithmException, NoSuchProviderException,
                   InvalidAlgorithmParameterException, UnrecoverableKeyException,
                   CertificateException, KeyStoreException, IOException {
        // An existing key is returned as it is, so calling this twice gives the same key and does
        // not replace it. keyExists reports false on any store error, and then the code below
        // tries to generate a key.
        if (keyExists(keyName)) {
            LOG.trace("Biometric Key already exists, skipping generation.");
            return getSecretKey(keyName);
        }

        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                keyName,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setUserAuthenticationValidityDurationSeconds(-1)
                .setUserAuthenticationRequired(true);

        // API 30+: authentication is required for every use of the key
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and up this sets a timeout of 0, which again means authentication for each
            // use, and accepts either strong biometrics or the device credential.
            builder.setUserAuthenticationParameters(
                    0, KeyProperties.AUTH_BIOMETRIC_STRONG | KeyProperties.AUTH_DEVICE_CREDENTIAL);
        }
        // API 24: setInvalidatedByBiometricEnrollment() is valid from API 24+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Once a new biometric is enrolled the key becomes permanently invalid, and later
            // cipher initialisation with it fails.
            builder.setInvalidatedByBiometricEnrollment(true);
        }

        KeyGenParameterSpec keySpec = builder.build();

        // The key is generated inside the Keystore provider and stored under keyName; the returned
        // SecretKey is a handle for it.
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", AndroidKeyStoreUtil.ANDROID_KEY_STORE);
        keyGenerator.init(keySpec);
        return keyGenerator.generateKey();
    }

    // -----------------------------------------



    @Nullable
    public synchronized static KeyStore.Entry getOrCreateEntry(Context context, @NonNull String alias)
            throws KeyStoreException,
            CertificateException,
            NoSuchAlgorithmException,
            IOException,
            UnrecoverableEntryException,
            NoSuchProviderException,
            InvalidAlgorithmParameterException {
        if (LOG.isTraceEnabled())
            LOG.trace("");

        final KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);
        // Generation stores the new pair under the same alias, so the getEntry call below finds it
        // in both branches.
        if (!keyStore.containsAlias(alias)) {
            // The legacy branch uses the app's package name as the certificate subject's common
            // name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) createRsaKey(alias);
            else createRsaKeyLegacy(context, alias, context.getPackageName());
        }
        // Gives null when nothing is stored under the alias; for a generated pair this is a
        // private key entry.
        return keyStore.getEntry(alias, null);
    }

    @Nullable
    public synchronized static KeyStore.Entry getEntry(@NonNull String alias)
            throws KeyStoreException,
                   CertificateException,
                   NoSuchAlgorithmException,
                   IOException,
                   UnrecoverableEntryException {

        final KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);

        return keyStore.getEntry(alias, null);
    }

    @Nullable
    public synchronized static void deleteKeyEntry(@NonNull String alias)
            throws KeyStoreException,
            CertificateException,
            NoSuchAlgorithmException,
            IOException {

        final KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
        keyStore.load(null);
        // Biometric AES keys and RSA pairs share this store's aliases, so this removes whichever
        // kind of key is stored under the name.
        keyStore.deleteEntry(alias);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private static void createRsaKey(@NonNull String alias)
            throws NoSuchProviderException,
            NoSuchAlgorithmException,
            InvalidAlgorithmParameterException {
        if (LOG.isTraceEnabled())
            LOG.trace("");

        // No authentication requirement is set on this pair, so it can be used without prompting
        // the user. Encryption is limited to PKCS#1 padding with SHA-256 or SHA-512 digests.
        final KeyGenParameterSpec spec = new
                KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .build();

        final KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, ANDROID_KEY_STORE);
        kpg.initialize(spec);
        kpg.generateKeyPair();
    }

    @SuppressWarnings("deprecation")
    private static void createRsaKeyLegacy(Context context,
                                           @NonNull String alias,
                                           @NonNull String commonName)
            throws NoSuchAlgorithmException,
            NoSuchProviderException,
            InvalidAlgorithmParameterException {
        if (LOG.isTraceEnabled())
            LOG.trace("");

        final Calendar startOfTime = Calendar.getInstance();
        final Calendar endOfTime = Calendar.getInstance();
        // The self-signed certificate is valid from the moment of generation until 100 years
        // later.
        endOfTime.add(Calendar.YEAR, 100);

        final KeyPairGeneratorSpec spec = new
                KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal("CN=" + commonName))
                .setSerialNumber(BigInteger.TEN)
                .setStartDate(startOfTime.getTime())
                .setEndDate(endOfTime.getTime())
                .build();

        final KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        kpg.initialize(spec);
        kpg.generateKeyPair();
    }

    //---------- Biometric key related ----------//
    private static boolean keyExists(String keyName) {

        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            return keyStore.containsAlias(keyName);

        } catch (Exception e) {
            // Any failure to open or query the store is treated as "not present".
            return false;
        }
    }
}
