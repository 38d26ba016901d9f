/*
 * Keeps a username, password and optional cipher key, and from them builds the AuthProvider that
 * produces authorization headers: BasicAuth without a key, BasicKeyAuth with one. Changing
 * credentials or key releases the old provider and builds a new one. setProvider then attaches the
 * stored value listener and the shared StateRelay to it. start, stop, refresh and the getters
 * forward to the current provider, and do nothing or return null when there is none.
 */
package com.galsario.braravik.auth;

import com.galsario.braravik.auth.AuthProvider.StateListener;
import com.galsario.braravik.keystore.BraravikCipherBean;

import static app.util.UrlUtils.isEmpty;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AuthManager {
    private final static Logger log = LoggerFactory.getLogger("ST-Braravik");
    private AuthProvider provider;
    private String username;
    private String password;
    private AuthProvider.ValueListener listener;
    private BraravikCipherBean key;

    /**
     * Remembers the last state reported by the {@link AuthProvider} and replays it to
     * a newly set delegate.
     */
    private StateRelay stateRelay = new StateRelay();

    private boolean autoRefresh;
    private boolean ssoLogin;

    private AuthManager() {

    }

    /**
     * Copies credentials, key, value listener and auto-refresh flag, but not the SSO flag or the
     * state listener. With a key set, the copy's provider is built twice: setCredentials first
     * makes a BasicAuth, then setKey releases it and makes a BasicKeyAuth.
     */
    public static AuthManager copyOf(final AuthManager srcManager) {
        final AuthManager authManager = AuthManager.create();
        authManager.setCredentials(srcManager.username, srcManager.getPassword());
        authManager.setKey(srcManager.key);
        authManager.setListener(srcManager.listener);
        authManager.setAutoRefresh(srcManager.isAutoRefresh());
        return authManager;
    }

    public static AuthManager create()
    {
        final AuthManager manager = new AuthManager();

        return manager;
    }

    /**
     * If either credential is empty, the provider is released and dropped, so getAuthorization and
     * getAuthInfo return null. Otherwise the old provider is released before the new one is made.
     * The choice of class depends only on whether key is null.
     */
    private void rebuildProvider()
    {
        if (isEmpty(username) || isEmpty(password)) {
            if (provider != null) {
                provider.release();
            }
            provider = null;
        } else {
            if (provider != null) {
                provider.release();
                provider = null;
            }
            if (key == null) {
                setProvider(new BasicAuth(username, password));
            } else {
                setProvider(new BasicKeyAuth(username, password, key));
            }
        }
    }

    public void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    public String getUsername()
    {
        return username;
    }

    public AuthToken getAuthInfo()
    {
        return provider != null ? provider.getAuthInfo() : null;
    }

    public String getAuthorization()
    {
        return provider != null ? provider.getAuthorization() : null;
    }
    
    public BraravikCipherBean getKey(){
    	return key;
    }

    public String getPassword() {
        return password;
    }

    public boolean isReady()
    {
        // False whenever no provider exists, for example after clear or with an empty password.
        return provider != null && provider.isReady();
    }

    public void setSsoLogin(boolean ssoLogin) {
        this.ssoLogin = ssoLogin;
    }

    public boolean isSsoLogin() {
        return ssoLogin;
    }

    public boolean isAutoRefresh()
    {
        return autoRefresh;
    }

    // Helper function to update provider
    public void refresh()
    {
        if (provider != null) {
            provider.refresh();
        }
    }

    // Helper function to clear the whole object
    // the AuthManager object are able to reuse after calling this method.
    public AuthManager clear()
    {
        // The value listener, both flags and the relay's remembered state survive. A later
        // setCredentials therefore builds a provider that reports to the same listeners.
        if (provider != null) {
            provider.release();
        }
        username = null;
        password = null;
        key = null;
        provider = null;
        return this;
    }

    public void setCredentials(String username, String password)
    {

        // Identical non-null credentials return early and keep the current provider with any state
        // it holds. Any difference, or a null on either side, rebuilds the provider.
        if (this.username != null && this.username.equals(username) &&
                this.password != null && this.password.equals(password)) {
            return;
        }

        this.username = username;
        this.password = password;

        rebuildProvider();
    }

    public AuthManager setProvider(AuthProvider provider)
    {
        log.trace("provider:{}", provider != null?provider.getClass():null);

        this.provider = provider;
        if (this.provider != null) {
            this.provider.setListener(this.listener);
        }

        // The relay is attached rather than the caller's state listener. A rebuilt provider thus
        // reports through the same relay, and the delegate set by setStateListener stays in place.
        if (this.provider != null) {
            this.provider.setStateListener(stateRelay);
        }

        return this;
    }

    public AuthManager setListener(AuthProvider.ValueListener listener)
    {
        this.listener = listener;
        if (this.provider != null) {
            this.provider.setListener(this.listener);
        }
        return this;
    }

    public void setKey(BraravikCipherBean key) {
        // The comparison is by reference, so a distinct but equal key object still triggers a
        // rebuild.
        if(this.key==key) {
            return;
        }
        this.key = key;
        rebuildProvider();
    }
    public void setStateListener(StateListener listener)
    {
        stateRelay.setDelegate(listener);
    }

    public void start()
    {
        if (provider != null) {
            provider.start();
        }
    }

    public void stop()
    {
        if (provider != null) {
            provider.stop();
        }
    }

    /**
     * Remembers the last reported state and forwards events to its delegate. A repeated onStart or
     * onFailure is dropped while the relay is already in that state, but every onProgress is
     * forwarded. Example: onStart, onStart, onProgress, onStart reaches the delegate as onStart,
     * onProgress, onStart.
     */
    private static class StateRelay implements StateListener {
        private final static int STATE_IDLE     = -1;
        private final static int STATE_STARTED  = 0;
        private final static int STATE_FAILED   = 2;
        private final static int STATE_PROGRESS = 3;

        private StateListener delegate;
        private int state = STATE_IDLE;
        private String target;
        private int progress;

        @Override
        public void onProgress(String target, int progress)
        {
            this.state      = STATE_PROGRESS;
            this.target     = target;
            this.progress   = progress;

            if (delegate != null) {
                delegate.onProgress(target, progress);
            }
        }

        @Override
        public void onStart() {
            if (state == STATE_STARTED) {
                return;
            }

            state = STATE_STARTED;
            if (delegate != null) {
                delegate.onStart();
            }
        }

        @Override
        public void onFailure() {
            if (state == STATE_FAILED) {
                return;
            }

            state = STATE_FAILED;
            if (delegate != null) {
                delegate.onFailure();
            }
        }

        public void setDelegate(StateListener l)
        {
            delegate = l;
            if (delegate != null) {
                // A new delegate hears the remembered failed, started or progress state once. From
                // STATE_IDLE nothing is replayed.
                switch (state) {
                case STATE_FAILED:
                    l.onFailure();
                    break;
                case STATE_STARTED:
                    l.onStart();
                    break;
                case STATE_PROGRESS:
                    l.onProgress(target, progress);
                    break;
                }
            }
        }
    }
}
