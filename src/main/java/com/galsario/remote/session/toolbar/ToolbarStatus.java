/*
 * Holds a remote session's toolbar settings and turns them into per-row bit masks that say which
 * toolbar entries are enabled and which are visible. ObservableStatus keeps the settings. Most are
 * fixed when the builder builds it, while pointer visibility, highlight, pin and level change
 * through setters that notify observers with a slot number. ToolbarStatus observes it and, on
 * every change, reruns refreshStates. That pushes four enable masks into pointerState, returned by
 * getModeState, and three visible masks into displayState, returned by getTrackpadState. Each mask
 * is the AND of one table entry per setting, so any single setting can switch a row off.
 */
package com.galsario.remote.session.toolbar;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolbarStatus implements ToolbarModel, Observer {
    private static final Logger LOG = LoggerFactory.getLogger("ST-Main");

    /**
     * Used when the builder's server type falls outside 0..5. Column 6 of both server-type tables
     * is all zeros, so this type turns every mask to 0.
     */
    private final static int SERVER_TYPE_DEFAULT = 6;

    /**
     * Rows are enable rows and columns are server types 0..6. Every entry in all these tables is
     * 0, 16 or 17, so any AND of them is also 0, 16 or 17; for example, 17 & 16 = 16.
     */
    private static final int[][] enableByServerType = new int[][]{
            {0, 0, 17, 17, 17, 17, 0},
            {0, 0, 0, 0, 0, 17, 0},
            {0, 0, 0, 17, 17, 17, 0},
            {0, 0, 0, 0, 0, 17, 0}
    };

    private static final int[][] visibleByServerType = new int[][]{
            {0, 0, 0, 0, 0, 17, 0},
            {0, 0, 0, 0, 0, 17, 0},
            {0, 0, 0, 0, 0, 17, 0}
    };

    /**
     * Column 0 is audio off and column 1 is audio on. Here and in visibleByAudio every column 0
     * entry is 0, so with audio off every mask is 0.
     */
    private static final int[][] enableByAudio = new int[][]{
            {0, 17},
            {0, 17},
            {0, 17},
            {0, 17}
    };

    private static final int[][] visibleByAudio = new int[][]{
            {0, 17},
            {0, 17},
            {0, 17}
    };

    /**
     * Column 1 is pointer visible, and in both pointer tables that column holds 16, so a visible
     * pointer caps every mask at 16.
     */
    private static final int[][] enableByPointer = new int[][]{
            {17, 16},
            {17, 16},
            {17, 16},
            {17, 16}
    };

    private static final int[][] visibleByPointer = new int[][]{
            {17, 16},
            {17, 16},
            {17, 16}
    };

    /**
     * Only row 1 reacts to highlight, capped at 16 when highlighted.
     */
    private static final int[][] enableByHighlight = new int[][]{
            {17, 17},
            {17, 16},
            {17, 17},
            {17, 17}
    };

    /**
     * Here only row 0 reacts, capped at 16 when not highlighted.
     */
    private static final int[][] visibleByHighlight = new int[][]{
            {16, 17},
            {17, 17},
            {17, 17}
    };

    /**
     * Pinning caps enable rows 0..2 at 16 and leaves row 3 alone.
     */
    private static final int[][] enableByPin = new int[][]{
            {17, 16},
            {17, 16},
            {17, 16},
            {17, 17}
    };

    /**
     * Pinning caps visible rows 1 and 2 at 16 and leaves row 0 alone.
     */
    private static final int[][] visibleByPin = new int[][]{
            {17, 17},
            {17, 16},
            {17, 16}
    };

    /**
     * Columns are levels 0..3. Row 0 is capped at 16 at levels 0 and 2, and rows 1 and 2 are never
     * limited by level.
     */
    private static final int[][] visibleByLevel = new int[][]{
            {16, 17, 16, 17},
            {17, 17, 17, 17},
            {17, 17, 17, 17}
    };

    private final ObservableStatus settings;
    /**
     * Receives the four enable masks and is what getModeState returns.
     */
    private final ModeState.ModeStateImpl pointerState = new ModeState.ModeStateImpl();
    /**
     * Receives the three visible masks and is what getTrackpadState returns.
     */
    private final TrackpadState.TrackpadStateImpl displayState = new TrackpadState.TrackpadStateImpl();

    private ToolbarStatus(ToolbarStatusBuilder builder) {
        this.settings = new ObservableStatus(builder);
        // Registering here means each accepted setter change reruns refreshStates; the call below
        // fills both states from the built settings right away.
        this.settings.addObserver(this);
        refreshStates();
    }

    private void refreshStates() {
        for (int i = 0; i < 4; i++) {
            final int row = IntConstants.identity(i);
            // Every row is recomputed on each refresh, not only the rows tied to the setting that
            // changed.
            final int mask = computeEnableMask(row);
            pointerState.setValueAndNotify(row, mask);
        }
        for (int i = 0; i < 3; i++) {
            final int row = IntConstantsAlt.identity(i);
            final int mask = computeVisibleMask(row);
            displayState.setValueAndNotify(row, mask);
        }
    }

    private int computeVisibleMask(int state) {
        // Example for row 0: audio on, pointer hidden, type 5, level 1, highlighted gives 17 & 17,
        // then & 17 at each later step, so 17. With the pointer visible it starts at 17 & 16 = 16
        // and stays 16.
        int mask = visibleByAudio[state][settings.isAudioEnabled() ? 1 : 0] & // audio
                visibleByPointer[state][settings.isPointerVisible() ? 1 : 0]; // pointer
        try {
            // serverType is clamped to 0..6 and each row has seven columns, so the column lookup
            // stays in range.
            mask = mask & visibleByServerType[state][settings.getServerType()]; // sessionType
        } catch (Exception ignored) {
            // OK, there is no such mask for some server.
        }
        // level is never clamped. visibleByLevel has four columns, so a level outside 0..3 throws, is
        // caught here, and puts no limit on the result.
        try {
            mask = mask & visibleByLevel[state][settings.getLevel()]; // level
        } catch (Exception ignored) {
        }

        mask = mask & visibleByHighlight[state][settings.isHighlighted() ? 1 : 0]; // highlight

        mask = mask & visibleByPin[state][settings.isPinned() ? 1 : 0]; // pin
        return mask;
    }

    private int computeEnableMask(int state) {
        // Example for row 1: audio on, pointer visible, type 5, highlighted, not pinned gives 17 &
        // 16 = 16, then & 17 = 16, & 16 = 16, & 17 = 16.
        int mask  = enableByAudio[state][settings.isAudioEnabled() ? 1 : 0] & // audio
                enableByPointer[state][settings.isPointerVisible() ? 1 : 0]; // pointer
        try {
            mask = mask & enableByServerType[state][settings.getServerType()]; // sessionType
        } catch (Exception ignored) {
        }

        // Level plays no part in enable masks, only in visible ones.
        mask = mask & enableByHighlight[state][settings.isHighlighted() ? 1 : 0]; // highlight
        mask = mask & enableByPin[state][settings.isPinned() ? 1 : 0]; // pin
        return mask;
    }

    @Override
    public SessionState getSessionState() {
        return settings;
    }

    @Override
    public TrackpadState getTrackpadState() {
        return displayState;
    }

    @Override
    public ModeState getModeState() {
        return pointerState;
    }


    /**
     * ObservableStatus calls this after each accepted setter change. The slot argument is ignored
     * because every mask is rebuilt.
     */
    @Override
    public void update(Observable o, Object arg) {
        // sync and dispatch to children model.
        refreshStates();
    }

    private static class ObservableStatus extends Observable implements SessionState {

        /**
         * This field and the eight below it, up to admin, are fixed at construction and have no
         * setters.
         */
        private final int serverType;
        private final boolean audioEnabled;
        private final boolean hidden;
        private final boolean compact;
        private final boolean locked;
        private final boolean floating;
        private final boolean fileTransferAllowed;
        private final boolean controlAllowed;
        private final boolean admin;
        /**
         * Set by setHighlightedDirty even when highlight does not change, and never cleared in
         * this class.
         */
        private boolean dirty;

        /**
         * These four are the only settings that change after construction, each under a slot
         * number: 0 pointer, 1 highlight, 2 pin, 3 level.
         */
        private boolean pointerVisible;
        private int level;
        private boolean highlighted;
        private boolean pinned;

        @SuppressLint("WrongConstant")
        private static int clampServerType(int serverType) {
            final int max = 5;
            final int min = 0;
            if (serverType > max || serverType < min) {
                LOG.warn("IllegalArgument of serverType:{}, for safe cast to :{}",
                        serverType,
                        SERVER_TYPE_DEFAULT
                );
                return SERVER_TYPE_DEFAULT;
            }
            return serverType;
        }

        private void setSlot(int slot, Object newValue) {
            final Object oldValue = get(slot);
            // get returns null only for slots outside 0..3, so an unknown slot is ignored without
            // notifying.
            if (oldValue == null) return; // unknown slot
            // Compares boxed values by identity. Autoboxed booleans are shared instances, so
            // setting a flag to its current value returns here without notifying.
            if (oldValue == newValue) return; // no change just return

            switch (slot) {
                case 2:
                    this.pinned = (boolean) newValue;
                    break;
                case 3:
                    this.level = (int) newValue;
                    break;
                case 0:
                    this.pointerVisible = (boolean) newValue;
                    break;
                case 1:
                    this.highlighted = (boolean) newValue;
                    break;
            }

            // Observable's notifyObservers does nothing unless setChanged came first. The slot
            // number is the argument observers receive.
            setChanged();
            notifyObservers(slot);
        }

        @Override
        public int getLevel() {
            return level;
        }

        @Override
        public boolean isAudioEnabled() {
            return audioEnabled;
        }

        @Override
        public void setHighlightedDirty(boolean highlighted) {
            // Marked before the slot update, so dirty becomes true even when highlight already had
            // this value.
            dirty = true;
            setSlot(1, highlighted);
        }

        @Override
        public void setPinned(boolean pinned) {
            setSlot(2, pinned);
        }

        @Override
        public void setLevelValue(int level) {
            setSlot(3, level);
        }

        @Override
        public boolean isLocked() {
            return locked;
        }

        @Override
        public boolean isCompact() {
            return compact;
        }

        @Override
        public Object get(int index) {
            // Slot numbers match setSlot; any other index falls through to null, which setSlot
            // relies on.
            switch (index) {
                case 2:
                    return isPinned();
                case 3:
                    return getLevel();
                case 0:
                    return isPointerVisible();
                case 1:
                    return isHighlighted();
            }
            return null;
        }

        @Override
        public void setPointerVisibleValue(boolean visible) {
            setSlot(0, visible);
        }

        @Override
        public boolean isPinned() {
            return pinned;
        }

        @Override
        public boolean isPointerVisible() {
            return pointerVisible;
        }

        @Override
        public boolean isHidden() {
            return hidden;
        }

        @Override
        public boolean isDirty() {
            return dirty;
        }

        @Override
        public int getServerType() {
            return serverType;
        }

        @Override
        public boolean isFloating() {
            return floating;
        }

        @Override
        public boolean isHighlighted() {
            return highlighted;
        }

        /**
         * The signed-in account is the computer's superuser (the service token's computer says so).
         */
        @Override
        public boolean isAdmin() {
            return admin;
        }

        /**
         * Switch user, elevate and the computer's file actions need the control of the computer
         * that the service token's aggregate permission grants.
         */
        @Override
        public boolean isShellAvailable() {
            return controlAllowed;
        }

        /**
         * The computer's OS (its platform id): 5, Windows, takes credentials to switch user and
         * offers its reboot options.
         */
        @Override
        public int getPermissionType() {
            // Returns the same clamped server type as getServerType, so an out-of-range type reads
            // as 6 here too.
            return serverType;
        }

        /**
         * hasManagePermission, hasWritePermission and isShellAvailable all return the same
         * controlAllowed flag.
         */
        @Override
        public boolean hasManagePermission() {
            return controlAllowed;
        }

        @Override
        public boolean isFileTransferAllowed() {
            return fileTransferAllowed;
        }

        @Override
        public boolean hasWritePermission() {
            return controlAllowed;
        }

        private ObservableStatus(@NonNull ToolbarStatusBuilder builder) {
            // Only the server type is checked. Level and the flags are taken as given.
            this.serverType = clampServerType(builder.serverType);
            this.audioEnabled = builder.audioEnabled;
            this.hidden = builder.hidden;
            this.compact = builder.compact;
            this.locked = builder.locked;
            this.floating = builder.floating;
            this.fileTransferAllowed = builder.fileTransferAllowed;
            this.controlAllowed = builder.controlAllowed;
            this.admin = builder.admin;

            this.pointerVisible = builder.pointerVisible;
            this.level = builder.level;
            this.highlighted = builder.highlighted;
            this.pinned = builder.pinned;
        }

        @Override
        public Observable asObservable() {
            return this;
        }
    }

    /**
     * Fields never set keep Java defaults: false for the flags, server type 0 and level 0.
     */
    public static class ToolbarStatusBuilder {
        private int serverType;
        private boolean audioEnabled;
        private boolean hidden;
        private boolean compact;
        private boolean locked;
        private boolean floating;
        private boolean fileTransferAllowed;
        private boolean controlAllowed;
        private boolean admin;

        private boolean pointerVisible;
        private int level;
        private boolean highlighted;
        private boolean pinned;

        public ToolbarStatusBuilder setServerType(int serverType) {
            this.serverType = serverType;
            return this;
        }

        public ToolbarStatusBuilder setAudioEnabled(boolean enabled) {
            this.audioEnabled = enabled;
            return this;
        }

        public ToolbarStatusBuilder setHidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        public ToolbarStatusBuilder setCompact(boolean compact) {
            this.compact = compact;
            return this;
        }

        public ToolbarStatusBuilder setLocked(boolean locked) {
            this.locked = locked;
            return this;
        }

        public ToolbarStatusBuilder setFloating(boolean floating) {
            this.floating = floating;
            return this;
        }

        public ToolbarStatusBuilder setFileTransferAllowed(boolean fileTransferAllowed) {
            this.fileTransferAllowed = fileTransferAllowed;
            return this;
        }

        public ToolbarStatusBuilder setControlAllowed(boolean controlAllowed) {
            this.controlAllowed = controlAllowed;
            return this;
        }

        public ToolbarStatusBuilder setAdmin(boolean admin) {
            this.admin = admin;
            return this;
        }

        public ToolbarStatusBuilder setPointerVisible(boolean pointerVisible) {
            this.pointerVisible = pointerVisible;
            return this;
        }

        public ToolbarStatusBuilder setLevel(int level) {
            this.level = level;
            return this;
        }

        public ToolbarStatusBuilder setHighlighted(boolean highlighted) {
            this.highlighted = highlighted;
            return this;
        }

        public ToolbarStatusBuilder setPinned(boolean pinned) {
            this.pinned = pinned;
            return this;
        }

        public ToolbarStatus build() {
            // Building computes all masks at once, so the returned model's states already hold
            // values.
            return new ToolbarStatus(this);
        }
    }
}
