/*
 * Dialog that asks for a proxy user name and password and, when a system default proxy host is
 * set, adds that host and port to its title. The layout binding is created in onCreateDialog, the
 * key handling and empty fields are set up again on every resume, and the binding is released in
 * onDestroyView. After the positive button is handled, the outcome goes to a listener given
 * through setClickListener or, if there is none, becomes a fragment result keyed by TAG. Every
 * other button only dismisses the dialog.
 */
package com.galsario.remote;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Proxy;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.DialogFragment;

import dialogbinding.ProxyAuthBinding;

import com.galsario.http.HttpClient;
import com.galsario.braravik.tracking.BraravikTracker;
import com.galsario.remote.login.BraravikContext;
import common.CommonResources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects proxy credentials. On OK it stores them in the app's proxy info, BraravikContext, the
 * tracker and the HTTP client config before notifying.
 */
public class ProxyAuthDialogFragment extends DialogFragment
        implements DialogInterface.OnClickListener {
    private final static Logger logger = LoggerFactory.getLogger("ST-View");

    public final static String TAG = "ProxyAuthorizationDialogFragment";

    private ProxyAuthBinding binding;

    /**
     * This listener is not saved with the fragment state, so after recreation it is null and the
     * fragment-result path is used instead.
     */
    private DialogInterface.OnClickListener externalListener;

    @Override
    public Dialog onCreateDialog(Bundle SavedInstanceState) {
        logger.trace("");

        // Inflating through a themed wrapper gives the input views the proxy dialog theme rather
        // than the activity's theme.
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), CommonResources.Theme.proxy_dialog_theme);

        LayoutInflater inflater = getLayoutInflater().cloneInContext(contextThemeWrapper);

        binding = ProxyAuthBinding.inflate(inflater);

        AlertDialog dialog = new AlertDialog.Builder(contextThemeWrapper)
                .setView(binding.getRoot())
                .setTitle(CommonResources.CommonStrings.proxy_auth_title)
                .setCancelable(true)
                .setPositiveButton(getString(CommonResources.CommonStrings.ok_button), this)
                .setNegativeButton(getString(CommonResources.CommonStrings.cancel_button), this)
                .create();
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    public void setClickListener(DialogInterface.OnClickListener listener) {
        externalListener = listener;
    }

    @Override
    public void onResume() {
        logger.trace("");

        super.onResume();
        // Enter in the user field moves focus to the password field when the key is released;
        // returning true marks the event as handled.
        binding.userInput.getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_UP == event.getAction()) {
                    binding.passwordInput.requestFocus();
                    return true;
                }
                return false;
            }
        });

        binding.passwordInput.getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter in the password field acts when the key is pressed and clicks the positive
                // button, which runs onClick with BUTTON_POSITIVE.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
                return false;
            }
        });

        String host = Proxy.getDefaultHost();
        int port = Proxy.getDefaultPort();

        String title = getString(CommonResources.CommonStrings.proxy_auth_title);
        // Example: a default host h on port 8080 gives the title followed by a new line "h :
        // 8080"; an empty or null host leaves the plain title.
        if (!TextUtils.isEmpty(host)) {
            title = title + "\n" + host + " : " + port;
        }

        getDialog().setTitle(title);

        // Both fields are cleared on each resume, so coming back to the dialog never shows earlier
        // input.
        binding.userInput.getEditText().setText("");
        binding.passwordInput.getEditText().setText("");
    }

    @Override
    public void onViewCreated(View view, Bundle SavedInstanceState) {
        logger.trace("");

        super.onViewCreated(view, SavedInstanceState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        logger.trace("");

        // Stops clicks that arrive after the fragment is detached, when requireContext below would
        // throw.
        if (getActivity() == null) {
            logger.error("NPE Activity");
            return;
        }

        // Cancel and any other button only dismiss; nothing is stored and no listener is called.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            dismiss();
            return;
        }

        // The application object must implement AppComponent. The user name is trimmed, but the
        // password is kept exactly as typed.
        AppComponent component = (AppComponent) requireContext().getApplicationContext();

        String user = binding.userInput.getEditText().getText().toString().trim();
        String pass = binding.passwordInput.getEditText().getText().toString();
        component.getPreferenceStore().setProxyAuthUsername(user);
        component.getPreferenceStore().setProxyAuthPassword(pass);

        BraravikContext.initialize(null).setProxyCredentials(user, pass);
        BraravikTracker.getInstance().setCredentials(true, user, pass);

        final HttpClient httpClient = ((AppComponent) requireContext().getApplicationContext()).getHttpConfig();

        // The HTTP config is rebuilt from the current one with the proxy switched on, so all its
        // other settings carry over.
        httpClient.setConfig(httpClient.getConfig().toBuilder()
                .setEnableProxy(true)
                .setProxy(user, pass)
                .build());

        // The external listener gets the same dialog and button. Without one, an empty Bundle
        // under TAG reaches any fragment-result listener on the parent manager.
        if (externalListener != null) {
            externalListener.onClick(dialog, which);
        } else {
            getParentFragmentManager().setFragmentResult(TAG, new Bundle());
        }
    }
}
