/*
 * Groups view-state types: five int states, 0 to 4, checked at source level through StateDef, a
 * two-value phase enum, a callback from boolean to int, and Snapshot. A Snapshot holds a phase,
 * two nullable Booleans and a mutable progress count. It is made only by static factories and is
 * compared by value over all four fields.
 */
package com.galsario.remote.session;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectsExt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ViewState {

    int STATE_ZERO = 0;
    int STATE_ONE = 1;
    int STATE_TWO = 2;

    int STATE_THREE = 3;
    int STATE_FOUR = 4;

    @IntDef({
            STATE_ZERO,
            STATE_ONE,
            STATE_TWO,
            STATE_THREE, STATE_FOUR
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface StateDef {
    }

    enum Phase {
        LOADING,
        IDLE
    }

    interface Callback {
        int onResult(boolean in);
    }

    class Snapshot {
        public final Phase phase;
        @Nullable
        public final Boolean primary;
        @Nullable
        public final Boolean secondary;

        private int progress;

        /**
         * Takes secondary before primary and stores each one in the field of the same name.
         */
        private Snapshot(Phase phase, @Nullable Boolean secondary, @Nullable Boolean primary, int progress) {
            this.phase = phase;
            this.primary = primary;
            this.secondary = secondary;
            this.progress = progress;
        }

        /**
         * retry goes into the secondary field and the secondary argument into primary, so
         * idleWithProgress(false, true, 3) stores secondary=false, primary=true and progress 3.
         */
        public static Snapshot idleWithProgress(@Nullable Boolean retry, @Nullable Boolean secondary, int progress) {
            return new Snapshot(Phase.IDLE, retry, secondary, progress);
        }

        public static Snapshot idle(@Nullable Boolean retry, @Nullable Boolean secondary) {
            return new Snapshot(Phase.IDLE, retry, secondary, 0);
        }

        /**
         * The primary argument is stored as secondary and the secondary argument as primary,
         * following the constructor's order.
         */
        public static Snapshot loading(boolean primary, @Nullable Boolean secondary) {
            return new Snapshot(Phase.LOADING, primary, secondary, 0);
        }

        public int getProgress() {
            return progress;
        }

        /**
         * Changes progress in place and returns this for chaining. Progress feeds equals and
         * hashCode, so altering it while the snapshot sits in a hash-based set or as a map key
         * changes its hash.
         */
        public Snapshot setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Snapshot snapshot = (Snapshot) o;

            if (progress != snapshot.progress) return false;
            if (phase != snapshot.phase) return false;
            if (!ObjectsExt.nullSafeEquals(secondary, snapshot.secondary)) {
                return false;
            }
            return ObjectsExt.nullSafeEquals(primary, snapshot.primary);
        }

        @Override
        public int hashCode() {
            return ObjectsExt.deepHashCodeOf(phase, primary, secondary, progress);
        }
    }
}
