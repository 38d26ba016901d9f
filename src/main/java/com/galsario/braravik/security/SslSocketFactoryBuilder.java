/*
 * Builds an SSLSocketFactory and a CompositeTrustManager from a key store held in a static field,
 * so every instance shares the same custom certificates. Construction, each certificate addition
 * and each reset rebuild the trust factories, the composite manager and the TLS context from
 * scratch. The getters return whatever the last successful rebuild produced. The static
 * initializer starts the store empty, setKeyStore replaces it for later rebuilds, and the observer
 * set through setObserver is reapplied on every later rebuild.
 */
package com.galsario.braravik.security;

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

/**
 * Provides an {@link X509TrustManager} and an {@link SSLSocketFactory}.
 * this SslSocketFactory will also trust the certificates in the shared key store.
 */
@Deprecated
public class SslSocketFactoryBuilder {
    private static final Logger logger = LoggerFactory.getLogger("ST-Braravik");
    private SSLContext sslContext;
    private SSLSocketFactory socketFactory;
    private CompositeTrustManager trustManager;

    /**
     * Shared by all instances; a certificate added through one builder is trusted by the others
     * once they rebuild.
     */
    private static KeyStore keyStore;
    private CompositeTrustManager.CertificateObserver observer;

    static {
        try {
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream and password creates an empty store.
            keyStore.load(null, null);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            logger.error("Init keyStore failed\n", e);
        }
    }

    private SslSocketFactoryBuilder() {
        rebuildSslContext();
    }

    /**
     * Existing builders are not rebuilt; they pick up the new store only on their next
     * addCertificate or resetKeyStore call.
     */
    public static void setKeyStore(KeyStore store) {
        SslSocketFactoryBuilder.keyStore = store;
    }

    private void rebuildSslContext() {
        try {
            TrustManagerFactory systemTrustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            KeyStore androidCaStore = null;
            try { // AndroidCAStore is missing outside Android; init(null) then uses the default store
                androidCaStore = KeyStore.getInstance("AndroidCAStore");
                androidCaStore.load(null, null);
            } catch (KeyStoreException ignored) {
            }
            systemTrustFactory.init(androidCaStore);

            TrustManagerFactory customTrustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            customTrustFactory.init(keyStore);
            trustManager = new CompositeTrustManager(systemTrustFactory, customTrustFactory);
            // During construction the observer is still null; setObserver later patches the
            // current manager directly.
            trustManager.setObserver(observer);
        } catch (NoSuchAlgorithmException e) {
            logger.error("Failed get TrustManagerFactory instance\n", e);
            // Returning early leaves the previous trust manager and socket factory in place, or
            // null on the first build.
            return;
        } catch (KeyStoreException e) {
            logger.error("Failed init TrustManagerFactory\n", e);
            return;
        } catch (IOException | CertificateException e) {
            logger.error("Failed load keystore\n", e);
            return;
        }

        try {
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            socketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            logger.error("SSLContext create failed\n", e);
        } catch (KeyManagementException e) {
            logger.error("SSLContext init failed\n", e);
        }
    }

    public static SslSocketFactoryBuilder create() {
        return new SslSocketFactoryBuilder();
    }

    public SslSocketFactoryBuilder addCertificate(String alias, X509Certificate cert) {
        // The store is null if the static initializer failed or null was passed to setKeyStore.
        if (keyStore == null) {
            throw new IllegalStateException("KeyStore is null");
        }
        try {
            // An existing certificate entry with the same alias is replaced.
            keyStore.setCertificateEntry(alias, cert);
        } catch (KeyStoreException e) {
            logger.error("setCertificateEntry failed\n", e);
        }
        rebuildSslContext();
        return this;
    }

    public SslSocketFactoryBuilder resetKeyStore() {
        if (keyStore == null) {
            throw new IllegalStateException("KeyStore is null");
        }
        try {
            // Swaps the shared static store for a new empty one, so every builder drops its custom
            // certificates on its next rebuild; the old store object is left unchanged.
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
            logger.error("Init keyStore failed\n", e);
        }
        rebuildSslContext();
        return this;
    }

    public SSLSocketFactory getSocketFactory() {
        return socketFactory;
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    public SslSocketFactoryBuilder setObserver(CompositeTrustManager.CertificateObserver observer) {
        this.observer = observer;
        // The trust manager is null only if the first rebuild failed.
        if (trustManager != null) {
            trustManager.setObserver(observer);
        }
        return this;
    }
}
