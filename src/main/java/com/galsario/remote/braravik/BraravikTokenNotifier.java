/*
 * Fans auth state events out to a set of listeners and acts as one listener itself, so it can be
 * registered with the provider. Registration and removal lock the instance, and dispatch copies
 * the list under that lock. Listeners may therefore register or unregister during a callback
 * without affecting the event in progress.
 */
package com.galsario.remote.braravik;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.braravik.auth.AuthProvider;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BraravikTokenNotifier implements AuthProvider.StateListener {
    private final Logger logger = LoggerFactory.getLogger("ST-BraravikToken");

    private final Vector<AuthProvider.StateListener> listeners = new Vector<>();

    interface ListenerAction<T> {
        void accept(T listener);
    }

    private void dispatch(@NonNull ListenerAction<AuthProvider.StateListener> action) {
        Object[] copyArray;

        synchronized (this) {
            copyArray = listeners.toArray();
        }

        // Walks the copy backwards, so the most recently added listener is called first. An
        // exception from one listener propagates and skips the listeners after it.
        for (int i = copyArray.length - 1; i >= 0; i--) {
            action.accept((AuthProvider.StateListener) copyArray[i]);
        }
    }


    @Override
    public void onProgress(String status, int attempt) {
        dispatch(listener -> listener.onProgress(status, attempt));
    }

    @Override
    public void onStart() {
        dispatch(AuthProvider.StateListener::onStart);
    }

    @Override
    public void onFailure() {
        dispatch(AuthProvider.StateListener::onFailure);
    }

    /**
     * add a token listener if it is not already registered
     * @param listener ignored if null
     */
    public void addListener(@Nullable AuthProvider.StateListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (this) {
            // Vector.contains compares with equals, so an equal listener is not added twice.
            if (!this.listeners.contains(listener)) {
                this.listeners.addElement(listener);
            }
        }
    }

    public void removeListener(@Nullable AuthProvider.StateListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (this) {
            listeners.removeElement(listener);
        }
    }
}
