/*
 * KeyStoreManager keeps trusted X509 certificates in a KeyStore of the platform default type,
 * saved as a file in the app's private files directory. load() must run first: it opens the file
 * if present, otherwise it starts an empty store. addTrustCertificate throws while no store is
 * loaded. Additions and removals change only the in-memory store until store() writes the whole
 * store back over the file. Failures while loading, storing and adding are logged and swallowed
 * rather than thrown.
 */
package com.galsario.remote;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.UrlUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyStoreManager {
    private final static Logger LOG = LoggerFactory.getLogger("ST-Remote");
    private static final String KEYSTORE_FILE_NAME = "galsario1.keystore";
    /**
     * The same constant opens the file in load and protects it in store, so both must keep using
     * it or an existing file won't open.
     */
    private static final String KEYSTORE_PASSWORD = "password";

    /**
     * Null until load() runs; the other instance methods rely on that call having happened.
     */
    private KeyStore keyStore;

    private final String keyStorePath;

    public KeyStoreManager(Context context) {
        Context applicationContext = context.getApplicationContext();
        keyStorePath = applicationContext.getFilesDir() + File.separator + KEYSTORE_FILE_NAME;
    }

    /**
     * Any exception while parsing or reading the host is logged and turns into a null return.
     */
    public static String getHostFromUrl(String url) {
        try {
            return UrlUtils.toUrl(url).getHost();
        } catch (Exception e) {
            LOG.error("get alias from url exception:\n", e);
            return null;
        }
    }


    public void addTrustCertificate(@NonNull String alias, @NonNull X509Certificate trustedCert) {
        LOG.info("KeyStore addTrustCertificate alias:{}", alias);
        if (null == keyStore) {
            throw new IllegalStateException("KeyStore is null");
        }
        try {
            // An existing certificate entry under the same alias is overwritten; a failure is only
            // logged, so the caller can't tell it happened.
            keyStore.setCertificateEntry(alias, trustedCert);
            LOG.info("KeyStore added, size:{}", keyStore.size());
        } catch (KeyStoreException e) {
            LOG.error("setCertificateEntry failed\n", e);
        }
    }

    /**
     * Does nothing without a loaded store; a KeyStoreException part way through leaves the entries
     * not yet reached in place.
     */
    public void removeAllEntries() {
        LOG.trace("");
        if (null == keyStore) {
            return;
        }
        Enumeration<String> aliases;
        try {
            aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                keyStore.deleteEntry(alias);
            }
        } catch (KeyStoreException e) {
            LOG.error("Exception:\n", e);
        }
    }


    public boolean containsAlias(@Nullable String alias) {
        if (alias == null) {
            return false;
        }
        try {
            return keyStore.containsAlias(alias);
        } catch (KeyStoreException e) {
            return false;
        }
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }


    public void load() {
        FileInputStream fis = null;
        try {
            File keyStoreFile = new File(keyStorePath);
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A missing file gives an empty store through load(null, null), so the first run works
            // without a file.
            if (keyStoreFile.exists()) {
                fis = new FileInputStream(keyStorePath);
                keyStore.load(fis, KEYSTORE_PASSWORD.toCharArray());
            } else {
                keyStore.load(null, null);
            }
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            LOG.warn("keystore load exception:\n", e);

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    LOG.warn("fis close exception:\n", e);
                }
            }
        }
    }

    public void store() {
        FileOutputStream fos = null;
        try {
            // FileOutputStream truncates the file, so each call rewrites the entire store.
            fos = new FileOutputStream(keyStorePath);
            keyStore.store(fos, KEYSTORE_PASSWORD.toCharArray());
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            LOG.warn("keystore store exception:\n", e);

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LOG.warn("fos close exception:\n", e);
                }
            }
        }
    }
}
