/*
 * Single shared observable holding the current pointer position, created lazily under a lock by
 * getInstance. setPosition marks a change only when the point appears, disappears or moves, and
 * java.util.Observable notifies only after such a mark, so repeating the same point stays silent.
 * notifyPosition always broadcasts the current value.
 */
package com.galsario.remote.hotkey;

import android.graphics.PointF;

import java.util.Observable;

public class PointerPosition extends Observable {
    private static PointerPosition instance;
    private PointF position = new PointF();

    private PointerPosition() {
    }

    public static synchronized PointerPosition getInstance() {
        if (instance == null) {
            instance = new PointerPosition();
        }
        return instance;
    }

    public void reset() {
        setPosition(null);
    }

    public void notifyPosition() {
        setChanged();
        notifyObservers(position);
    }

    public PointF getPosition() {
        return position;
    }

    public void setPosition(final PointF position) {
        if ((null == this.position && null != position) || (null != this.position && null == position)) {
            setChanged();
        }

        if (null != position && null != this.position) {
            if (this.position.x != position.x || this.position.y != position.y) {
                setChanged();
            }
        }

        // The caller's PointF is stored by reference, so changing it later alters the held
        // position without any notification.
        this.position = position;
        notifyObservers(position);
    }
}
