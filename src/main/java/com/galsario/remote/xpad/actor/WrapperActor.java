/*
 * Forwards press, release, setValue and setScale to one delegate, so subclasses change only the
 * calls they override. move is not forwarded and stays a no-op.
 */
package com.galsario.remote.xpad.actor;

public class WrapperActor extends Actor {
    final Actor delegate;

    public WrapperActor(Actor delegate) {
        this.delegate = delegate;
    }

    @Override
    public void press() {
        delegate.press();
    }

    @Override
    public void release() {
        delegate.release();
    }

    @Override
    public void setValue(int axis, Object value) {
        delegate.setValue(axis, value);
    }

    @Override
    public void setScale(int axis, float scale) {
        delegate.setScale(axis, scale);
    }
}
