/*
 * Declares the contract between a login screen and its controller. The view methods push messages,
 * account details, errors, loading state, certificate prompts and fragments onto the screen.
 * LoginViewListener carries user actions and login outcomes back to the owner. LoginViewAdapter
 * gives every listener callback an empty body, so a caller can subclass it and override only the
 * events it handles.
 */
package com.galsario.remote.login;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galsario.remote.AccountItem;
import com.galsario.remote.Resource;

import java.security.cert.X509Certificate;

public interface LoginView2 {

    void showMessage(String msg);

    void restoreState(Bundle state);

    void showAccountInfo(AccountItem acc, String url);

    void showLoginError(String title, String description);

    void onAccountRemoved(AccountItem accountItem);

    void showLoginResult(@NonNull LoginResult info, final boolean isLoginRequest);

    void openUrl(String url);

    void showAlert(String title, String message);

    void showConfirm(String title, String email, boolean onlyServerChanged);

    void showFragment(String title, String content, @Nullable Fragment fragment, int containerId);

    void showLoading();

    void hideLoading();

    void fetchLoginInfo(Resource<LoginResult> response);

    /**
     * Receives the whole certificate chain, while the listener's answer through
     * onCertificateTrusted carries one domain and a single certificate.
     */
    void showCertificateDialog(String domain, X509Certificate[] certs, boolean isHttps);

    void showServerError(String error);

    void dismiss();

    void notifyAccountChanged(AccountItem accountItem);

    /**
     * An implementer must provide all eleven callbacks unless it extends LoginViewAdapter.
     */
    interface LoginViewListener {
        void onReset();

        void onCancelled();

        void onDismissed();

        void onOpenUrl(String url);

        void onLogout();

        void onLoginCompleted();

        void onLoginStateChanged(boolean isCancel);

        void onAccountChanged(AccountItem accountItem);

        void onCertificateTrusted(@NonNull String domain, @NonNull X509Certificate certificate);

        void onForgotPassword();

        void onSignUp();
    }

    class LoginViewAdapter implements LoginViewListener {

        @Override
        public void onReset() {

        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onDismissed() {

        }

        @Override
        public void onOpenUrl(String url) {

        }

        @Override
        public void onLogout() {

        }

        /**
         * Left empty, trusting a certificate has no effect unless a subclass overrides this
         * method.
         */
        @Override
        public void onCertificateTrusted(@NonNull String domain, @NonNull X509Certificate certificate) {

        }

        @Override
        public void onForgotPassword() {

        }

        @Override
        public void onSignUp() {

        }

        @Override
        public void onLoginCompleted() {

        }

        @Override
        public void onLoginStateChanged(boolean isCancel) {

        }

        @Override
        public void onAccountChanged(AccountItem accountItem) {

        }
    }
}
