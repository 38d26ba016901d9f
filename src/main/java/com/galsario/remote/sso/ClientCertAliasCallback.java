/*
 * Receives the alias the user picked in the system key chooser for a TLS client-certificate
 * request. A null alias, meaning the chooser was dismissed, cancels the request; otherwise
 * ClientCertKeyTask loads that alias's key and chain and answers the request.
 */
package com.galsario.remote.sso;

import android.security.KeyChainAliasCallback;
import android.webkit.ClientCertRequest;

class ClientCertAliasCallback implements KeyChainAliasCallback {
    final ClientCertRequest request;
    final SsoWebViewClient outer;

    ClientCertAliasCallback(final SsoWebViewClient outer, final ClientCertRequest request) {
        this.outer = outer;
        this.request = request;
    }

    @Override
    public void alias(String alias) {
        WebViewFragment.LOG.trace("alias:{}", alias);
        if (alias == null) {
            request.cancel();
        } else {
            new WebViewFragment.ClientCertKeyTask(outer.fragment.getActivity(), request, alias).execute();
        }
    }
}
