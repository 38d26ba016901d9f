/*
 * Keeps three observable list display flags: compact, group and schedule. Each setter notifies
 * observers only when its flag changes and returns this for chaining, and a newly added observer
 * is called at once with the current state.
 */
package com.galsario.remote.adapters.RecyclerViewAdapters;

import com.galsario.remote.utils.ObjectsExt;

import java.util.Observable;
import java.util.Observer;

public class ListDisplayOptions extends Observable {

  private boolean compact;
  private boolean group;
  private boolean schedule;

  public boolean isCompact() {
    return compact;
  }

  public boolean isGroup() {
    return group;
  }

  public boolean isSchedule() {
    return schedule;
  }

  public ListDisplayOptions setCompact(boolean compact) {
    if (this.compact != compact) {
      this.compact = compact;

      setChanged();
      notifyObservers();
    }
    return this;
  }

  /**
   * The immediate update with a null argument lets the observer apply the current flags without
   * waiting for a change.
   */
  @Override
  public synchronized void addObserver(Observer o) {
    super.addObserver(o);

    if (o != null) {
      o.update(this, null);
    }
  }

  public ListDisplayOptions setGroup(boolean group) {
    if (this.group != group) {
      this.group = group;

      setChanged();
      notifyObservers();
    }
    return this;
  }

  public ListDisplayOptions setSchedule(boolean schedule) {
    if (this.schedule != schedule) {
      this.schedule = schedule;

      setChanged();
      notifyObservers();
    }
    return this;
  }

  /**
   * Equality and hash use only the three flags, so two instances with different observers but the
   * same flags are equal.
   */
  @Override
  public int hashCode() {
    return ObjectsExt.deepHashCodeOf(compact, group, schedule);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ListDisplayOptions options = (ListDisplayOptions) o;
    return compact == options.compact &&
        group == options.group &&
        schedule == options.schedule;
  }
}
