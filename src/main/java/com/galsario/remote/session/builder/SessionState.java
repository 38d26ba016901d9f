/*
 * Holds a session's changing status (progress, paused, cancelled, done, ready, hidden, locked,
 * timestamp) beside allowed, primary, selection and sendOnly, which are fixed when built. Each
 * package-private setter writes only when the value differs and returns whether it changed, so
 * callers in the package can notify listeners only on real changes. applyTo replays the whole
 * state to one SessionStateListener in a fixed order. Mutable fields start at 0, false or null.
 */
package com.galsario.remote.session.builder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectsExt;

import java.io.Serializable;
import java.util.BitSet;

public class SessionState implements Serializable {

    public static class SessionStateBuilder {
        private boolean allowed;
        private boolean primary;
        private BitSet selection;
        private boolean sendOnly;

        public SessionState build() {
            return new SessionState(this);
        }

        public SessionStateBuilder setSendOnly(boolean send) {
            this.sendOnly = send;
            return this;
        }

        public SessionStateBuilder setSelection(BitSet selection) {
            this.selection = selection;
            return this;
        }

        public SessionStateBuilder setAllowed(boolean allowed) {
            this.allowed = allowed;
            return this;
        }

        public SessionStateBuilder setPrimary(boolean primary) {
            this.primary = primary;
            return this;
        }
    }

    public interface SessionStateListener {
        void onPausedChanged(boolean paused);

        void onReset();

        void onHiddenChanged(boolean hidden);

        void onDoneChanged(boolean done);

        void onProgressChanged(int progress);

        void onTimestampChanged(Long timestamp);

        void onLockedChanged(boolean locked);

        void onSelectionChanged(@NonNull BitSet selection);

        void onCancelledChanged(boolean cancel);
    }

    private int progress;
    private boolean paused;
    private boolean cancelled;
    private boolean done;
    private final boolean allowed;
    private boolean ready;
    private final boolean primary;
    private boolean hidden;
    private boolean locked;
    private Long timestamp;

    /**
     * The builder's BitSet reference is stored as given, not copied, and may be null.
     */
    @Nullable
    public final BitSet selection;

    public final boolean sendOnly;

    /**
     * The return value reports a change. For example, setPaused(true) while already paused returns
     * false and leaves the state as it is.
     */
    boolean setPaused(boolean paused) {
        boolean changed = this.paused != paused;
        if (changed) {
            this.paused = paused;
        }
        return changed;
    }

    public int getProgress() {
        return progress;
    }

    boolean setProgress(int progress) {
        boolean changed = this.progress != progress;
        if (changed) {
            this.progress = progress;
        }
        return changed;
    }

    /**
     * A null listener is ignored. The timestamp goes first and the selection last. onReset is sent
     * only when ready is true, and onSelectionChanged is skipped when selection is null.
     */
    public void applyTo(SessionStateListener listener) {
        if (listener != null) {
            listener.onTimestampChanged(this.timestamp);
            listener.onPausedChanged(this.paused);
            listener.onDoneChanged(this.done);

            listener.onHiddenChanged(this.hidden);
            listener.onLockedChanged(this.locked);

            if (this.ready) {
                listener.onReset();
            }
            listener.onProgressChanged(this.progress);
            listener.onCancelledChanged(this.cancelled);

            if (this.selection != null) {
                listener.onSelectionChanged(this.selection);
            }
        }
    }

    boolean setReady(boolean ready) {
        boolean changed = this.ready != ready;
        if (changed) {
            this.ready = ready;
        }
        return changed;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isDone() {
        return done;
    }

    public boolean isAllowed() {
        return allowed;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isLocked() {
        return locked;
    }

    public Long getTimestamp() {
        return timestamp;
    }


    boolean setTimestamp(Long timestamp) {
        // The timestamp is a boxed Long that may be null, so it is compared through
        // ObjectsExt.nullSafeEquals rather than with !=.
        boolean notify = !ObjectsExt.nullSafeEquals(this.timestamp, timestamp);

        if (notify) {
            this.timestamp = timestamp;
        }

        return notify;
    }

    boolean setCancelled(boolean canceled) {
        boolean notify = this.cancelled != canceled;

        if (notify) {
            this.cancelled = canceled;
        }

        return notify;
    }

    boolean setDone(boolean done) {
        boolean notify = this.done != done;

        if (notify) {
            this.done = done;
        }

        return notify;
    }

    boolean setHidden(boolean hidden) {
        boolean notify = this.hidden != hidden;

        if (notify) {
            this.hidden = hidden;
        }

        return notify;
    }

    boolean setLocked(boolean locked) {
        boolean notify = this.locked != locked;

        if (notify) {
            this.locked = locked;
        }

        return notify;
    }

    /**
     * Flags that were not set on the builder default to false, and the selection stays null.
     */
    private SessionState(SessionStateBuilder builder) {
        this.primary = builder.primary;
        this.allowed = builder.allowed;
        this.selection = builder.selection;
        this.sendOnly = builder.sendOnly;
    }

}
