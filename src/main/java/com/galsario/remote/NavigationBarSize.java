/*
 * Observable snapshot of the navigation bar's height, width, rotatability and orientation. Each
 * setter returns this for chaining and marks the object changed only when its value differs. A
 * chain ending in notifyObservers therefore reaches observers only if something actually changed.
 * getActiveHeight and getFixedHeight split the height by orientation and canRotate.
 */
package com.galsario.remote;

import android.content.res.Configuration;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public final class NavigationBarSize extends Observable {

    private final Logger logger = LoggerFactory.getLogger("ST-View");

    /**
     * Lazily created by getInstance under the class lock; instances made with new, as
     * NavigationBarObserver does, are separate from it.
     */
    private static NavigationBarSize instance;

    private int height, width;
    private boolean canRotate;
    private int orientation = Configuration.ORIENTATION_UNDEFINED; //Configuration.ORIENTATION_LANDSCAPE or Configuration.ORIENTATION_PORTRAIT

    public static synchronized NavigationBarSize getInstance(){
        if (instance == null) {
            instance = new NavigationBarSize();
        }
        return instance;
    }

    public int getWidth() {
        return width;
    }

    public boolean isCanRotate() {
        return canRotate;
    }

    public int getHeight() {
        return height;
    }

    public boolean hasHeight() {
        return (height > 0);
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * With landscape, canRotate false and height 150, getActiveHeight gives 0 and getFixedHeight
     * gives 150; with orientation undefined both give 0.
     */
    public int getActiveHeight() {
        int barHeight = 0;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
            barHeight = height;
        else if (orientation == Configuration.ORIENTATION_LANDSCAPE  && canRotate)
            barHeight = height;
        return barHeight;
    }

    public int getFixedHeight() {
        int barHeight = 0;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE  && !canRotate)
            barHeight = height;
        return barHeight;
    }

    @Override
    public synchronized void addObserver(Observer observer) {
        // Observable ignores an observer that is already registered, yet update still runs. A new
        // or repeated observer therefore gets the current state at once, inside this object's
        // lock. A null observer throws before update.
        super.addObserver(observer);
        logger.trace("");
        observer.update(this, null);
    }

    @Override
    public synchronized void deleteObserver(Observer observer) {
        super.deleteObserver(observer);
        logger.trace("");
    }

    public NavigationBarSize setCanRotate(boolean canRotate) {
        if (this.canRotate != canRotate) {
            this.canRotate = canRotate;
            logger.trace("isNavigationBarCanRotate:{}", this.canRotate);
            // setChanged only arms notification; nothing is sent until notifyObservers is called.
            setChanged();
        }
        return this;
    }

    public NavigationBarSize setWidth(int value) {
        if (width != value) {
            width = value;
            logger.trace("navigationBarWidth:{}", width);
            setChanged();
        }
        return this;
    }

    public NavigationBarSize setHeight(int height) {
        if (this.height != height) {
            this.height = height;
            logger.trace("navigationBarHeight:{}", this.height);
            setChanged();
        }
        return this;
    }

    public NavigationBarSize setOrientation(int value) {
        if (orientation != value) {
            orientation = value;
            logger.trace("orientation:{}", orientation);
            setChanged();
        }
        return this;
    }

    @Override
    public String toString() {
        return "NavigationBarSize{" +
                "height=" + height +
                ", width=" + width +
                ", canRotate=" + canRotate +
                ", orientation=" + orientation +
                '}';
    }
}
