/*
 * Wraps the base proxy authorization dialog for one session. newInstance stores
 * SessionProxyAuthArgs in the fragment arguments, and onCreateDialog reads them back before
 * handing the dialog to the base class. After the base handling runs, the outcome is turned into
 * an AuthorizationResult, with only a positive click giving allowed true. Callers listen for TAG2
 * on the parent fragment manager and decode the bundle with AuthorizationResult.fromBundle.
 */
package com.galsario.remote.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galsario.remote.ProxyAuthDialogFragment;

import java.io.Serializable;

/**
 * Proxy authorization prompt for a session. Both cancelling and any button click report an
 * AuthorizationResult under TAG2 through getParentFragmentManager().
 */
public class SessionProxyAuthDialogFragment extends ProxyAuthDialogFragment {
    /**
     * Fragment-result request key shared by onCancel and onClick.
     */
    public static final String TAG2 = "SessionProxyAuthorizationDialogFragment";

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling counts as a refusal, so the listener gets allowed false rather than no
        // result.
        AuthorizationResult result = new AuthorizationResult(false);
        getParentFragmentManager().setFragmentResult(TAG2, result.toBundle());
    }

    /**
     * The args go into the bundle passed to setArguments as a single Serializable under "DATA". fromBundle
     * reads them back from getArguments().
     */
    public static Fragment newInstance(@NonNull SessionProxyAuthArgs args) {
        Fragment fragment = new SessionProxyAuthDialogFragment();
        Bundle extras = new Bundle();
        args.toBundle(extras);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        SessionProxyAuthArgs args = SessionProxyAuthArgs.fromBundle(getArguments());
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // Only BUTTON_POSITIVE maps to true. Negative and neutral clicks both report false.
        AuthorizationResult result = new AuthorizationResult(DialogInterface.BUTTON_POSITIVE == which);
        getParentFragmentManager().setFragmentResult(TAG2, result.toBundle());
    }

    public static class SessionProxyAuthArgs implements Serializable {
        private static final String DATA_KEY = "DATA";

        /**
         * The only value carried. The whole Serializable object is stored, not the raw long.
         */
        private final long sessionId;

        public static SessionProxyAuthArgs fromBundle(@NonNull Bundle extras) {
            // Returns null when the bundle has no entry under DATA_KEY.
            return (SessionProxyAuthArgs) extras.getSerializable(DATA_KEY);
        }

        public void toBundle(@NonNull Bundle extras) {
            extras.putSerializable(DATA_KEY, this);
        }

        private SessionProxyAuthArgs(SessionProxyAuthArgsBuilder builder) {
            this.sessionId = builder.sessionId;
        }

        /**
         * sessionId stays 0 if setSessionId is never called before build.
         */
        public static class SessionProxyAuthArgsBuilder {
            private long sessionId;

            public SessionProxyAuthArgsBuilder setSessionId(long sessionId) {
                this.sessionId = sessionId;
                return this;
            }

            public SessionProxyAuthArgs build() {
                return new SessionProxyAuthArgs(this);
            }
        }
    }

    public static class AuthorizationResult implements Serializable {
        public final boolean allowed;

        public AuthorizationResult(boolean allowed) {
            this.allowed = allowed;
        }

        /**
         * Keys on the canonical class name, matching toBundle, and returns null if that key is
         * absent.
         */
        public static AuthorizationResult fromBundle(@NonNull Bundle extras) {
            return (AuthorizationResult) extras.getSerializable(AuthorizationResult.class.getCanonicalName());
        }

        public Bundle toBundle() {
            Bundle result = new Bundle();
            result.putSerializable(AuthorizationResult.class.getCanonicalName(), this);
            return result;
        }
    }
}
