package com.galsario.remote.session.toolbar;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Observable;
import java.util.Observer;

public interface ToolbarModel {

  SessionState getSessionState();

  TrackpadState getTrackpadState();

  ModeState getModeState();

  interface SessionState {

    /**
     * INDEX_DEFAULT and INDEX_A are both 0.
     */
    int INDEX_DEFAULT = 0;
    int INDEX_A = 0;
    int INDEX_B = 1;
    int INDEX_C = 2;

    int INDEX_D = 3;

    int INDEX_E = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SessionStateFlag {

    }

    int getServerType();

    Observable asObservable();

    boolean isAudioEnabled();

    void setLevelValue(int position);

    void setHighlightedDirty(boolean highlighted);

    boolean isCompact();

    boolean isHidden();

    void setPinned(boolean pinned);

    boolean isPinned();

    boolean isPointerVisible();

    Object get(int index);

    void setPointerVisibleValue(boolean visible);

    int getLevel();

    boolean isDirty();

    boolean isLocked();

    boolean isHighlighted();

    boolean isFloating();

    boolean isAdmin();

    boolean isShellAvailable();

    int getPermissionType();

    boolean hasManagePermission();

    boolean isFileTransferAllowed();

    boolean hasWritePermission();
  }

  interface TrackpadState {

    int INDEX_DEFAULT = 0;
    int INDEX_A = 0;
    int INDEX_B = 1;

    int INDEX_C = 2;

    int INDEX_D = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackpadStateFlag {

    }

    void setListener(TrackpadListener listener);

    Observable asObservable();


    int get(int index);

    /**
     * Holds three ints at indexes 0 to 2. get returns 0 for any other index, INDEX_D included.
     */
    public static class TrackpadStateImpl extends Observable implements TrackpadState {
      public int flagA;
      public int flagB;
      public int flagC;

      public TrackpadListener listener;

      /**
       * A new observer is called at once for indexes 0 to 2 so it starts from the current values.
       * This runs on the caller's thread while the monitor is held.
       */
      @Override
      public synchronized void addObserver(Observer o) {
        super.addObserver(o);
        if (o != null) {
          for (int i = 0; i < 3; i++) {
            o.update(this, i);
          }
        }
      }

      @Override
      public Observable asObservable() {
        return this;
      }

      @Override
      public void setListener(TrackpadListener listener) {
        // Pushes all three current values to a new listener right away.
        this.listener = listener;
        if (listener != null) {
          for (int i = 0; i < 3; i++) {
            final int index = IntConstantsAlt.identity(i);
            listener.setValue(index, this.get(index));
          }
        }
      }

      /**
       * An equal value is ignored. Otherwise the listener hears first, then observers get the
       * index.
       */
      public void setValueAndNotify(int lvl, int value) {
        if (get(lvl) != value) {

          switch (lvl) {
            case INDEX_A:
              this.flagA = value;
              break;
            case INDEX_B:
              this.flagB = value;
              break;
            case INDEX_C:
              this.flagC = value;
              break;

          }
          if (listener != null) {
            listener.setValue(lvl, value);
          }

          setChanged();
          notifyObservers(lvl);
        }
      }

      public int get(int lvl) {
        switch (lvl) {
          case INDEX_A:
            return flagA;
          case INDEX_B:
            return flagB;
          case INDEX_C:
            return flagC;

          default:
            return 0;
        }

      }
    }

    interface TrackpadListener {
      void setValue(int index, int value);
    }
  }

  interface ModeState {
    int DEFAULT_INDEX = 0;
    int INDEX_A = 0;
    int INDEX_B = 1;

    int INDEX_C = 2;

    int INDEX_D = 3;

    /**
     * 4, so indexes 0 to 3 are replayed to observers and pushed to the listener.
     */
    int INDEX_COUNT = INDEX_D + 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeStateFlag {

    }

    void setListener(ModeListener listener);

    Observable asObservable();

    int get(int lvl);

    public static class ModeStateImpl extends Observable implements ModeState {

      public ModeListener listener;
      public int flagA;
      public int flagB;
      public int flagC;
      public int flagD;

      /**
       * Replays all four indexes to a new observer while the monitor is held.
       */
      @Override
      public synchronized void addObserver(Observer o) {
        super.addObserver(o);
        if (o != null) {
          for (int i = 0; i < INDEX_COUNT; i++) {
            o.update(this, i);
          }
        }
      }

      @Override
      public Observable asObservable() {
        return this;
      }

      @Override
      public void setListener(ModeListener listener) {
        this.listener = listener;
        if (listener != null) {
          for (int i = 0; i < INDEX_COUNT; i++) {
            final int index = IntConstants.identity(i);
            listener.setValue(index, this.get(index));
          }
        }
      }

      /**
       * Same order as the trackpad state: the listener first, then observers.
       */
      public void setValueAndNotify(int lvl, int value) {
        if (get(lvl) != value) {

          switch (lvl) {
            case INDEX_A:
              this.flagA = value;
              break;
            case INDEX_B:
              this.flagB = value;
              break;
            case INDEX_C:
              this.flagC = value;
              break;
            case INDEX_D:
              this.flagD = value;
              break;

          }
          if (listener != null) {
            listener.setValue(lvl, value);
          }

          setChanged();
          notifyObservers(lvl);
        }
      }

      public int get(int lvl) {
        switch (lvl) {
          case INDEX_A:
            return flagA;
          case INDEX_B:
            return flagB;
          case INDEX_C:
            return flagC;
          case INDEX_D:
            return flagD;
          default:
            return 0;
        }

      }
    }

    interface ModeListener {
      void setValue(int index, int value);
    }
  }


}
