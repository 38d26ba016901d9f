package com.galsario.remote.xpad.actor;

/**
 * Ignores the press and sends the whole click, press then release, when the button is released.
 */
public class ReverseClickActor extends WrapperActor {
    public ReverseClickActor(Actor delegate) {
        super(delegate);
    }

    /**
     * For reverse click action only ignore the first press and click action when release
     */
    @Override
    public void press() {
        // Do nothing
    }

    @Override
    public void release() {
        super.press();
        super.release();
    }
}
