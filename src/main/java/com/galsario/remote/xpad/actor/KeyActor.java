/*
 * Sends a key down and key up for one action to the host's input handler. The key code is the
 * event's eCode.data; press builds an ACTION_DOWN KeyEvent and release an ACTION_UP one, each
 * wrapped in KeyData and passed to onKeyEvent. Pairing press with release is what keeps the remote
 * key from staying held.
 */
package com.galsario.remote.xpad.actor;

import android.view.KeyEvent;

import com.galsario.remote.session.input.SessionInputListener;
import com.galsario.remote.session.input.key.KeyData;
import com.galsario.remote.xpad.XPadHost;
import com.galsario.remote.xpad.profile.dao.ActionInfo;

public class KeyActor extends Actor {
    private final ActionInfo.Event event;
    private final SessionInputListener keySender;

    public KeyActor(XPadHost host, ActionInfo.Event event) {
        this.event = event;
        // The handler is fetched once here and reused for every press and release.
        this.keySender = host.getInputHandler();
    }

    @Override
    public void press() {
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, event.eCode.data);
        KeyData keyData = new KeyData.Builder(keyEvent, false).build();
        keySender.onKeyEvent(keyData);
    }

    @Override
    public void release() {
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, event.eCode.data);
        KeyData keyData = new KeyData.Builder(keyEvent, false).build();
        keySender.onKeyEvent(keyData);
    }
}
