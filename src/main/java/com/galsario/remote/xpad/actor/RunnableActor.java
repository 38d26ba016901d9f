/*
 * Runs optional press and release callbacks chosen by the event code. Until configure is called
 * both callbacks are null, so press and release do nothing. configure fills them only for
 * LOCAL_SWITCH_MOUSE_BTN and leaves them unchanged for any other code; calling it again replaces
 * them.
 */
package com.galsario.remote.xpad.actor;

import com.galsario.remote.xpad.XPadHost;
import com.galsario.remote.xpad.profile.dao.ActionInfo;

public class RunnableActor extends Actor {
    private final ActionInfo.Event event;
    private Runnable pressAction;
    private Runnable releaseAction;

    public RunnableActor(XPadHost host, ActionInfo.Event event) {
        this.event = event;
    }

    @Override
    public void press() {
        // The null check makes press safe before configure has run or for codes it doesn't handle.
        if (pressAction != null) {
            pressAction.run();
        }
    }

    @Override
    public void release() {
        if (releaseAction != null) {
            releaseAction.run();
        }
    }

    public void configure(XPadHost host) {
        switch (event.eCode) {
            case LOCAL_SWITCH_MOUSE_BTN: {
                pressAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };

                releaseAction = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
                break;
            }
        }
    }
}
