/*
 * Holds the on/off flags of one remote session plus an orientation and a raw policy value, and
 * pushes changes to registered observers. Each notifying setter compares the new value with the
 * stored one first. Only on a real change does it call setChanged and then notifyObservers with no
 * argument, so observers must read the getters to learn what changed. addObserver gives a new
 * observer one update right away, so it starts from the current values rather than waiting for the
 * next change.
 */
package com.galsario.remote.bean;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

public final class SessionFlags extends Observable implements Serializable {
  static final long SERIAL_VERSION_UID = 1L;

  private int orientation;
  private boolean visible;
  private boolean enabled;
  private boolean audioEnabled = false;
  private boolean keyboardEnabled = false;
  private boolean deprecatedFlag = false;

  private boolean hidden = false;
  private boolean fullScreen;
  private boolean locked;

  private boolean muted = false;

  private boolean recording = false;
  private boolean mouseGestureOnly = false;
  private boolean tipsEnabled = true;
  /**
   * Kept as a whole int: setPolicyFlags compares the complete value, so a change in any single bit
   * notifies observers.
   */
  private int policyFlags;
  private boolean directModeAllowed = false;
  private boolean legacyMode = false;
  private boolean audioRouting = false;

  /**
   * Only visible and enabled start true; every other boolean starts false and orientation 0, so a
   * new instance reports isBlocked() as false.
   */
  public SessionFlags() {
    visible = true;
    enabled = true;
  }

  public int getOrientation() {
    return orientation;
  }

  @Override
  public void addObserver(Observer observer) {
    // A null observer is ignored. A real one is registered and then updated at once with this
    // object and a null argument, which is the same argument the setters send.
    if (observer != null) {
      super.addObserver(observer);
      observer.update(this, null);
    }
  }

  public boolean isVisible() {
    return visible;
  }

  public boolean isAudioEnabled() {
    return audioEnabled;
  }

  public boolean isKeyboardEnabled() {
    return keyboardEnabled;
  }

  public boolean isHidden() {
    return hidden;
  }

  public boolean isFullScreen() {
    return fullScreen;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isMuted() {
    return muted;
  }

  public boolean isLocked() {
    return locked;
  }
  
  /**
   * Either flag blocks on its own: for example, enabled=false with deprecatedFlag=false still
   * returns true, and enabled=true with deprecatedFlag=true returns true as well.
   */
  public boolean isBlocked() {
    return deprecatedFlag || !enabled;
  }

  public void setVisible(boolean visible) {
    // Comparing first means that setting the same value twice sends one notification, not two.
    if (this.visible != visible) {
      this.visible = visible;
      // setChanged must come before notifyObservers, because Observable only notifies while the
      // changed mark is set and clears the mark afterwards.
      setChanged();
      notifyObservers();
    }
  }

  public void setOrientation(int orientation) {
    if (this.orientation != orientation) {
      this.orientation = orientation;
      setChanged();
      notifyObservers();
    }
  }

  public void setAudioEnabled(boolean audioEnabled) {
    if (this.audioEnabled != audioEnabled) {
      this.audioEnabled = audioEnabled;
      setChanged();
      notifyObservers();
    }
  }

  public void setKeyboardEnabled(boolean keyboardEnabled) {
    if (this.keyboardEnabled != keyboardEnabled) {
      this.keyboardEnabled = keyboardEnabled;
      setChanged();
      notifyObservers();
    }
  }

  public void setHidden(boolean hidden) {
    if (this.hidden != hidden) {
      this.hidden = hidden;
      setChanged();
      notifyObservers();
    }
  }

  public void setFullScreen(boolean fullScreen) {
    if (this.fullScreen != fullScreen) {
      this.fullScreen = fullScreen;
      setChanged();
      notifyObservers();
    }
  }

  public void setEnabled(boolean enabled) {
    if (this.enabled != enabled) {
      this.enabled = enabled;
      setChanged();
      notifyObservers();
    }
  }

  public void setLocked(boolean locked) {
    // Stores the value directly with no comparison and no setChanged or notifyObservers call.
    this.locked = locked;
  }

  public void setMuted(boolean muted) {
    if (this.muted != muted) {
      this.muted = muted;
      setChanged();
      notifyObservers();
    }
  }
  
  @Deprecated
  public void setDeprecatedFlag(boolean deprecatedFlag) {
    // The value set here feeds isBlocked, so observers re-reading isBlocked see its effect.
    if (this.deprecatedFlag != deprecatedFlag) {
      this.deprecatedFlag = deprecatedFlag;
      setChanged();
      notifyObservers();
    }
  }

  public boolean isRecording() {
    return recording;
  }

  public void setRecording(boolean recording) {
    if (this.recording != recording) {
      this.recording = recording;
      setChanged();
      notifyObservers();
    }
  }

  public boolean isMouseGestureOnly() {
    return mouseGestureOnly;
  }

  public void setMouseGestureOnly(boolean mouseGestureOnly) {
    if (this.mouseGestureOnly != mouseGestureOnly) {
      this.mouseGestureOnly = mouseGestureOnly;
      setChanged();
      notifyObservers();
    }
  }

  public boolean isTipsEnabled() {
    return tipsEnabled;
  }

  public void setPolicyFlags(int policyFlags) {
    // The comparison is on the whole int, so for example 0 to 4 notifies but writing 4 again does
    // not.
    if (this.policyFlags != policyFlags) {
      this.policyFlags = policyFlags;
      setChanged();
      notifyObservers();
    }
  }

  public boolean isDirectModeAllowed() {
    return directModeAllowed;
  }

  public boolean isLegacyMode() {
    return legacyMode;
  }

  /**
   * True while the session's sound plays on the remote computer instead of this device.
   */
  public void setAudioRouting(boolean audioRouting) {
    if (this.audioRouting != audioRouting) {
      this.audioRouting = audioRouting;
      setChanged();
      notifyObservers();
    }
  }
}
