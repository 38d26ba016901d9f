/*
 * Declares a login flow's lifecycle, verification, login, logout and refresh operations, with
 * LoginState naming its stages and LoginStateListener receiving a LoginResult.
 */
package com.galsario.remote.login;

public interface LoginController {

    enum LoginState {
        UNINIT,
        STARTED,
        WAIT_2SV,
        WAIT_SSO,
        COMPLETED;
    }

    interface LoginStateListener {
        void onResult(LoginResult result);
    }

    void start();

    void stop();

    void verify(LoginArgument args, LoginStateListener listener);

    void login(String account, boolean remember);

    void logout();

    void refresh();
}
