/*
 * Creates LoginViewModel instances that share the one LoginAgent built in the constructor and the
 * given LoginView. Any requested class other than LoginViewModel or one of its supertypes gets
 * null rather than an exception.
 */
package com.galsario.remote.login;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.galsario.remote.BraravikProvider;
import com.galsario.remote.lookup.LookupEnvironment;

public class LoginViewModelFactory implements ViewModelProvider.Factory {
    private final LoginController loginController;
    private final LoginView loginView;

    public LoginViewModelFactory(BraravikProvider braravikProvider, LookupEnvironment environment, LoginView view) {
        this.loginController = new LoginAgent(braravikProvider, environment);
        this.loginView = view;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        if (modelClass.isAssignableFrom(LoginViewModel.class)) {
            try {
                return (T) new LoginViewModel(loginController, loginView);
            } catch (Exception e) {
                // A constructor failure is rethrown without its cause.
                throw new IllegalArgumentException("Unknown ViewModel class");
            }
        }
        return null;
    }
}
