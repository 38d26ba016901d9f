/*
 * Base for the authorization schemes. Subclasses must supply getAuthorization. start, stop,
 * refresh and release default to no-ops, isReady to false, and getAuthInfo and getKey to null. The
 * credentials and both listeners are protected fields that subclasses set and read directly.
 */
package com.galsario.braravik.auth;

import com.galsario.braravik.keystore.BraravikCipherBean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AuthProvider {

    protected static final Logger log = LoggerFactory.getLogger("ST-Braravik");

    public interface ValueListener {
        void onValue(String key, int state);
    }

    public interface StateListener {
        void onProgress(String key, int state);
        void onStart();
        void onFailure();
    }

    protected String username;
    protected String password;
    protected ValueListener listener;
    protected StateListener stateListener;

    public void setStateListener(StateListener listener)
    {
        stateListener = listener;
    }

    public void start() {}
    public void stop() {}

    public abstract String getAuthorization();
    public AuthToken getAuthInfo() { return null; }
    public BraravikCipherBean getKey(){ return null; }

    public boolean isReady() { return false;}
    public void refresh() {}

    public void release() { }

    public void setListener(ValueListener listener)
    {
        this.listener = listener;
    }
}
