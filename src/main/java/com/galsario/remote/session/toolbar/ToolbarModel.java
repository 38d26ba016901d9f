/*
 * Declares the session, trackpad and mode state models the toolbar reads. It also holds observable
 * implementations for the trackpad and mode states, and a Builder that turns session settings into
 * item states. TrackpadStateImpl and ModeStateImpl keep int values in numbered slots. Their
 * setValueAndNotify changes a slot only when the value differs, tells the single listener first,
 * then every Observer, passing the slot index so observers read the new value through get. Both
 * replay all current slots to a newly added observer or listener, so a late registrant starts from
 * the current values. Builder collects flags through chained setters, and build writes derived
 * states into a ToolbarStates.ToolbarStatesImpl and returns it.
 */
package com.galsario.remote.session.toolbar;

import com.galsario.remote.utils.StatusCodes;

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
     * INDEX_DEFAULT is an alias of INDEX_A; both name slot 0.
     */
    int INDEX_DEFAULT = 0;
    int INDEX_A = 0;
    int INDEX_B = 1;
    int INDEX_C = 2;

    int INDEX_D = 3;

    int INDEX_E = 4;

    /**
     * Source-retention marker with no members; it is dropped at compile time and checks nothing at
     * run time.
     */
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

    /**
     * Slot numbers for the trackpad state; INDEX_DEFAULT and INDEX_A both mean slot 0, and
     * TrackpadStateImpl only has storage for slots 0 to 2.
     */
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
     * Holds three int slots in the public fields flagA to flagC. Writers should go through
     * setValueAndNotify, since assigning a field directly reaches neither the listener nor the
     * observers.
     */
    public static class TrackpadStateImpl extends Observable implements TrackpadState {
      public int flagA;
      public int flagB;
      public int flagC;

      /**
       * Single listener, replaced by each setListener call; null means none.
       */
      public TrackpadListener listener;

      @Override
      public synchronized void addObserver(Observer o) {
        super.addObserver(o);
        if (o != null) {
          // Calls update directly on the new observer for slots 0, 1 and 2 without setChanged, so
          // existing observers are not called again and the new one starts from the current
          // values; this runs while holding the Observable's lock.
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
        this.listener = listener;
        // Pushes the current value of slots 0 to 2 to the new listener at once; a null listener
        // just clears the field.
        if (listener != null) {
          for (int i = 0; i < 3; i++) {
            // identity returns i unchanged, so index equals i.
            final int index = IntConstantsAlt.identity(i);
            listener.setValue(index, this.get(index));
          }
        }
      }

      /**
       * Equal values are dropped before anything runs. Otherwise the field is stored, the listener
       * gets (lvl, value), and then observers get update(this, lvl) with the slot boxed as an
       * Integer. Example: with flagB at 0, setValueAndNotify(1, 17) stores 17 and notifies slot 1;
       * a second call with 17 does nothing.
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
          // A lvl outside 0 to 2 matches no case and stores nothing, yet still reaches the
          // listener and observers; because get keeps returning 0 for it, every later nonzero
          // write to that slot notifies again.
          if (listener != null) {
            listener.setValue(lvl, value);
          }

          setChanged();
          notifyObservers(lvl);
        }
      }

      /**
       * Unknown slots, including INDEX_D, read as 0.
       */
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

    /**
     * Receives (slot, value) pairs: once per slot when set on the state, and once per actual
     * change after that.
     */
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
     * INDEX_COUNT is 4, so the replay loops below cover slots 0 to 3, one per field in
     * ModeStateImpl.
     */
    int INDEX_COUNT = INDEX_D + 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ModeStateFlag {

    }

    void setListener(ModeListener listener);

    Observable asObservable();

    int get(int lvl);

    /**
     * Same contract as TrackpadStateImpl but with four slots, flagA to flagD; slots above 3 read
     * as 0 and store nothing.
     */
    public static class ModeStateImpl extends Observable implements ModeState {

      public ModeListener listener;
      public int flagA;
      public int flagB;
      public int flagC;
      public int flagD;

      @Override
      public synchronized void addObserver(Observer o) {
        super.addObserver(o);
        if (o != null) {
          // Replays slots 0 to 3 to the new observer only.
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
            // identity returns i unchanged.
            final int index = IntConstants.identity(i);
            listener.setValue(index, this.get(index));
          }
        }
      }

      /**
       * Example: with flagD at 0, setValueAndNotify(3, 2) stores 2 in flagD, calls
       * listener.setValue(3, 2), then notifyObservers(3).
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


  /**
   * The session's toolbar settings as the presenter learns them (features, plan, policy and the
   * computer's abilities). build() writes them into the toolbar's item states, which ToolbarView
   * and its panels read: 17 shows an item usable, 16 shows it greyed, 0 hides it. Items no
   * setting names keep the state the layout gives them. It runs before ToolbarView is built,
   * which leaves out the options and input panels whose states are all 0.
   */
  class Builder {
    private static final int SHOWN = 17;
    private static final int GREYED = 16;
    private static final int HIDDEN = 0;

    /**
     * The state object build fills in place and returns; the Builder keeps the caller's reference,
     * so writes land in the instance passed in.
     */
    private final ToolbarStates.ToolbarStatesImpl states;
    private int serverType;
    private boolean chatEnabled;
    private boolean micEnabled;
    private boolean speakerEnabled;
    private boolean lockScreenEnabled;
    private boolean screenRecorderEnabled;
    private boolean fileTransferEnabled;
    private boolean clipboardEnabled;
    private boolean usbEnabled;
    private int usbState;
    private boolean audioEnabled;
    private int planState;
    private boolean whiteboardEnabled;
    private boolean remoteCursorEnabled;
    private boolean compactLayout;
    private int timeLimit;
    private int idleLimit;
    private boolean controlEnabled;
    private boolean privacyEnabled;
    private boolean multiMonitor;
    private boolean sharedSession;
    private boolean collaboration;
    private boolean supportSession;
    private boolean attended;
    private boolean policyControlled;
    private boolean mobileServer;
    private boolean arEnabled;
    private boolean landscape;
    private int recordState;
    private boolean autoRecord;
    private boolean printEnabled;
    private boolean gameControllerEnabled;
    private boolean rebootEnabled;
    private int hiddenActionCount;
    private boolean fpsLocked;
    private boolean commandEnabled;
    private boolean screenshotEnabled;

    /**
     * All other fields start at false or 0 until their setters run, so an unset flag hides or
     * greys its item; never calling setControlEnabled leaves every control-driven item at 16.
     */
    public Builder(ToolbarStates.ToolbarStatesImpl states) {
      this.states = states;
    }

    public Builder setServerType(int serverType) {
      this.serverType = serverType;
      return this;
    }

    public Builder setChatEnabled(boolean chatEnabled) {
      this.chatEnabled = chatEnabled;
      return this;
    }

    public Builder setMicEnabled(boolean micEnabled) {
      this.micEnabled = micEnabled;
      return this;
    }

    public Builder setSpeakerEnabled(boolean speakerEnabled) {
      this.speakerEnabled = speakerEnabled;
      return this;
    }

    public Builder setLockScreenEnabled(boolean lockScreenEnabled) {
      this.lockScreenEnabled = lockScreenEnabled;
      return this;
    }

    public Builder setScreenRecorderEnabled(boolean screenRecorderEnabled) {
      this.screenRecorderEnabled = screenRecorderEnabled;
      return this;
    }

    public Builder setFileTransferEnabled(boolean fileTransferEnabled) {
      this.fileTransferEnabled = fileTransferEnabled;
      return this;
    }

    public Builder setClipboardEnabled(boolean clipboardEnabled) {
      this.clipboardEnabled = clipboardEnabled;
      return this;
    }

    public Builder setUsbEnabled(boolean usbEnabled) {
      this.usbEnabled = usbEnabled;
      return this;
    }

    /**
     * 0 when USB redirection can be used; 1 not in the plan, 2 not supported by the computer, 3
     * no role allows it.
     */
    public Builder setUsbState(int usbState) {
      this.usbState = usbState;
      return this;
    }

    public Builder setAudioEnabled(boolean audioEnabled) {
      this.audioEnabled = audioEnabled;
      return this;
    }

    /**
     * Blank screen: 0 in the plan and allowed by the computer, 1 not in the plan, 2 in the plan
     * but not allowed.
     */
    public Builder setPlanState(int planState) {
      this.planState = planState;
      return this;
    }

    public Builder setWhiteboardEnabled(boolean whiteboardEnabled) {
      this.whiteboardEnabled = whiteboardEnabled;
      return this;
    }

    public Builder setRemoteCursorEnabled(boolean remoteCursorEnabled) {
      this.remoteCursorEnabled = remoteCursorEnabled;
      return this;
    }

    public Builder setCompactLayout(boolean compactLayout) {
      this.compactLayout = compactLayout;
      return this;
    }

    public Builder setTimeLimit(int timeLimit) {
      this.timeLimit = timeLimit;
      return this;
    }

    public Builder setIdleLimit(int idleLimit) {
      this.idleLimit = idleLimit;
      return this;
    }

    public Builder setControlEnabled(boolean controlEnabled) {
      this.controlEnabled = controlEnabled;
      return this;
    }

    public Builder setPrivacyEnabled(boolean privacyEnabled) {
      this.privacyEnabled = privacyEnabled;
      return this;
    }

    public Builder setMultiMonitor(boolean multiMonitor) {
      this.multiMonitor = multiMonitor;
      return this;
    }

    public Builder setSharedSession(boolean sharedSession) {
      this.sharedSession = sharedSession;
      return this;
    }

    public Builder setCollaboration(boolean collaboration) {
      this.collaboration = collaboration;
      return this;
    }

    public Builder setSupportSession(boolean supportSession) {
      this.supportSession = supportSession;
      return this;
    }

    public Builder setAttended(boolean attended) {
      this.attended = attended;
      return this;
    }

    public Builder setPolicyControlled(boolean policyControlled) {
      this.policyControlled = policyControlled;
      return this;
    }

    public Builder setMobileServer(boolean mobileServer) {
      this.mobileServer = mobileServer;
      return this;
    }

    public Builder setArEnabled(boolean arEnabled) {
      this.arEnabled = arEnabled;
      return this;
    }

    public Builder setLandscape(boolean landscape) {
      this.landscape = landscape;
      return this;
    }

    public Builder setRecordState(int recordState) {
      this.recordState = recordState;
      return this;
    }

    public Builder setAutoRecord(boolean autoRecord) {
      this.autoRecord = autoRecord;
      return this;
    }

    public Builder setPrintEnabled(boolean printEnabled) {
      this.printEnabled = printEnabled;
      return this;
    }

    public Builder setGameControllerEnabled(boolean gameControllerEnabled) {
      this.gameControllerEnabled = gameControllerEnabled;
      return this;
    }

    public Builder setRebootEnabled(boolean rebootEnabled) {
      this.rebootEnabled = rebootEnabled;
      return this;
    }

    /**
     * The number of actions a policy hides; the menu's restrictions item shows them (233).
     */
    public Builder setHiddenActionCount(int hiddenActionCount) {
      this.hiddenActionCount = hiddenActionCount;
      return this;
    }

    public Builder setFpsLocked(boolean fpsLocked) {
      this.fpsLocked = fpsLocked;
      return this;
    }

    public Builder setCommandEnabled(boolean commandEnabled) {
      this.commandEnabled = commandEnabled;
      return this;
    }

    public Builder setScreenshotEnabled(boolean screenshotEnabled) {
      this.screenshotEnabled = screenshotEnabled;
      return this;
    }

    /**
     * Maps a flag to 17 or 0, for items that disappear when off.
     */
    private static int shown(boolean shown) {
      return shown ? SHOWN : HIDDEN;
    }

    /**
     * Maps a flag to 17 or 16, for items that stay visible but grey out.
     */
    private static int usable(boolean usable) {
      return usable ? SHOWN : GREYED;
    }

    /**
     * Writes every item state the toolbar and its panels read, and returns them. An item that
     * no setting names is shown; the ones that act on the computer's input are greyed without
     * control.
     */
    public ToolbarStates build() {
      // Computed once and reused across the button, menu, input and action tables, so all of them
      // change together with controlEnabled.
      final int control = usable(controlEnabled);
      // The buttons: menu, display, remote actions, annotation (102/623), 105, 702, 703 and the
      // mic toggle (704).
      final int[] buttons = {SHOWN, SHOWN, HIDDEN, SHOWN, HIDDEN, SHOWN, control, SHOWN, control,
          shown(micEnabled)};
      // Array position is the key: buttons[i] is written to key i, so inserting an entry renumbers
      // every later key; the ten entries cover keys 0 to 9.
      for (int key = 0; key < buttons.length; key++) {
        states.tenKeyIntState.setValue(key, buttons[key]);
      }

      // The options panel: 203, chat (213), whiteboard (110), gamepad (109), 226, voice call (230).
      states.sevenKeyIntState.setValue(0, SHOWN);
      // Key 2 is not written here, so it keeps whatever value the states object already held.
      states.sevenKeyIntState.setValue(1, shown(chatEnabled));
      states.sevenKeyIntState.setValue(3, shown(whiteboardEnabled));
      states.sevenKeyIntState.setValue(4, shown(gameControllerEnabled));
      states.sevenKeyIntState.setValue(5, SHOWN);
      states.sevenKeyIntState.setValue(6, SHOWN);

      // The display panel: frame rate (216, greyed while a policy locks it), orientation lock,
      // monitors (104/106: the computer's monitors, one item to switch to the next while it
      // has sent none), screen, video quality (215).
      states.fiveKeyIntState.setValue(0, usable(!fpsLocked));
      states.fiveKeyIntState.setValue(1, SHOWN);
      states.fiveKeyIntState.setValue(2, SHOWN);
      states.fiveKeyIntState.setValue(3, SHOWN);
      states.fiveKeyIntState.setValue(4, SHOWN);

      // The menu: user name, 105, disconnect (202), the credentials, and the policy
      // restrictions (233) while a policy hides actions.
      states.sixKeyIntState.setValue(0, SHOWN);
      states.sixKeyIntState.setValue(1, control);
      states.sixKeyIntState.setValue(2, SHOWN);
      states.sixKeyIntState.setValue(3, SHOWN);
      // Key 4 is not written; key 5 becomes 17 for any positive count and 0 for zero or a negative
      // count.
      states.sixKeyIntState.setValue(5, shown(hiddenActionCount > 0));

      // The input panel: the trackpad's mouse keys, mouse gestures (617), toggles, shortcuts,
      // touch modes, annotation and icon, all input.
      for (int key = 0; key <= 8; key++) {
        states.nineKeyIntState.setValue(key, control);
      }

      // The remote actions: the toolbar's settings, widgets (611), blank screen (231) and lock
      // input (232) with privacy (lock input only for server types 2 and 13, where the session's
      // lock acts), clipboard typing, the keys, audio quality, screen recording (116;
      // its record state: 0 hidden, 1 greyed outside the plan (229), 2 usable), screenshot (221),
      // stylus (624), remote settings and USB (244/245).
      final int privacy = privacyEnabled ? usable(planState == 0) : HIDDEN;
      final int audio = shown(audioEnabled);
      // Copies privacy when StatusCodes.isState2Or13 accepts serverType and is 0 otherwise; for
      // example privacyEnabled with planState 2 on an accepted type gives 16.
      final int lockInput = StatusCodes.isState2Or13(serverType) ? privacy : HIDDEN;
      // Sixteen entries for keys 0 to 15, again keyed by position. Recording is 0 when the
      // recorder is off or recordState is 0, otherwise 17 only for recordState 2, so 1 or any
      // other nonzero value gives 16. USB is 0 without usbEnabled, else 17 for usbState 0 and 16
      // for 1, 2 or 3.
      final int[] actions = {SHOWN, control, privacy, lockInput, shown(clipboardEnabled), control,
          control, audio, audio, audio, screenRecorderEnabled && recordState != 0 ? usable(recordState == 2) : HIDDEN,
          shown(screenshotEnabled), control, SHOWN,
          control, usbEnabled ? usable(usbState == 0) : HIDDEN};
      for (int key = 0; key < actions.length; key++) {
        states.sixteenKeyIntState.setValue(key, actions[key]);
      }
      // Returns the same object passed to the constructor, now filled; calling build again
      // rewrites the same keys.
      return states;
    }
  }
}
