/*
 * Handles TLS errors for a FragmentPrefsWebView page. When the page's Args set trustCertificates
 * and the error includes no host mismatch, the certificate is checked against the app's own key
 * store and the load proceeds if it passes. In every other case, including any exception on the
 * way, the fragment's certificate dialog is shown with the host and a message chosen from the
 * primary error.
 */
package com.galsario.remote.preference;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsario.remote.AppResources;
import com.galsario.remote.KeyStoreManager;
import com.galsario.remote.RemoteApp;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class SslErrorClient extends WebViewClient {
    final FragmentPrefsWebView fragment;

    SslErrorClient(final FragmentPrefsWebView fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        FragmentPrefsWebView.logger.warn("error:{}", error);

        // A detached fragment can neither read strings nor show a dialog, so the method returns
        // without calling the handler.
        if (this.fragment.getActivity() == null) {
            return;
        }

        String url = null;
        if (error != null) {
            url = error.getUrl();
        }

        String hostName;
        try {
            // A null or unparsable URL is logged and leaves hostName null for the dialog.
            hostName = new URL(url).getHost();
        } catch (MalformedURLException e) {
            FragmentPrefsWebView.logger.error("getHostAlias exception:\n", e);
            hostName = null;
        }

        X509Certificate[] certs = null;
        String message = null;
        final FragmentPrefsWebView.SslCertCallback callback = fragment::showSslCertDialog;

        try {
            // A null result from toX509Certificate still yields a one-element array holding null.
            certs = new X509Certificate[]{(X509Certificate) FragmentPrefsWebView.toX509Certificate(error.getCertificate())};

            switch (error.getPrimaryError()) {
                // Not-yet-valid and date-invalid share one message; any unlisted primary error
                // falls through to the untrusted text.
                case SslError.SSL_NOTYETVALID:
                    message = this.fragment.getString(AppResources.StringIds.sslErrorDateInvalid);
                    break;
                case SslError.SSL_EXPIRED:
                    message = this.fragment.getString(AppResources.StringIds.sslErrorExpired);
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = this.fragment.getString(AppResources.StringIds.sslErrorIdMismatch);
                    break;
                case SslError.SSL_DATE_INVALID:
                    message = this.fragment.getString(AppResources.StringIds.sslErrorDateInvalid);
                    break;
                default:
                    message = this.fragment.getString(AppResources.StringIds.sslErrorUntrusted);
                    break;
            }

            FragmentPrefsWebView.Args args = this.fragment.getArgs();
            // hasError checks for a host mismatch among all of the error's flags, not only the
            // primary one chosen above.
            if (args != null && args.trustCertificates && !error.hasError(SslError.SSL_IDMISMATCH)) {
                // Proceed only if the certificate is trusted by the app's own key store
                KeyStoreManager keyStoreManager = ((RemoteApp) this.fragment.getActivity().getApplication()).getServerRoom();
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStoreManager.getKeyStore());

                // Takes the first trust manager as an X509 one; checkServerTrusted throws
                // CertificateException when the chain does not validate, which leads to the dialog
                // below instead of proceeding.
                X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
                trustManager.checkServerTrusted(certs, "RSA");

                handler.proceed();
            } else {
                callback.onSslCert(certs, hostName, message);
            }
        } catch (CertificateException | IllegalArgumentException e) {
            FragmentPrefsWebView.logger.error("onReceivedSslError :\n", e);
            callback.onSslCert(certs, hostName, message);
        } catch (Exception e) {
            // Any other failure, including a null error, also ends in the dialog with whatever
            // certs and message were set before it.
            FragmentPrefsWebView.logger.error("onReceivedSslError :\n", e);
            callback.onSslCert(certs, hostName, message);
        }
    }
}
