package com.galsario.braravik.security;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A common {@code KeyStore} pool that allows trusting of custom certificates for TLS connections.
 */
public class TrustStore {
    private final Logger logger = LoggerFactory.getLogger("ST-Braravik");
    private static volatile TrustStore instance;
    private final Map<String, WeakReference<SslSettings>> clientsByHost = new HashMap<String, WeakReference<SslSettings>>();
    private List<WeakReference<TrustStoreListener>> listeners = new ArrayList<WeakReference<TrustStoreListener>>();
    private KeyStore keyStore;

    public interface TrustStoreListener {
        void onTrustStoreChanged();
    }

    private TrustStore() {

    }

    private void checkInitialized() {
        if (this.keyStore == null) {
            throw new IllegalStateException("Call init first!");
        }
    }

    public static TrustStore getInstance() {
        if (instance == null) {
            synchronized (TrustStore.class) {
                if (instance == null) {
                    instance = new TrustStore();
                }
            }
        }
        return instance;
    }

    /**
     * Adds certificate to the {@code KeyStore} and notifies the listeners of the change.
     *
     * @param alias alias of the store entry
     * @param cert  certificate to add
     * @return {@code this} object
     */
    public TrustStore addCertificate(String alias, X509Certificate cert) {
        checkInitialized();
        try {
            keyStore.setCertificateEntry(alias, cert);
        } catch (KeyStoreException e) {
            logger.error("setCertificateEntry failed\n", e);
        }
        notifyListeners();
        return this;
    }

    public TrustStore removeAllCertificates() {
        checkInitialized();
        try {
            Enumeration<String> strEnum = Collections.enumeration(Collections.list(keyStore.aliases()));
            while (strEnum.hasMoreElements()) {
                String alias = strEnum.nextElement();
                keyStore.deleteEntry(alias);
            }
        } catch (KeyStoreException e) {
            logger.error("Exception:\n", e);
        }

        notifyListeners();
        return this;
    }

    public SslSettings getDefaultClient() {
        return this.getClient(null);
    }

    /**
     * Returns a {@code SslSettings} for certain domain. A new {@code SslSettings} is created for
     * every host and cached. If there is a cache hit it will return the cached one. If
     * the cached one is stale, it will create, cache and return a new one.
     * A {@code null} url always gets a new, uncached {@code SslSettings}.
     *
     * @param url the request host
     * @return {@code SslSettings} that can be used for connections to {@code host}.
     */
    public SslSettings getClient(URL url) {
        checkInitialized();
        if (url == null) {
            return new SslSettings(keyStore);
        }
        String host = url.getHost();
        WeakReference<SslSettings> clientRef = clientsByHost.get(host);
        SslSettings cached = clientRef == null ? null : clientRef.get();

        // stale: collected, or made with another key store than the one set now
        if (cached == null || cached.keyStore != keyStore) {
            SslSettings settings = new SslSettings(keyStore);
            clientsByHost.put(host, new WeakReference<SslSettings>(settings));
            return settings;
        }
        return cached;
    }

    public KeyStore getKeyStore() {
        checkInitialized();
        return keyStore;
    }

    public void setKeyStore(KeyStore store) {
        this.keyStore = store;
        if (store == null) {
            try {
                this.keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                this.keyStore.load(null, null);
            } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException e) {
                logger.error("Init keyStore failed\n", e);
            }
        }
    }

    public void notifyListeners() {
        checkInitialized();
        for (int i = listeners.size() - 1; i >= 0; i--) {
            WeakReference<TrustStoreListener> reference = listeners.get(i);
            if (reference.get() != null) {
                reference.get().onTrustStoreChanged();
            } else { // reference has disappeared
                listeners.remove(reference);
            }
        }
    }

    public void addListener(TrustStoreListener listener) {
        listeners.add(new WeakReference<TrustStoreListener>(listener));
    }

}
