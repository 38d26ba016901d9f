/*
 * Decides, for each action on the detail screen, whether its view is gone, shown but disabled, or
 * shown and enabled. Fixed capabilities come from the Builder. Mutable toggles change through
 * chaining setters, which set the dirty bit only when a value actually changes. Each visibility
 * method checks its own subset of flags in order and returns a STATE_ code, which applyVisibility
 * turns into a View visibility and an enabled flag. notifyChanged calls the listener once for any
 * number of preceding setter calls and then clears the dirty bit.
 */
package com.galsario.remote.detail;

import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances come only from Builder.build(), since the constructor is private.
 */
public class DetailVisibility {
    private static final Logger                  LOG = LoggerFactory.getLogger("ST-Detail");
    private final                                boolean hidden;
    private final                                boolean locked;
    private final                                boolean canEdit;
    private final                                boolean canRename;
    private final                                boolean canShare;
    private final                                boolean canClone;
    private final                                boolean canMove;
    private final                                boolean canRestore;
    private final                                boolean canSelect;
    private final                                boolean canExpand;
    private final                                boolean canRemove;
    private final                                boolean canOpen;
    private final                                boolean canPrint;
    private final                                boolean disabled;
    /**
     * Assigned only in the constructor, since no setter exists for it; only expandVisibility reads
     * it.
     */
    private       boolean                        forced;
    private final                                boolean visible;
    private       boolean                        online;
    private       boolean                        starred;
    private       boolean                        focused;
    private       boolean                        reversed;
    private       boolean                        selected;
    private       boolean                        loading;
    private       boolean                        marked;
    private       boolean                        alternate;
    private       boolean                        active;
    private       boolean                        highlighted;
    private       boolean                        compact;
    private       boolean                        expandMode;
    /**
     * Read only by largeVisibility.
     */
    private final boolean large;
    // dirty bit
    private       boolean                        changed;

    // bit 0x10 makes the view visible, bit 0x01 makes it enabled
    public static final int STATE_HIDDEN     = 0x00;
    /**
     * Traced through the helpers: STATE_DISABLED gives 0x10 & 0x01 = 0, so not enabled, and 0x10 &
     * 0x10 = 0x10, so VISIBLE. STATE_HIDDEN gives GONE and not enabled.
     */
    public static final int STATE_DISABLED   = 0x10;
    public static final int STATE_ENABLED    = 0x11;
    @Retention(RetentionPolicy.SOURCE)
    public @interface StateDef {
    }

    /**
     * FLAG_DISABLED is the bit visibilityFlag tests to choose VISIBLE, and FLAG_ENABLED is the bit
     * isEnabledFlag tests.
     */
    static final int               FLAG_ENABLED  = 0x01;
    static final int               FLAG_DISABLED = 0x10;

    public interface Listener {
        void onChanged(DetailVisibility vibility);
    }

    /**
     * Holds at most one listener; setting another replaces it, and setting null stops callbacks.
     */
    private       Listener listener;

    /**
     * Setters pass true only when a value changes, and notifyChanged passes false after
     * dispatching.
     */
    private void markDirty(boolean flag) {
        this.changed = flag;
    }

    /**
     * A null view is skipped, so callers may pass one without checking it first.
     */
    static void applyVisibility(View view, @StateDef int state) {
        if (view == null) {
            return;
        }

        view.setVisibility(visibilityFlag(state));
        view.setEnabled(isEnabledFlag(state));
    }

    static boolean isEnabledFlag(@StateDef int state) {
        return FLAG_ENABLED == (state & FLAG_ENABLED);
    }

    static int visibilityFlag(@StateDef int state) {
        // Any state without bit 0x10 maps to GONE rather than INVISIBLE, so the view takes no
        // layout space.
        return FLAG_DISABLED == (state & FLAG_DISABLED) ? View.VISIBLE : View.GONE;
    }

    /**
     * Returns this for chaining. Assigning the current value leaves the dirty bit alone, so no
     * callback follows.
     */
    public DetailVisibility setCompact(boolean flag) {
        if (compact != flag) {
            compact = flag;
            markDirty(true);
        }
        return this;
    }

    public DetailVisibility setHighlighted(boolean flag) {
        if (highlighted != flag) {
            highlighted = flag;
            markDirty(true);
        }
        return this;
    }

    @StateDef
    public int shareVisibility() {
        // Checks run in the order disabled, hidden, then locked or no share capability. Only after
        // all of them pass does reversed choose between disabled and enabled.
        if (disabled) {
            return STATE_HIDDEN;
        }
        if (hidden) {
            return STATE_HIDDEN;
        }
        if (locked || !canShare) {
            return STATE_HIDDEN;
        }
        return (reversed) ? STATE_DISABLED : STATE_ENABLED;
    }

    /**
     * The new listener is called at once with the current state. The dirty bit is not cleared
     * here, so a later notifyChanged still fires if changes were pending.
     */
    public void setListener(final Listener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onChanged(this);
        }
    }

    /**
     * Ignores hidden and locked; only disabled and canOpen can hide this view.
     */
    public int compactVisibility() {
        if (disabled) {
            return STATE_HIDDEN;
        }
        if (!canOpen) {
            return STATE_HIDDEN;
        }
        return (compact) ? STATE_DISABLED : STATE_ENABLED;
    }

    @StateDef
    public int renameVisibility() {
        if (disabled) {
            return STATE_HIDDEN;
        }
        if (hidden) {
            return STATE_HIDDEN;
        }
        if (!visible || expandMode || locked) {
            return STATE_HIDDEN;
        }
        return STATE_ENABLED;
    }

    /**
     * Ignores disabled, so a disabled instance still shows delete when it is visible and neither
     * hidden nor locked.
     */
    public int deleteVisibility() {
        if (hidden) {
            return STATE_HIDDEN;
        }
        if (!visible || locked) {
            return STATE_HIDDEN;
        }
        return STATE_ENABLED;
    }

    @StateDef
    public int moveVisibility() {
        if (disabled) {
            return STATE_HIDDEN;
        }
        if (hidden) {
            return STATE_HIDDEN;
        }
        return (canMove) ? STATE_ENABLED : STATE_HIDDEN;
    }

    /**
     * Example: online true with forced false gives STATE_HIDDEN whatever else is set. With forced
     * true, not disabled, canRemove true and highlighted true, the result is STATE_DISABLED. With
     * canRemove false the result is STATE_ENABLED regardless of highlighted.
     */
    @StateDef
    public int expandVisibility() {
        if (hidden || locked) {
            return STATE_HIDDEN;
        } else if (online && !forced) {
            return STATE_HIDDEN;
        } else if (disabled) {
            return STATE_HIDDEN;
        }
        return (!canRemove) ? STATE_ENABLED : (highlighted) ? STATE_DISABLED : STATE_ENABLED;
    }

    /**
     * Depends on visible alone.
     */
    public int baseVisibility() {
        return visible ? STATE_ENABLED : STATE_HIDDEN;
    }

    public int expandedVisibility() {
        return (visible && expandMode && !locked) ? STATE_ENABLED : STATE_HIDDEN;
    }

    public int printVisibility() {
        return (!disabled && visible) ? STATE_ENABLED : STATE_HIDDEN;
    }

    /**
     * Dispatches only when a setter changed a value since the last call and a listener is set. The
     * dirty bit is cleared either way, so changes made while no listener was set produce no later
     * callback from here.
     */
    public void notifyChanged() {
        LOG.trace("");
        if (changed && listener != null) {
            listener.onChanged(this);
        }
        markDirty(false);
    }

    @StateDef
    public int loadingVisibility() {
        if (disabled) {
            return STATE_HIDDEN;
        }
        return (loading) ? STATE_DISABLED : STATE_ENABLED;
    }

    @StateDef
    public int activeVisibility() {
        if (!active || disabled) {
            return STATE_HIDDEN;
        }
        if (hidden) {
            return STATE_HIDDEN;
        }
        // canClone false hides the view even when active; otherwise marked picks disabled over
        // enabled.
        return (!canClone) ? STATE_HIDDEN : (marked) ? STATE_DISABLED : STATE_ENABLED;
    }

    public DetailVisibility setExpandMode(boolean flag) {
        if (expandMode != flag) {
            expandMode = flag;
            markDirty(true);
        }
        return this;
    }

    /**
     * The only check that reads canRestore; hidden and locked are not consulted.
     */
    public int restoreVisibility() {
        return (canRestore && visible && !disabled) ? STATE_ENABLED : STATE_HIDDEN;
    }

    public DetailVisibility setActive(boolean flag) {
        if (active != flag) {
            active = flag;
            markDirty(true);
        }
        return this;
    }

    public int largeVisibility() {
        if (hidden) {
            return STATE_HIDDEN;
        }
        // Once hidden is ruled out, all of visible, large and expandMode must be true and locked
        // false.
        return (visible && large && expandMode && !locked) ? STATE_ENABLED : STATE_HIDDEN;
    }

    /**
     * Gives the same result as expandedVisibility, except that hidden also forces STATE_HIDDEN.
     */
    public int removeVisibility() {
        if (hidden) {
            return STATE_HIDDEN;
        }
        return (visible && expandMode && !locked) ? STATE_ENABLED : STATE_HIDDEN;
    }

    @StateDef
    public int selectedVisibility() {
        if (disabled) {
            return STATE_HIDDEN;
        }
        if (hidden) {
            return STATE_HIDDEN;
        }
        if (locked || !canRename) {
            return STATE_HIDDEN;
        }
        return (selected) ? STATE_DISABLED : STATE_ENABLED;
    }

    @StateDef
    public int markedVisibility() {
        if (disabled) {
            return STATE_HIDDEN;
        }
        // Controlled only by disabled, canExpand and alternate; hidden and locked are not checked.
        return (!canExpand) ? STATE_HIDDEN : (alternate) ? STATE_DISABLED : STATE_ENABLED;
    }

    public DetailVisibility setOnline(boolean flag) {
        if (online != flag) {
            online = flag;
            markDirty(true);
        }
        return this;
    }

    /**
     * Here locked or hidden make the view appear, the opposite of most checks. Example: visible
     * true, expandMode false, locked false and hidden true gives STATE_ENABLED, while visible
     * false always gives STATE_HIDDEN.
     */
    public int selectVisibility() {
        return (visible && (expandMode || locked || hidden)) ? STATE_ENABLED : STATE_HIDDEN;
    }

    @StateDef
    public int starVisibility() {
        if (disabled) {
            return STATE_HIDDEN;
        }
        if (hidden) {
            return STATE_HIDDEN;
        }
        if (locked || !canSelect) {
            return STATE_HIDDEN;
        }
        return (starred) ? STATE_DISABLED : STATE_ENABLED;
    }

    @StateDef
    public int focusVisibility() {
        if (disabled) {
            return STATE_HIDDEN;
        }
        if (hidden) {
            return STATE_HIDDEN;
        }
        if (locked || !canEdit) {
            return STATE_HIDDEN;
        }
        return (focused) ? STATE_DISABLED : STATE_ENABLED;
    }

    public DetailVisibility setLoading(boolean isLoading) {
        if (loading != isLoading) {
            loading = isLoading;
            markDirty(true);
        }
        return this;
    }

    public DetailVisibility setMarked(boolean flag) {
        if (marked != flag) {
            marked = flag;
            markDirty(true);
        }
        return this;
    }

    public DetailVisibility setAlternate(boolean flag) {
        if (alternate != flag) {
            alternate = flag;
            markDirty(true);
        }
        return this;
    }

    public DetailVisibility setSelected(boolean flag) {
        if (selected != flag) {
            selected = flag;
            markDirty(true);
        }
        return this;
    }

    public DetailVisibility setStarred(boolean flag) {
        if (starred != flag) {
            starred = flag;
            markDirty(true);
        }
        return this;
    }

    public DetailVisibility setFocused(boolean flag) {
        if (focused != flag) {
            focused = flag;
            markDirty(true);
        }
        return this;
    }

    public DetailVisibility setReversed(boolean flag) {
        if (reversed != flag) {
            reversed = flag;
            markDirty(true);
        }
        return this;
    }

    /**
     * Every flag defaults to false. build() copies the current values into a new instance on each
     * call, so one builder can produce several instances.
     */
    public static class Builder {

        private boolean hidden;
        private boolean locked;
        private boolean disabled;
        private boolean visible;
        private boolean online;
        private boolean active;
        private boolean forced;
        private boolean  large;
        private boolean canOpen;
        private boolean canSelect;
        private boolean canShare;
        private boolean canPrint;
        private boolean canRestore;
        private boolean canMove;
        private boolean canEdit;
        private boolean canRemove;
        private boolean canClone;
        private boolean canExpand;
        private boolean canRename;

        public Builder setCanExpand(boolean flag) {
            this.canExpand = flag;
            return this;
        }

        public Builder setCanRename(boolean flag) {
            this.canRename = flag;
            return this;
        }

        public Builder setCanRestore(boolean flag) {
            this.canRestore = flag;
            return this;
        }

        public Builder setHidden(boolean isHidden) {
            this.hidden = isHidden;
            return this;
        }

        public Builder setLocked(boolean isLocked) {
            this.locked = isLocked;
            return this;
        }

        public Builder setDisabled(boolean isDisabled) {
            this.disabled = isDisabled;
            return this;
        }

        public Builder setVisible(boolean isVisible) {
            this.visible = isVisible;
            return this;
        }

        public Builder setOnline(boolean isOnline) {
            this.online = isOnline;
            return this;
        }

        public Builder setActive(boolean isActive) {
            this.active = isActive;
            return this;
        }

        public Builder setForced(boolean isForced) {
            this.forced = isForced;
            return this;
        }

        public Builder setLarge(boolean flag) {
            this.large = flag;
            return this;
        }

        public Builder setCanOpen(boolean flag) {
            this.canOpen = flag;
            return this;
        }

        public Builder setCanSelect(boolean flag) {
            this.canSelect = flag;
            return this;
        }

        public Builder setCanShare(boolean flag) {
            this.canShare = flag;
            return this;
        }

        public Builder setCanPrint(boolean flag) {
            this.canPrint = flag;
            return this;
        }

        public Builder setCanMove(boolean flag) {
            this.canMove = flag;
            return this;
        }

        public Builder setCanEdit(boolean flag) {
            this.canEdit = flag;
            return this;
        }

        public Builder setCanRemove(boolean flag) {
            this.canRemove = flag;
            return this;
        }

        public Builder setCanClone(boolean flag) {
            this.canClone = flag;
            return this;
        }

        public DetailVisibility build() {
            return new DetailVisibility(this);
        }
    }

    private DetailVisibility(Builder builder) {
        this.hidden = builder.hidden;
        this.locked = builder.locked;
        this.canEdit = builder.canEdit;
        this.canRename = builder.canRename;
        this.canShare = builder.canShare;
        this.canClone = builder.canClone;
        this.canMove = builder.canMove;
        this.canRestore = builder.canRestore;
        this.canSelect = builder.canSelect;
        this.canExpand = builder.canExpand;
        this.canRemove = builder.canRemove;
        this.canOpen = builder.canOpen;
        this.canPrint = builder.canPrint;
        this.disabled = builder.disabled;

        this.forced = builder.forced;
        this.visible = builder.visible;
        this.large = builder.large;
        // The seven toggles set to true differ from their false defaults, so every new instance
        // starts with the dirty bit set. setCompact(false) changes nothing, and online and active
        // mark the instance dirty only when the builder set them to true.
        setLoading(true).setFocused(true).setSelected(true).setReversed(true).setMarked(true).setHighlighted(true).setStarred(true).setAlternate(true).setCompact(false).setOnline(builder.online).setActive(builder.active);
    }
}
