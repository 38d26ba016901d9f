/*
 * Validates TLS certificate chains against two trust managers. A server chain goes to the primary
 * first and, only if the primary rejects it, to the secondary, whose rejection is logged and
 * rethrown. Client checks and the accepted-issuer list use the primary alone. An optional listener
 * sees each server chain before either check runs. Each manager is the first X509TrustManager its
 * factory returns, so both factories must already be initialised.
 */
package com.galsario.http.security;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FallbackTrustManager implements X509TrustManager {
    private static final Logger LOG = LoggerFactory.getLogger("ST-HTTP");


    private X509TrustManager primaryTrustManager;
    private X509TrustManager secondaryTrustManager;
    /**
     * Null means no callback; it is read afresh on every server check, so setListener takes effect
     * on the next handshake.
     */
    private ServerCertListener listener;

    public FallbackTrustManager(TrustManagerFactory primary, TrustManagerFactory secondary) {
        TrustManager[] trustManagers = primary.getTrustManagers();
        for (TrustManager tm : trustManagers) {
            if (tm instanceof X509TrustManager) {
                primaryTrustManager = (X509TrustManager) tm;
                break;
            }
        }

        trustManagers = secondary.getTrustManagers();
        for (TrustManager tm : trustManagers) {
            if (tm instanceof X509TrustManager) {
                secondaryTrustManager = (X509TrustManager) tm;
                break;
            }
        }
    }

    public void setListener(ServerCertListener listener) {
        this.listener = listener;
    }

    @Override
    public void checkClientTrusted(java.security.cert.X509Certificate[] x509Certificates, String s) throws CertificateException {
        primaryTrustManager.checkClientTrusted(x509Certificates, s);
    }

    @Override
    public void checkServerTrusted(java.security.cert.X509Certificate[] x509Certificates, String s) throws CertificateException {
        // Runs before validation, so the listener also sees chains that are rejected afterwards.
        if (listener != null) listener.onServerCheck(x509Certificates, s);
        // A primary rejection is dropped here and only the secondary's exception reaches the
        // caller, so a chain trusted by either manager passes.
        try {
            primaryTrustManager.checkServerTrusted(x509Certificates, s);
            return;
        } catch (CertificateException e) {
        }

        try {
            secondaryTrustManager.checkServerTrusted(x509Certificates, s);
        } catch (CertificateException ex) {
            LOG.error("TrustManager throws CertificateException\n", ex);
            throw ex;
        }
    }

    @Override
    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
        // Only the primary's issuers are advertised, even though server chains can also pass
        // through the secondary.
        return primaryTrustManager.getAcceptedIssuers();
    }

    public interface ServerCertListener {
        // 用来看服务器憑證
        void onServerCheck(java.security.cert.X509Certificate[] chain, String authType);
    }
}
