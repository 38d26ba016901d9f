/*
 * Holds whether the view is connected and paused plus its zoom level, and notifies observers on
 * each change. Setters notify only when a value differs, addObserver updates a new observer at
 * once, and copyFrom takes all three values from another instance.
 */
package com.galsario.remote.bean;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

public class ViewState extends Observable implements Serializable {
  private boolean connected;
  private int zoomLevel;
  private boolean paused;

  public ViewState() {
  }

  public void setConnected(boolean connected) {
    if (this.connected != connected) {
      this.connected = connected;
      setChanged();
      notifyObservers();
    }
  }

  @Override
  public void addObserver(Observer observer) {
    if (observer != null) {
      super.addObserver(observer);
      observer.update(this, null);
    }
  }

  public boolean isConnected() {
    return connected;
  }

  public ViewState copyFrom(@Nullable ViewState viewState) {
    // A null source returns this unchanged and sends no notification.
    if(viewState == null) {
      return this;
    }

    // equals is not overridden here, so this test only skips copying from this same object. Any
    // other instance, even one with equal values, has all three fields copied and causes one
    // notification.
    if (equals(viewState)) {
      return this;
    }

    this.zoomLevel = viewState.zoomLevel;
    this.connected = viewState.connected;
    this.paused = viewState.paused;

    setChanged();
    notifyObservers();

    return this;
  }
  public int getZoomLevel() {
    return zoomLevel;
  }

  public void setZoomLevel(int zoomLevel) {
    if (this.zoomLevel != zoomLevel) {
      this.zoomLevel = zoomLevel;
      setChanged();
      notifyObservers();
    }
  }

  public void setPaused(boolean paused) {
    if (this.paused != paused) {
      this.paused = paused;
      setChanged();
      notifyObservers();
    }
  }

  public boolean isPaused() {
    return paused;
  }
}
