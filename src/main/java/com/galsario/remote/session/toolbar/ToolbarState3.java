/*
 * Holds five boolean flags as an Observable; each setter notifies only when the value actually
 * changes, passing the flag's index so observers read it through the matching getter. The pending
 * flag uses index 0, the same value as FLAG_UNSET. Unlike the state implementations in
 * ToolbarModel, adding an observer replays nothing, so a new observer must read the getters for
 * current values.
 */
package com.galsario.remote.session.toolbar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Observable;
import java.util.Observer;

public class ToolbarState3 extends Observable {
  public static final int FLAG_UNSET = 0;
  public static final int FLAG_PENDING = FLAG_UNSET;
  public static final int FLAG_B = 1;
  public static final int FLAG_C = 2;
  public static final int FLAG_D = 3;

  public static final int FLAG_E = 4;

  @Retention(RetentionPolicy.SOURCE)
  @interface FlagIndex {
  }

  /**
   * FLAG_COUNT is 5, one past FLAG_E, covering indices 0 to 4.
   */
  public static final int FLAG_COUNT = FLAG_E + 1;
  private boolean pendingFlag;
  private boolean flagB;
  private boolean flagC;
  private boolean flagD;
  private boolean flagE;

  public void setFlagB(boolean flagB) {
    // Example: setFlagB(true) while false stores it and notifies with 1; a second setFlagB(true)
    // does nothing.
    if (this.flagB != flagB) {
      this.flagB = flagB;
      setChanged();
      notifyObservers(FLAG_B);
    }
  }

  public void setFlagC(boolean flagC) {
    if (this.flagC != flagC) {
      this.flagC = flagC;
      setChanged();
      notifyObservers(FLAG_C);
    }
  }

  @Override
  public synchronized void addObserver(Observer o) {
    super.addObserver(o);
  }

  public boolean getFlagB() {
    return flagB;
  }

  public boolean getFlagC() {
    return flagC;
  }

  public boolean getFlagD() {
    return flagD;
  }

  public boolean getFlagE() {
    return flagE;
  }

  @Override
  public synchronized void deleteObserver(Observer o) {
    super.deleteObserver(o);
  }

  public boolean getPendingFlag() {
    return pendingFlag;
  }

  public void setFlagD(boolean flagD) {
    if (this.flagD != flagD) {
      this.flagD = flagD;
      setChanged();
      notifyObservers(FLAG_D);
    }
  }

  public void setFlagE(boolean flagE) {
    if (this.flagE != flagE) {
      this.flagE = flagE;
      setChanged();
      notifyObservers(FLAG_E);
    }
  }

  public void setPendingFlag(boolean pendingFlag) {
    if (this.pendingFlag != pendingFlag) {
      this.pendingFlag = pendingFlag;
      setChanged();
      notifyObservers(FLAG_PENDING);
    }
  }
}
