/*
 * Feeds WebView page-load events into the fragment's RefreshContext and sends the page result once
 * a load completes. It also handles TLS client-certificate requests and server-certificate errors
 * for the SSO page. Client-certificate requests open the system key chooser, whose answer arrives
 * in ClientCertAliasCallback. Server-certificate errors are checked against the app's own key
 * store, with an extra name check. When both pass the load proceeds; otherwise the fragment shows
 * a dialog that lets the user trust the certificate under the page host's name.
 */
package com.galsario.remote.sso;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.security.KeyChain;
import android.security.keystore.KeyProperties;
import android.webkit.ClientCertRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsario.remote.AppResources;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class SsoWebViewClient extends WebViewClient {
    /**
     * Owning fragment; supplies the activity, refresh state, key store manager and certificate
     * dialog that the callbacks here use.
     */
    final WebViewFragment fragment;

    SsoWebViewClient(final WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebViewFragment.LOG.trace("onPageFinished url:{}", url);

        // RefreshContext returns true only when the current progress state saw a page start before
        // this finish, so a finish without a matching start sends no result.
        boolean isCompleted = fragment.refreshContext.onPageFinished();
        if (isCompleted) {
            fragment.sendResultToPage(view);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        WebViewFragment.LOG.trace("onPageStarted url:{}", url);

        // Marks the start so that the next finish counts as complete.
        fragment.refreshContext.onPageStarted();
    }

    @Override
    public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
        WebViewFragment.LOG.warn("request:{}", request);

        WebViewFragment.LOG.warn("onReceivedClientCertRequest key specification parameters: " +
                        "keyTypes:{}, " +
                        "principals:{}, " +
                        "host:{}, " +
                        "port:{}",
                request.getKeyTypes(),
                request.getPrincipals(),
                request.getHost(),
                request.getPort());

        // Opens the system chooser limited to RSA keys, with no issuer, host, port (-1) or
        // preselected alias hint; the chosen alias, or null on cancel, comes back to
        // ClientCertAliasCallback.
        KeyChain.choosePrivateKeyAlias(
                fragment.getActivity(),
                new ClientCertAliasCallback(this, request),
                new String[]{KeyProperties.KEY_ALGORITHM_RSA},
                null,
                null,
                -1,
                null);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        WebViewFragment.LOG.warn("error:{}", error);
        X509Certificate[] certificateChain = null;
        // Without an attached activity no dialog can be shown, so the load is cancelled.
        if (fragment.getActivity() == null) {
            handler.cancel();
            return;
        }

        if (error == null) {
            handler.cancel();
            return;
        }
        // The page host doubles as the key store alias under which a user-trusted certificate is
        // saved; it stays null if the error URL cannot be parsed.
        String alias = null;
        try {
            URL url = new URL(error.getUrl());
            alias = url.getHost();
        } catch (MalformedURLException e) {
            WebViewFragment.LOG.error("getHostAlias exception:\n", e);
        }

        // Every path that does not proceed ends by handing the certificate, alias and message to
        // the fragment's dialog.
        final WebViewFragment.CertSelectionListener certSelectionListener =
                (x509Certificates, aliasName, alertMsg) -> fragment.showSslCertDialog(x509Certificates, aliasName, alertMsg);
        String alertMsg = null;
        try {
            // Picks the dialog message from the primary error only; SSL_NOTYETVALID and
            // SSL_DATE_INVALID share one text, and any other code gets the general one.
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    alertMsg = fragment.getString(AppResources.StringIds.ssl_error_date_invalid);
                    break;
                case SslError.SSL_EXPIRED:
                    alertMsg = fragment.getString(AppResources.StringIds.ssl_error_expired);
                    break;
                case SslError.SSL_IDMISMATCH:
                    alertMsg = fragment.getString(AppResources.StringIds.ssl_error_id_mismatch);
                    break;
                case SslError.SSL_DATE_INVALID:
                    alertMsg = fragment.getString(AppResources.StringIds.ssl_error_date_invalid);
                    break;
                default:
                    alertMsg = fragment.getString(AppResources.StringIds.ssl_error_general);
                    break;
            }

            // Builds a trust manager from the app key store, so only certificates stored there,
            // such as ones the user accepted in the dialog, pass the check below.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(fragment.certManager.getKeyStore());
            X509TrustManager xtm = (X509TrustManager) tmf.getTrustManagers()[0];

            // Only the leaf certificate from the error is checked; it is set before the trust
            // check so the dialog still receives it when the check throws.
            certificateChain = new X509Certificate[1];
            certificateChain[0] = (X509Certificate) WebViewFragment.toX509Certificate(error.getCertificate());

            // verify the server trust
            xtm.checkServerTrusted(certificateChain, KeyProperties.KEY_ALGORITHM_RSA);

            //proceed the flow
            // A name mismatch proceeds only for the certificate the user trusted for this host.
            if (!error.hasError(SslError.SSL_IDMISMATCH)
                    || certificateChain[0].equals(fragment.certManager.getKeyStore().getCertificate(alias))) {
                // Returning here skips the dialog at the end of the method.
                handler.proceed();
                return;
            }

        } catch (CertificateException | IllegalArgumentException e) {
            // A failed trust check lands here and falls through to the dialog.
            WebViewFragment.LOG.error("onReceivedSslError :\n", e);
        } catch (Exception e) {
            WebViewFragment.LOG.error("onReceivedSslError :\n", e);
        }
        // Reached when the certificate is not in the store, when a name mismatch has no matching
        // stored certificate, or when the check threw; the fragment creates the dialog only if
        // none is already showing.
        certSelectionListener.onSslCertChosen(certificateChain, alias, alertMsg);
    }
}
