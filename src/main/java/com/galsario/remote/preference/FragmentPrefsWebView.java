/*
 * Shows a URL in a WebView inside a fragment, configured by a serializable Args object carried in
 * the fragment's argument bundle. Args is filled with chained setters and turned into a fragment
 * by newFragment, and onCreateView reads it back to set up the WebView, the progress bar and the
 * action bar title. Unless disableSslHandler is set, TLS errors go to SslErrorClient, which calls
 * back into getArgs, toX509Certificate and showSslCertDialog here; accepting that dialog pops the
 * back stack. The chrome client drives the progress bar and runs the mode 4 script, and
 * onDestroyView detaches both clients and drops the binding.
 */
package com.galsario.remote.preference;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.net.http.SslCertificate;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galsario.remote.AppResources;
import com.galsario.remote.dialog.SslCertAlertDialog;
import com.galsario.remote.utils.ResourceWebViewClient;

import app.ui.binding.WebViewBinding;

import resources.AppResourceIds;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FragmentPrefsWebView extends Fragment {
    /**
     * Package-visible so SslErrorClient logs through the same logger.
     */
    static final Logger logger = LoggerFactory.getLogger("ST-Main");

    public final static String TAG = "FragmentPrefsWebView";

    /**
     * Set in onCreateView and cleared in onDestroyView; callbacks that can run after that check it
     * for null.
     */
    private WebViewBinding binding;

    /**
     * Implemented by showSslCertDialog through a method reference in SslErrorClient, which calls
     * it whenever it does not proceed past a TLS error.
     */
    @FunctionalInterface
    interface SslCertCallback {
        void onSslCert(X509Certificate[] certs, String host, String message);
    }

    /**
     * The whole set of options is stored as one Serializable value, so every field must stay
     * serializable for the bundle round trip.
     */
    public static class Args implements Serializable {
        public boolean hideActionBar;
        public boolean trustCertificates;
        public String url;
        @StringRes
        public int titleRes;
        public String title;

        /**
         * Defaults to 0; only the value 4 changes behaviour here, turning on the post-load script
         * in the chrome client.
         */
        public int mode = 0;

        /**
         * When true, onCreateView keeps the ResourceWebViewClient and never installs
         * SslErrorClient, so TLS errors get no dialog from this class.
         */
        public boolean disableSslHandler;

        public static Args fromBundle(@NonNull Bundle bundle) {
            Args args;
            // The key is the canonical class name, matching toBundle; a bundle without that key
            // yields null, which getArgs passes on.
            args = (Args) bundle.getSerializable(Args.class.getCanonicalName());
            return args;
        }

        public Args setHideActionBar(boolean hide) {
            hideActionBar = hide;
            return this;
        }

        public Args setTrustCertificates(boolean trustCertificates) {
            this.trustCertificates = trustCertificates;
            return this;
        }

        public Args setDisableSslHandler(boolean disable) {
            disableSslHandler = disable;
            return this;
        }

        public Args setTitleRes(@StringRes int titleRes) {
            this.titleRes = titleRes;
            return this;
        }

        public Args setTitle(String title) {
            this.title = title;
            return this;
        }

        public Args setUrl(String url) {
            this.url = url;
            return this;
        }

        public Args setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putSerializable(Args.class.getCanonicalName(), this);
            return bundle;
        }

        /**
         * Arguments are attached before the fragment is added, so getArgs can find them by the
         * time onCreateView runs.
         */
        public FragmentPrefsWebView newFragment() {
            FragmentPrefsWebView fragmentPrefsWebView = new FragmentPrefsWebView();
            fragmentPrefsWebView.setArguments(toBundle());
            return fragmentPrefsWebView;
        }
    }

    /**
     * One client per fragment instance, holding the fragment so its error handling can reach the
     * args and the dialog.
     */
    private final WebViewClient webViewClient = new SslErrorClient(this);

    private final WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // onDestroyView clears the binding, so a late progress callback must not touch the
            // views.
            if (binding == null) {
                return;
            }
            // At 100 the bar hides; any lower value shows it at that percentage, e.g. 40 leaves
            // the bar visible at 40.
            if (100 == newProgress) {
                binding.progressBar.setVisibility(View.GONE);
                // Mode 4 runs this script once the page has loaded, so the navigation cannot drop it.
                Args args = getArgs();
                if (args != null && 4 == args.mode) {
                    view.loadUrl("javascript:lightFont=true;");
                }
            } else {
                binding.progressBar.setVisibility(View.VISIBLE);
                binding.progressBar.setProgress(newProgress);
            }
        }
    };

    /**
     * Pops the top entry of the activity's fragment back stack, which closes this page when it was
     * added there; a detached fragment does nothing.
     */
    private void closeHost() {
        logger.trace("");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.popBackStack();
    }

    /**
     * Returns null when no arguments bundle was set or it holds no Args entry.
     */
    final Args getArgs() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return Args.fromBundle(bundle);
        }
        return null;
    }

    /**
     * Extracts the X.509 certificate from an SslCertificate.
     *
     * @return the certificate, or null if it is missing or cannot be parsed */
    static Certificate toX509Certificate(@Nullable SslCertificate sslCertificate) {
        if (sslCertificate == null) {
            return null;
        }

        // API 29 and later expose the X.509 certificate directly; older releases need the
        // saved-state bundle below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return sslCertificate.getX509Certificate();
        }

        // saveState keeps the encoded certificate bytes under the "x509-certificate" key; missing
        // bytes or a parse failure give null instead of an exception.
        final Bundle bundle = SslCertificate.saveState(sslCertificate);
        final byte[] bytes = bundle.getByteArray("x509-certificate");
        if (bytes == null) {
            return null;
        } else {
            try {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                return certFactory.generateCertificate(new ByteArrayInputStream(bytes));
            } catch (CertificateException ignore) {
                return null;
            }
        }
    }

    /**
     * Shows the SSL certificate dialog, unless one is already showing. */
    final void showSslCertDialog(final X509Certificate[] certs, String hostName, String message) {
        // Without an activity there is no fragment manager to show the dialog on.
        if (getActivity() == null ) {
            return;
        }
        try {
            // Looking up the tag keeps a second TLS error from stacking another dialog on top of
            // the one already open.
            DialogFragment dialog = (DialogFragment) getParentFragmentManager()
                    .findFragmentByTag("DIALOG_SSL_CERT_TAG");
            if (dialog != null ) {
                return;
            }

            final SslCertAlertDialog.SslCertAlertBuilder builder = new SslCertAlertDialog.SslCertAlertBuilder();
            // Back presses and outside touches do not dismiss it; the positive listener set below
            // dismisses it and then pops this page.
            dialog = builder.setCancelable(false)
                    .setTitleResId(AppResources.StringIds.sslCertDialogTitle)
                    .setMessage(message)
                    .setCertificates(certs)
                    .setStyle(AppResourceIds.Style.sslCertDialog)
                    .setShowIcon(true)
                    .build();

            ((SslCertAlertDialog) dialog)
                    .setPositiveListener((d, arg) -> {
                        d.dismiss();
                        closeHost();
                    });

            // executePendingTransactions commits the show at once, so the tag lookup above already
            // finds this dialog if another error arrives right after.
            dialog.show(getParentFragmentManager(), "DIALOG_SSL_CERT_TAG");
            getParentFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            // Any failure while building or showing is only logged, leaving the page open with no
            // dialog.
            logger.error("showSSLCertDialog exception:\n", e);
        }

    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToParent is false because the fragment framework adds the returned view to the
        // container itself.
        binding = WebViewBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        binding.getRoot().setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        Args args = getArgs();
        // Args are required; a fragment created without newFragment or toBundle fails here with an
        // exception.
        if (args == null) {
            throw new IllegalArgumentException("FragmentPrefsWebView create failed with illegal argument");
        }

        binding.progressBar.setVisibility(View.GONE);

        WebView webView = binding.webView;
        WebSettings settings = webView.getSettings();
        // A transparent background lets the layout behind show through until the page paints.
        webView.setBackgroundColor(Color.TRANSPARENT);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Baseline client; it is replaced by the TLS-error client right below unless
        // disableSslHandler is set, since a WebView holds only one client.
        webView.setWebViewClient(new ResourceWebViewClient() );

        // Mode 4 needs JavaScript for the script that the chrome client runs after the page loads.
        if (4 == args.mode) {
            settings.setJavaScriptEnabled(true);
        }

        if(!args.disableSslHandler) {
            webView.setWebViewClient(webViewClient);
        }
        webView.setWebChromeClient(chromeClient);
        webView.loadUrl(args.url);
        // Progress starts at 1 so the bar appears at once; the chrome client then updates it or
        // hides it.
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.progressBar.setProgress(1);

        // The cast expects an AppCompatActivity host; a title string takes precedence over
        // titleRes, and a titleRes of 0 means none.
        androidx.appcompat.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            if(args.title != null) {
                actionBar.setTitle(args.title);
            } else if(args.titleRes != 0) {
                actionBar.setTitle(args.titleRes);
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Args args = getArgs();
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Only pages opened with hideActionBar turn the up button off again when their view goes
        // away.
        if (actionBar != null && args != null && args.hideActionBar ) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        if (binding != null) {
            // Loading stops and both clients are detached so no callback reaches this fragment
            // after its view is gone; the binding is cleared last.
            binding.webView.stopLoading();
            binding.webView.setWebViewClient(null);
            binding.webView.setWebChromeClient(null);
            binding = null;
        }
    }
}
