/*
 * X509 trust manager that checks server chains against the system trust factory first, and only if
 * that rejects them against a custom trust factory. When both reject a chain, the custom check's
 * exception is rethrown. An optional observer receives every server chain before any check runs,
 * so it also sees chains that are later rejected. Client checks and accepted issuers use the
 * system manager alone.
 */
package com.galsario.braravik.security;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompositeTrustManager implements X509TrustManager {
    private static final Logger logger = LoggerFactory.getLogger("ST-Braravik");
    private final TrustManagerFactory customTrustFactory;
    private X509TrustManager systemTrustManager;
    private X509TrustManager customTrustManager;

    private CertificateObserver observer;

    public interface CertificateObserver {

        /**
         * 存放當前使用的數位憑證。
         * @param chain 數位憑證
         * @param authType 認證類型
         */
        void onServerCertificates(X509Certificate[] chain, String authType);
    }

    public CompositeTrustManager(TrustManagerFactory systemTrustFactory,
                                 TrustManagerFactory customTrustFactory) {
        for (TrustManager trustManager : systemTrustFactory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                this.systemTrustManager = (X509TrustManager) trustManager;
                break;
            }
        }
        this.customTrustFactory = customTrustFactory;
    }

    /**
     * Reads the factory's managers again on every fallback instead of caching them once, so a
     * factory reinitialized later with a changed key store takes effect on the next check; if no
     * X509 manager is offered, the previously stored one is returned.
     */
    private X509TrustManager loadCustomTrustManager() {
        for (TrustManager trustManager : customTrustFactory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                this.customTrustManager = (X509TrustManager) trustManager;
                break;
            }
        }
        return customTrustManager;
    }

    public void setObserver(CertificateObserver observer) {
        this.observer = observer;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        systemTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Notification happens before validation.
        if (observer != null) {
            observer.onServerCertificates(chain, authType);
        }
        try {
            systemTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // fall back to the certificates of the custom key store
            try {
                loadCustomTrustManager().checkServerTrusted(chain, authType);
            } catch (CertificateException e1) {
                // Only the custom check's failure is logged and thrown; the system check's
                // exception is discarded.
                logger.error("TrustManager throws CertificateException\n", e1);
                throw e1;
            }
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Reports system issuers only, so certificates from the custom store are not listed even
        // though they are accepted.
        return systemTrustManager.getAcceptedIssuers();
    }
}
