/*
 * Builds a TLS socket factory whose trust decisions come from a FallbackTrustManager. That manager
 * checks the Android CA store first and then a static in-memory keystore that callers fill with
 * addCertificate. Each change to that store runs initTrustManagers again, which replaces the trust
 * manager, SSLContext and socket factory. Callers must therefore fetch getSocketFactory and
 * getTrustManager again after a change. The listener is kept on the factory so that every rebuild
 * attaches it again.
 */
package com.galsario.http.security;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SslClientFactory {
    private static final Logger LOG = LoggerFactory.getLogger("ST-HTTP");


    /**
     * Shared by all instances and across create calls. It starts as an empty keystore of the
     * default type, or stays null if that load fails, in which case addCertificate and
     * resetKeyStore throw IllegalStateException.
     */
    private static KeyStore keyStore;

    static {
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            LOG.error("Init keyStore failed\n", e);
        }
    }

    private FallbackTrustManager trustManager;
    private SSLContext sslContext;
    private SSLSocketFactory socketFactory;

    /**
     * Kept here so that each rebuild in initTrustManagers can attach it to the new
     * FallbackTrustManager; it is still null while the constructor runs.
     */
    private FallbackTrustManager.ServerCertListener listener;

    private SslClientFactory() {
        initTrustManagers();
    }

    /**
     * Affects only trust managers built afterwards; existing factories keep their current
     * SSLContext until addCertificate or resetKeyStore rebuilds it.
     */
    public static void setKeyStore(KeyStore store) {
        keyStore = store;
    }

    /**
     * On any failure it logs and returns early, so fields not yet reassigned keep their earlier
     * values, which are null on the first build.
     */
    private void initTrustManagers() {
        try {
            TrustManagerFactory defaultFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            KeyStore ks = null;
            // If this store type is unavailable, ks stays null and init(null) makes the factory
            // use the platform's default trust material.
            try {
                ks = KeyStore.getInstance("AndroidCAStore");
                ks.load(null, null);
            } catch (KeyStoreException ignored) {
            }
            defaultFactory.init(ks);


            TrustManagerFactory fallbackFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The fallback factory reads the shared static store as it stands at this moment.
            fallbackFactory.init(keyStore);

            trustManager = new FallbackTrustManager(defaultFactory, fallbackFactory);
        } catch (NoSuchAlgorithmException e) {
            LOG.error("Failed get TrustManagerFactory instance\n", e);
            return;
        } catch (KeyStoreException e) {
            LOG.error("Failed init TrustManagerFactory\n", e);
            return;
        } catch (IOException | CertificateException e) {
            LOG.error("Failed load keystore\n", e);
            return;
        }

        trustManager.setListener(listener);

        try {
            sslContext = SSLContext.getInstance("TLS");
            // Null key managers and a null random source leave those to the provider's defaults;
            // the only custom trust decision is the FallbackTrustManager.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            socketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            LOG.error("SSLContext create failed\n", e);
        } catch (KeyManagementException e) {
            LOG.error("SSLContext init failed\n", e);
        }
    }

    public static SslClientFactory create() {
        return new SslClientFactory();
    }

    /**
     * Adds or replaces the entry under alias in the shared store, then rebuilds this factory. A
     * failed store write is only logged, and the rebuild still runs.
     */
    public SslClientFactory addCertificate(String alias, X509Certificate certificate) {
        if (keyStore == null) throw new IllegalStateException("KeyStore is null");
        try {
            keyStore.setCertificateEntry(alias, certificate);
        } catch (KeyStoreException e) {
            LOG.error("setCertificateEntry failed\n", e);
        }
        initTrustManagers();
        return this;
    }

    /**
     * Puts a new empty keystore in place for every instance, dropping all added certificates, then
     * rebuilds this factory.
     */
    public SslClientFactory resetKeyStore() {
        if (keyStore == null) throw new IllegalStateException("KeyStore is null");
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            LOG.error("Init keyStore failed\n", e);
        }
        initTrustManagers();
        return this;
    }

    /**
     * Returns the result of the latest successful build, or null if no build has succeeded.
     */
    public SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    /**
     * Also updates the current trust manager, so the new listener applies without a rebuild.
     */
    public SslClientFactory setListener(FallbackTrustManager.ServerCertListener listener) {
        this.listener = listener;
        if (trustManager != null) {
            trustManager.setListener(listener);
        }
        return this;
    }
}
