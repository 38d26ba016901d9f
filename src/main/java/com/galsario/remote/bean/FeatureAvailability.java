package com.galsario.remote.bean;

import java.util.Observable;

/**
 * Which of the session's feature sets the account's plan opens: the primary set and the extended
 * one. Observers hear of a change when notifyObservers is called after the setters.
 */
public class FeatureAvailability extends Observable {
    private boolean primaryEnabled;
    private boolean extendedEnabled;

    public void setPrimaryEnabled(boolean primaryEnabled) {
        if (this.primaryEnabled != primaryEnabled) {
            this.primaryEnabled = primaryEnabled;
            setChanged();
        }
    }

    public void setExtendedEnabled(boolean extendedEnabled) {
        if (this.extendedEnabled != extendedEnabled) {
            this.extendedEnabled = extendedEnabled;
            setChanged();
        }
    }

    @Override
    public String toString() {
        return "FeatureAvailability{primary=" + primaryEnabled + ", extended=" + extendedEnabled + "}";
    }
}
