/*
 * Builds TLS settings around one key store: a system trust factory over the platform CA store and
 * a custom trust factory over the given store, combined in a lazily created CompositeTrustManager
 * and an SSLSocketFactory built on it. At construction it registers with the TrustStore singleton.
 * On each change notification it reinitializes the custom factory and drops the cached socket
 * factory, so the next getSocketFactory call builds a fresh context. As the trust manager's
 * observer it keeps the last server chain seen.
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
 * this SslSocketFactory will also trust the certificates in the given key store.
 **/
public class SslSettings implements TrustStore.TrustStoreListener, CompositeTrustManager.CertificateObserver {
    private final Logger logger = LoggerFactory.getLogger("ST-Braravik");
    /**
     * Package-private so TrustStore can compare it by identity with its current store to detect
     * stale cached settings.
     */
    final KeyStore keyStore;
    private TrustManagerFactory systemTrustFactory;
    private TrustManagerFactory customTrustFactory;
    private CompositeTrustManager trustManager;
    private SSLSocketFactory socketFactory;
    private X509Certificate[] serverCertificates;

    public SslSettings(KeyStore store) {
        this.keyStore = store;
        // TrustStore holds listeners through weak references, so this registration alone does not
        // keep the instance alive.
        TrustStore.getInstance().addListener(this);
        initTrustManagers(store);
    }

    private void initTrustManagers(KeyStore keyStore) {
        try {
            systemTrustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            KeyStore androidCaStore = null;
            try { // AndroidCAStore is missing outside Android; init(null) then uses the default store
                androidCaStore = KeyStore.getInstance("AndroidCAStore");
                androidCaStore.load(null, null);
            } catch (KeyStoreException ignored) {
            }
            systemTrustFactory.init(androidCaStore);

            customTrustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            customTrustFactory.init(keyStore);
        } catch (NoSuchAlgorithmException e) {
            // Errors are logged and not rethrown, so construction always completes.
            logger.error("Failed get TrustManagerFactory instance\n", e);
        } catch (KeyStoreException e) {
            logger.error("Failed init TrustManagerFactory\n", e);
        } catch (IOException | CertificateException e) {
            logger.error("Failed load keystore\n", e);
        }
    }

    @Override
    public void onServerCertificates(X509Certificate[] chain, String authType) {
        // Overwritten on every server check, so when several connections share these settings it
        // holds only the latest chain.
        this.serverCertificates = chain;
    }

    @Override
    public void onTrustStoreChanged() {
        try {
            // Reinitializes the same factory object that the CompositeTrustManager rereads on its
            // fallback path, so the existing trust manager needs no rebuild.
            customTrustFactory.init(keyStore);
        } catch (KeyStoreException e) {
            logger.error("Failed init TrustManagerFactory\n", e);
        }
        // rebuild ssl context.
        socketFactory = null;
    }

    public X509Certificate[] getServerCertificates() {
        return serverCertificates;
    }

    public SSLSocketFactory getSocketFactory() {
        // Null after construction and after each trust store change, which triggers a rebuild
        // here.
        if (socketFactory == null) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // No key managers and the default random source are used, so only server trust is
                // customized.
                sslContext.init(null, new TrustManager[]{getTrustManager()}, null);
                socketFactory = sslContext.getSocketFactory();
            } catch (NoSuchAlgorithmException e) {
                logger.error("SSLContext create failed\n", e);
            } catch (KeyManagementException e) {
                logger.error("SSLContext init failed\n", e);
            }
        }
        // Stays null if context creation failed.
        return socketFactory;
    }

    public X509TrustManager getTrustManager() {
        // Created once and reused across socket factory rebuilds.
        if (trustManager == null) {
            trustManager = new CompositeTrustManager(systemTrustFactory, customTrustFactory);
            trustManager.setObserver(this);
        }
        return trustManager;
    }
}
