/*
 * Declares what login logic needs from a login screen: reading the user id, server address,
 * account and FQDN, pushing port, password, credentials, mode and enabled state into it, and
 * registering callbacks for port, credential, text and auth changes.
 */
package com.galsario.remote.login;

import androidx.annotation.WorkerThread;

import com.galsario.braravik.auth.AuthProvider;
import com.galsario.braravik.json.BraravikVerifyJson;
import com.galsario.remote.AccountItem;
import com.galsario.remote.lookup.FqdnBean;
import com.galsario.remote.lookup.LookupPersist;
import com.galsario.remote.lookup.ServerAddressFactory;

public interface LoginView {

    enum LoginStatus {
        INIT,       // not yet login before
        LOGGED,     // logged success
        OFFLINE     // under offline mode
    }

    /**
     * Each listener interface has a single method, so callers can pass lambdas.
     */
    interface PortListener {
        void onPort(int port);
    }

    interface CredentialListener {
        void onCredentials(String account, boolean remember);
    }

    interface TextListener {
        void onText(String text);
    }

    String getUserId();

    void setPort(int port);

    void setPortListener(PortListener listener);

    String getServerAddress();

    void setRetryCount(int count);

    @WorkerThread
    int parseStatusCode(String result);

    void setAccountStore(AccountStore store);

    void setEnabled(boolean enabled);

    void setPassword(String info);

    void setStatusListener(LoginResult result);

    void reset();

    void clear();

    void setCredentials(String id, boolean validated);

    void setCredentialListener(CredentialListener listener);

    void setPortListenerRegistration(PortListener listener);

    void setCredentialCallback(CredentialListener callback);

    void setTextListener(TextListener listener);

    void setMode(int mode);

    AccountItem getAccount();

    void setBraravikContext(BraravikContext braravikContext);

    boolean isLoggedIn();

    void setLookupResult(LookupPersist result);

    void setAuthListener(AuthProvider.StateListener listener);

    BraravikVerifyJson.BraravikUserJson getVerifyJson();

    LoginArgument getState();

    void setAuthMode(AuthProvider.StateListener mode);

    void setLookupListener(ServerAddressFactory.Config cfg);

    FqdnBean getFqdn();

    void addTextListener(TextListener listener);
}
