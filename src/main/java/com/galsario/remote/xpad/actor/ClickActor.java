package com.galsario.remote.xpad.actor;

/**
 * Sends a full press and release on press and ignores the later release, so one tap gives one
 * click.
 */
public class ClickActor extends WrapperActor {
    public ClickActor(Actor delegate) {
        super(delegate);
    }

    /**
     * For click action only need to press once
     */
    @Override
    public void press() {
        super.press();
        super.release();
    }

    @Override
    public void release() {
        // Do nothing
    }
}
