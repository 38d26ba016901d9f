/*
 * Hosts an SSO login page in a WebView, shows load progress, and reports to the activity whether
 * the page signalled success. After a load, sendResultToPage runs script reading the page's xauth
 * meta tags into JsBridge.showResult. A success value with auto-dismiss on finishes the action
 * mode, whose callback pops the fragment and posts RESULT_OK or RESULT_CANCELED under the key id.
 * Page events flow from SsoWebViewClient and the chrome client into RefreshContext, which
 * delegates to the current RefreshState. Certificate errors surface as a dialog whose accept
 * button stores the certificate and reloads.
 */
package com.galsario.remote.sso;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslCertificate;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.security.KeyChain;
import android.security.KeyChainException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.util.Pair;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.galsario.remote.AppResources;
import com.galsario.remote.KeyStoreManager;
import com.galsario.remote.RemoteApp;
import com.galsario.remote.dialog.SslCertAlertDialog;
import com.galsario.remote.preference.AppPreferences;

import app.ui.binding.DismissSaveBinding;
import app.ui.binding.SsoWebBinding;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebViewFragment extends Fragment {
    /**
     * Key under which dismissFragment posts the DialogResult to the activity's fragment manager.
     */
    public final static String id = "WebViewFragment";

    /**
     * Value of the xauth-result meta tag that counts as success; anything else, including no
     * result at all, is reported as cancelled.
     */
    private static final String RESULT_OK = "1";
    // initial args
    public static final String ARG_URL = "URL";
    /**
     * Account name shown as the action mode title.
     */
    public static final String ARG_ACCOUNT = "ACCOUNT";

    /**
     * Name of the meta tag that the page result is read from.
     */
    public static final String RESULT_META_NAME = "xauth-result";
    private final String EMAIL_META_NAME = "xauth-email";

    final static Logger LOG = LoggerFactory.getLogger("ST-SSO");

    /**
     * Set by ActionModeCallback when the mode is created; JsBridge finishes it to trigger
     * dismissal.
     */
    private ActionMode actionMode;

    /**
     * Key store manager from the application; supplies the store used for server-trust checks and
     * receives certificates the user accepts.
     */
    KeyStoreManager certManager;

    /**
     * Created in onCreateView and read by the WebView callbacks, so those callbacks depend on the
     * view having been created.
     */
    RefreshContext refreshContext;

    /**
     * Last result reported by the page; null until a page reports one.
     */
    private String resultValue;

    private SsoWebBinding binding;

    /**
     * Assigned in onCreateView and read by JsBridge and the snackbar.
     */
    private AppPreferences rememberPrefs = null;

    private Snackbar snackbar;

    /**
     * Serializable result carrying an Activity result code, stored in a Bundle under the class's
     * canonical name.
     */
    public static class DialogResult implements Serializable {
        public final int resultCode;

        public DialogResult(int resultCode) {
            this.resultCode = resultCode;
        }

        /**
         * Reads the result back from the key that toBundle used; the typed lookup exists only from
         * API 33, so earlier versions cast the untyped value, and a bundle without the key yields
         * null.
         */
        public static DialogResult fromBundle(@NonNull Bundle bundle) {
            DialogResult result;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                result = bundle.getSerializable(DialogResult.class.getCanonicalName(), DialogResult.class);
            } else {
                result = (DialogResult) bundle.getSerializable(DialogResult.class.getCanonicalName());
            }
            return result;
        }

        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putSerializable(DialogResult.class.getCanonicalName(), this);
            return bundle;
        }
    }

    /**
     * Closes the snackbar and any certificate dialog, posts the result and pops this fragment off
     * the back stack; does nothing once detached from the activity.
     */
    private void dismissFragment() {
        LOG.trace("");
        if (getActivity() == null) {
            return;
        }
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
        dismissDialog("DIALOG_SSL_CERT_TAG");
        try {
            // Example: resultValue "1" gives RESULT_OK, while null or "0" gives RESULT_CANCELED.
            DialogResult result = new DialogResult(RESULT_OK.equals(resultValue) ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
            getActivity().getSupportFragmentManager().setFragmentResult(id, result.toBundle());
            getActivity().getSupportFragmentManager().popBackStack();
        } catch (Exception e) {
            LOG.error("dismiss fragment exception:\n", e);
        }
    }

    /**
     * Shows the account as the action mode title and treats closing that mode as the signal to
     * leave this screen; it holds the fragment weakly so the mode does not keep it alive.
     */
    private static class ActionModeCallback implements ActionMode.Callback {
        private WeakReference<WebViewFragment> fragmentRef;
        private String title;

        public ActionModeCallback(WebViewFragment fragment, String title) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.title = title;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            WebViewFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.actionMode = mode;
                mode.setTitle(title);
            }
            // Returning true lets the action mode start.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs both when the user closes the mode and when JsBridge finishes it, so both paths
            // end in dismissFragment.
            WebViewFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.dismissFragment();
            }
        }

    }

    /**
     * Holds the progress views and the current RefreshState and forwards page events to that
     * state; each forwarding method throws IllegalStateException until setState has been called.
     */
    static class RefreshContext {
        private final SsoWebBinding binding;
        private RefreshState state;

        RefreshContext(SsoWebBinding binding) {
            this.binding = binding;
        }

        ProgressBar getProgressBar() {
            return binding.progressBar;
        }

        TextView getTitleView() {
            return binding.messageText;
        }

        final boolean onPageFinished() {
            if (state == null) {
                throw new IllegalStateException("RefreshState should not null");
            }
            return state.onPageFinished(this);
        }

        final void onProgress(int newProgress) {
            if (state == null) {
                throw new IllegalStateException("RefreshState should not null");
            }
            state.onProgress(this, newProgress);
        }

        final void onPageStarted() {
            if (state == null) {
                throw new IllegalStateException("RefreshState should not null");
            }
            state.onPageStarted(this);
        }

        /**
         * enter runs right after the swap so the new state can reset the views.
         */
        public void setState(RefreshState newState) {
            state = newState;
            newState.enter(this);
        }
    }

    /**
     * Base for progress states; by default events are ignored and a finish never counts as
     * complete.
     */
    private abstract static class RefreshState {
        public abstract void enter(RefreshContext ctx);

        public boolean onPageFinished(RefreshContext ctx) {
            return false;
        }

        public void onProgress(RefreshContext ctx, int value) {
        }

        public void onPageStarted(RefreshContext ctx) {
        }
    }

    /**
     * Shows the bar and message during a load and counts a finish as complete only after this
     * instance has seen a start; a fresh instance is set for each load, so the flag starts false.
     */
    private static class ProgressRefreshState extends RefreshState {

        /**
         * Percentage at which the message is hidden: progress 15 keeps it visible, while 20 or
         * more hides it.
         */
        private static final int PROGRESS_THRESHOLD = 20;
        private boolean pageStarted = false;

        @Override
        public void enter(RefreshContext ctx) {
            ProgressBar progressBar = ctx.getProgressBar();
            View title = ctx.getTitleView();

            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(1);
            title.setVisibility(View.VISIBLE);

        }

        @Override
        public boolean onPageFinished(RefreshContext ctx) {
            super.onPageFinished(ctx);

            View progressBar = ctx.getProgressBar();
            View title = ctx.getTitleView();
            // A finish with no start seen leaves the views as they are and reports incomplete, so
            // no result is sent.
            if (pageStarted) {
                progressBar.setVisibility(View.GONE);
                title.setVisibility(View.GONE);
                return true;
            }

            LOG.warn("onPageFinished missing the PageStarted");
            return false;
        }

        @Override
        public void onProgress(RefreshContext ctx, int newProgress) {
            super.onProgress(ctx, newProgress);

            ProgressBar progressBar = ctx.getProgressBar();
            View title = ctx.getTitleView();

            // Shown again on every update because an earlier finish in this state may have hidden
            // it.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            if (newProgress >= PROGRESS_THRESHOLD) {
                title.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageStarted(RefreshContext ctx) {
            super.onPageStarted(ctx);

            pageStarted = true;
        }
    }

    /**
     * Client for page events, client-certificate requests and certificate errors; it calls back
     * into this fragment.
     */
    private final WebViewClient webViewClient = new SsoWebViewClient(this);

    /**
     * Feeds load progress to RefreshContext and also sends the result at 100%, so the page may be
     * asked for its result both here and in onPageFinished.
     */
    private final WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            LOG.trace("progress: {}", newProgress);
            refreshContext.onProgress(newProgress);

            if (100 == newProgress) {
                sendResultToPage(view);
            }
        }

    };

    /**
     * Exposed to page JavaScript as local_obj; receives the xauth meta values read by
     * sendResultToPage.
     */
    final class JsBridge {
        @JavascriptInterface
        public void showResult(String email, String result) {
            LOG.trace("showResult account:{}, result: {}", email, result);
            // the WebView calls its bridge on a background thread; the result is kept and the
            // page dismissed on the main thread
            binding.ssoWebView.post(() -> {
                resultValue = result;

                // Auto-dismiss applies only to a success value and only when the auto-dismiss
                // option is on; finishing the action mode leads to dismissFragment.
                if (RESULT_OK.equals(result) && rememberPrefs.isLoginWebAutoDismiss()) {
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                }
            });
        }
    }

    // reads the xauth meta tags of the loaded page and hands them to JsBridge.showResult
    final void sendResultToPage(WebView webView) {
        LOG.trace("");
        if (webView == null)
            return;
        // If either meta tag is missing, querySelector yields null and the script throws before
        // calling showResult, so no result is recorded.
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:window.local_obj.showResult(document.querySelector('meta[name=\"")
                .append(EMAIL_META_NAME)
                .append("\"]').getAttribute('content'), document.querySelector('meta[name=\"")
                .append(RESULT_META_NAME)
                .append("\"]').getAttribute('content'));");
        // Loading a javascript: URL runs the script in the current page instead of navigating.
        webView.loadUrl(sb.toString());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an attached activity whose application is RemoteApp; otherwise this throws.
        RemoteApp app = (RemoteApp) getActivity().getApplication();
        certManager = app.getServerRoom();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read before showRememberSnackbar, which needs it.
        rememberPrefs = ((RemoteApp) getContext().getApplicationContext()).getAppPrefs();

        // Both values come from the fragment arguments, which must be set.
        String url = getArguments().getString(ARG_URL);
        String account = getArguments().getString(ARG_ACCOUNT);

        // Starting the action mode sets actionMode through the callback, and closing it later
        // dismisses this fragment.
        ActionModeCallback center = new ActionModeCallback(this, account);
        ((AppCompatActivity) getActivity()).startSupportActionMode(center);

        binding = SsoWebBinding.inflate(getLayoutInflater(), null, false);

        refreshContext = new RefreshContext(binding);

        WebView webView = binding.ssoWebView;
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // JavaScript is required by sendResultToPage and JsBridge.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Registered under the name that the injected script calls.
        webView.addJavascriptInterface(new JsBridge(), "local_obj");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(url);

        // Set after loadUrl in the same call; WebView page callbacks arrive later on the main
        // thread, so the state is in place before RefreshContext receives them.
        refreshContext.setState(new ProgressRefreshState());

        showRememberSnackbar();

        return binding.getRoot();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LOG.trace("");
        // Detaches both clients so that no page callbacks reach this fragment after its view is
        // gone.
        if (binding != null) {
            binding.ssoWebView.setWebViewClient(null);
            binding.ssoWebView.setWebChromeClient(null);
        }
    }

    /**
     * Shows at most one certificate dialog at a time: if one with the tag is already present, this
     * call does nothing.
     */
    final void showSslCertDialog(final X509Certificate[] x509Certificates, final String aliasName, final String alertMsg) {
        if (getActivity() == null) {
            return;
        }
        try {
            DialogFragment fragment = (DialogFragment) getParentFragmentManager().findFragmentByTag("DIALOG_SSL_CERT_TAG");
            if (fragment == null) {
                SslCertAlertDialog errFragment = new SslCertAlertDialog.SslCertAlertBuilder()
                        .setCancelable(false)
                        .setTitleResId(AppResources.StringIds.ssl_cert_title)
                        .setMessage(alertMsg)
                        .setCertificates(x509Certificates)
                        .setPositiveButtonResId(AppResources.StringIds.ssl_cert_positive)
                        .setNegativeButtonResId(AppResources.StringIds.ssl_cert_negative)
                        .build();

                errFragment.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        LOG.trace("alias:{}", aliasName);

                        if (aliasName != null) {
                            // Trusts the leaf certificate under the host alias; with a null alias
                            // nothing is added, but the store is still saved.
                            certManager.addTrustCertificate(aliasName, x509Certificates[0]);
                        }
                        certManager.store();

                        LOG.debug("refresh");
                        // Reloads so the page is requested again under the new trust entry; a new
                        // progress state resets the start flag for the next completion.
                        binding.ssoWebView.loadUrl("javascript:window.location.reload( true )");
                        binding.ssoWebView.reload();

                        refreshContext.setState(new ProgressRefreshState());
                    }
                });

                errFragment.setNegativeListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Declining leaves the login screen with whatever result was recorded,
                        // cancelled unless the page reported "1".
                        dismissFragment();
                    }
                });

                errFragment.show(getParentFragmentManager(), "DIALOG_SSL_CERT_TAG");
                // Runs the show transaction now so that a second error arriving right after finds
                // the dialog by its tag.
                getParentFragmentManager().executePendingTransactions();
            }
        } catch (Exception e) {
            LOG.error("showSSLCertDialog exception:\n", e);
        }
    }

    /**
     * Dismisses the dialog with the given tag if present; failures are only logged.
     */
    private void dismissDialog(String tag) {
        try {
            DialogFragment fragment = (DialogFragment) getParentFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                fragment.dismiss();
            }
        } catch (Exception e) {
            LOG.warn("dismiss dialog error: \n", e);
        }
    }

    /**
     * Shows a snackbar with a checkbox for the auto-dismiss preference and a dismiss link.
     */
    private void showRememberSnackbar() {

        if (getActivity() == null) {
            return;
        }

        snackbar = Snackbar.make(
                getActivity().findViewById(AppResources.Id.snackbar_container),
                "",
                Snackbar.LENGTH_INDEFINITE);

        // Overrides the indefinite length, so the snackbar hides after 10000 ms, which is 10
        // seconds.
        snackbar.setDuration(10000);

        Snackbar.SnackbarLayout contentLayout = (Snackbar.SnackbarLayout) snackbar.getView();

        // custom content of the snackbar
        DismissSaveBinding dismissBinding = DismissSaveBinding.inflate(getLayoutInflater(), null, false);
        dismissBinding.saveCheck.setChecked(rememberPrefs.isLoginWebAutoDismiss());
        dismissBinding.saveCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the box to the flipped state and saves that value, which JsBridge reads on
                // the next result.
                boolean newStatus = !dismissBinding.saveCheck.isChecked();
                dismissBinding.saveCheck.setChecked(newStatus);
                rememberPrefs.setLoginWebAutoDismiss(newStatus);
            }
        });

        dismissBinding.dismissText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        contentLayout.addView(dismissBinding.getRoot(), 1, params);
        contentLayout.setBackgroundResource(AppResources.ColorIds.snackbar_background);

        snackbar.show();
    }

    /**
     * Fetches the private key and chain for the chosen alias off the main thread, then answers the
     * client-certificate request: proceed with both on success, ignore on failure.
     */
    static class ClientCertKeyTask extends AsyncTask<Void, Void, Pair<PrivateKey, X509Certificate[]>> {
        private final WeakReference<Context> contextRef;
        private final ClientCertRequest request;
        private final String alias;

        ClientCertKeyTask(Context context, ClientCertRequest request, String alias) {
            LOG.trace("");
            // Keeps only the application context, and only weakly, so a pending task does not hold
            // the activity.
            this.contextRef = new WeakReference<>(context.getApplicationContext());
            this.request = request;
            this.alias = alias;
        }

        @Override
        protected Pair<PrivateKey, X509Certificate[]> doInBackground(Void... voids) {
            LOG.trace("");
            try {
                PrivateKey privateKey = KeyChain.getPrivateKey(contextRef.get(), alias);
                X509Certificate[] chain = KeyChain.getCertificateChain(contextRef.get(), alias);
                return new Pair<>(privateKey, chain);
            } catch (InterruptedException i) {
                LOG.trace("InterruptedException:", i);
                // Restores the interrupt flag before falling through to the null result.
                Thread.currentThread().interrupt();
            } catch (KeyChainException k) {
                LOG.trace("KeyChainException:", k);
            }
            // A null result makes onPostExecute ignore the request.
            return null;
        }

        @Override
        protected void onPostExecute(Pair<PrivateKey, X509Certificate[]> result) {
            super.onPostExecute(result);
            LOG.trace("");
            if (result != null) {
                PrivateKey privateKey = result.first;
                X509Certificate[] chain = result.second;
                request.proceed(privateKey, chain);
            } else {
                request.ignore();
            }
        }
    }

    /**
     * Converts a WebView SslCertificate to a java Certificate; returns null for null input, for
     * missing certificate bytes or for bytes that fail to parse.
     */
    static Certificate toX509Certificate(@Nullable SslCertificate sslCertificate) {
        if (sslCertificate == null) {
            return null;
        }

        // API 29 added a direct accessor; earlier versions read the encoded certificate from the
        // saved-state bundle and parse it as X.509.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return sslCertificate.getX509Certificate();
        } else {
            Bundle bundle = SslCertificate.saveState(sslCertificate);
            byte[] bytes = bundle.getByteArray("x509-certificate");
            if (bytes == null) {
                return null;
            } else {
                try {
                    CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                    return certFactory.generateCertificate(new ByteArrayInputStream(bytes));
                } catch (CertificateException e) {
                    return null;
                }
            }
        }
    }

    /**
     * Callback through which SsoWebViewClient hands a rejected certificate, its host alias and the
     * message to showSslCertDialog.
     */
    @FunctionalInterface
    interface CertSelectionListener {
        void onSslCertChosen(X509Certificate[] x509Certificates, String aliasName, String alertMsg);
    }
}
