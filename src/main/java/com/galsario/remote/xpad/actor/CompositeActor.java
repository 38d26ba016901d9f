/*
 * Sends one button's input to several actors in turn, so a single press can drive a chord of
 * outputs.
 */
package com.galsario.remote.xpad.actor;

public class CompositeActor extends Actor {
    final Actor[] actors;

    public CompositeActor(Actor[] actors) {
        this.actors = actors;
    }

    @Override
    public void press() {
        for (int i = 0; i < actors.length; i++) {
            actors[i].press();
        }
    }

    @Override
    public void release() {
        // Releases in reverse of press order, so the last actor pressed is the first released.
        for (int i = actors.length - 1; i >= 0; i--) {
            actors[i].release();
        }
    }

    /**
     * Values are not passed on to the children, and move is not overridden, so both stay no-ops
     * here.
     */
    @Override
    public void setValue(int axis, Object value) {
    }

    @Override
    public void setScale(int axis, float scale) {
        // Scale is forwarded to every child with the same axis.
        for (Actor actor : actors) {
            actor.setScale(axis, scale);
        }
    }
}
