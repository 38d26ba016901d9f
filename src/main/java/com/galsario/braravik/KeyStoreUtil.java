/*
 * Reads and writes secret-key entries in a Java KeyStore of the platform default type, using one
 * password for both the store and its entries. Secrets go in as the bytes of a string and come out
 * by turning the encoded key bytes back into a string. The two FromFile readers open a
 * FileInputStream, delegate to the matching stream method and close the file afterwards.
 * deriveAccessKey stands apart: it turns a phrase into a Base64 string by PBE key derivation and
 * returns null when derivation fails.
 */
package com.galsario.braravik;

import com.google.common.io.BaseEncoding;

import app.util.UrlUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utilities for secret keys stored in a keystore.
 */
public class KeyStoreUtil {
    /**
     * Name passed to SecretKeyFactory.getInstance; if no installed provider offers it,
     * deriveAccessKey logs the error and returns null.
     */
    private static final String ALGORITHM = "PBEWITHSHAAND256BITAES-CBC-BC";
    /**
     * Fixed salt used for every derivation, so the same phrase always yields the same access key.
     */
    private static final byte[] SALT = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private static final String EMPTY_STRING = "";
    private static final Logger LOG = LoggerFactory.getLogger("ST-Braravik");
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Returns a KeyStore of the default type for filename, creating the file with an empty store
     * when it does not exist yet; the password checks the stored file's integrity in both cases.
     */
    public static KeyStore openKeyStore(String filename, String password)
            throws NoSuchAlgorithmException, CertificateException, IOException, KeyStoreException {
        File file = new File(filename);
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        if (file.exists()) {
            try (FileInputStream fis = new FileInputStream(file)) {
                // A wrong password or a corrupt file makes load throw, and the exception reaches
                // the caller.
                keyStore.load(fis, password.toCharArray());
            }
        } else {
            try (FileOutputStream fos = new FileOutputStream(filename)) {
                keyStore.load(null, password.toCharArray());
                keyStore.store(fos, password.toCharArray());
            } catch (IOException e) {
                // Failures opening or writing the new file are logged here and not rethrown, so
                // the caller still receives the KeyStore object.
                LOG.error("store key failed!", e);
            }
        }
        return keyStore;
    }

    /**
     * Loads the store from the caller's stream, which is left open, and returns the entry under
     * alias decoded as a string; the same password unlocks the store and the entry.
     */
    public static String readSecretKey(String alias, InputStream is, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance((KeyStore.getDefaultType()));
        keyStore.load(null, password.toCharArray());
        KeyStore.PasswordProtection passwordProtection = new KeyStore.PasswordProtection(password.toCharArray());
        keyStore.load(is, password.toCharArray());
        KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(alias, passwordProtection);
        byte[] rawBytes = secretKeyEntry.getSecretKey().getEncoded();
        // new String(byte[]) uses the platform default charset, as getBytes() does in
        // storeSecretKey, so a value round-trips on one platform.
        return new String(rawBytes);
    }

    public static String readSecretKeyFromFile(String alias, String filename, String password) throws Exception {
        try (FileInputStream fis = new FileInputStream(filename)) {
            return readSecretKey(alias, fis, password);
        }
    }

    public static String deriveAccessKey(String phrase) {
        String accessKey;
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance(ALGORITHM);
            // 1024 PBE iterations and a 256-bit key length; with the fixed salt one phrase always
            // derives the same bytes, which BaseEncoding renders as standard Base64.
            byte[] encoded = factory.generateSecret(new PBEKeySpec(phrase.toCharArray(), SALT, 1024, 256)).getEncoded();
            accessKey = BaseEncoding.base64().encode(encoded);
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            LOG.error("Exception\n", e);
            accessKey = null;
        }
        // Logs only whether a key was derived, showing *** in place of the key itself.
        LOG.debug("getKeyStoreAccessKey:{}", accessKey != null ? "***" : null);
        return accessKey;
    }

    /**
     * Returns the first alias reported by aliases() paired with its secret, or null when the store
     * has no aliases, the first alias is empty, or its value is empty.
     */
    public static AbstractMap.SimpleEntry<String, String> readFirstSecretKey(
            InputStream is, String password)
            throws Exception {
        KeyStore keyStore = KeyStore.getInstance((KeyStore.getDefaultType()));
        keyStore.load(is, password.toCharArray());
        Enumeration<String> aliases = keyStore.aliases();
        List<String> aliasList = new ArrayList<>();
        while (aliases.hasMoreElements()) {
            aliasList.add(aliases.nextElement());
        }
        if (aliasList.isEmpty()) {
            LOG.warn("Can't find secret key entry alias from keystore");
            return null;
        }
        // picks the first alias
        String firstAlias = aliasList.get(0);
        if (UrlUtils.isEmpty(firstAlias)) {
            LOG.warn("Can't find secret key entry alias from keystore");
            return null;
        }
        String value = null;
        // A stream that supports mark is reset and parsed again by readSecretKey, with an
        // IOException there logged and value left null; other streams, such as the FileInputStream
        // from readFirstSecretKeyFromFile, take the entry from the store loaded above.
        if (is.markSupported()) {
            try {
                is.reset();
                value = readSecretKey(firstAlias, is, password);
            } catch (IOException e) {
                LOG.error("Exception\n", e);
            }
        } else {
            KeyStore.PasswordProtection passwordProtection = new KeyStore.PasswordProtection(password.toCharArray());
            KeyStore.SecretKeyEntry secretKeyEntry =
                    (KeyStore.SecretKeyEntry) keyStore.getEntry(firstAlias, passwordProtection);
            value = new String(secretKeyEntry.getSecretKey().getEncoded());
        }
        if (!UrlUtils.isEmpty(value)) {
            return new AbstractMap.SimpleEntry<>(firstAlias, value);
        } else {
            LOG.warn("Can't find secret key by alias:{}", firstAlias);
            return null;
        }
    }

    public static AbstractMap.SimpleEntry<String, String> readFirstSecretKeyFromFile(
            String filename, String password)
            throws Exception {
        try (FileInputStream fis = new FileInputStream(filename)) {
            return readFirstSecretKey(fis, password);
        }
    }

    /**
     * Adds or replaces the entry under alias in filename's store, loading the file first when it
     * exists, then writes the whole store back to filename.
     */
    public static void storeSecretKey(
            String alias, String secret, String filename, String password)
            throws Exception {
        KeyStore keyStore = KeyStore.getInstance((KeyStore.getDefaultType()));
        if (new File(filename).exists()) {
            try (FileInputStream fis = new FileInputStream(filename)) {
                keyStore.load(fis, password.toCharArray());
            }
        } else {
            keyStore.load(null, password.toCharArray());
        }
        KeyStore.PasswordProtection passwordProtection = new KeyStore.PasswordProtection(password.toCharArray());
        // The secret is stored as its platform-charset bytes, matching the new String decoding in
        // the read methods.
        SecretKeySpec key = new SecretKeySpec(secret.getBytes(), EMPTY_STRING);
        keyStore.setEntry(alias, new KeyStore.SecretKeyEntry(key), passwordProtection);
        try (FileOutputStream out = new FileOutputStream(filename)) {
            keyStore.store(out, password.toCharArray());
        }
    }
}
