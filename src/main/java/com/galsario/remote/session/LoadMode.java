/*
 * Groups load-related types: two mode constants checked at source level through ModeDef, a
 * two-value phase enum, a callback from boolean to int, and LoadSnapshot. A snapshot holds a
 * phase, two nullable Booleans and a mutable progress count. It is built through static factories
 * and compared by value.
 */
package com.galsario.remote.session;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.galsario.remote.utils.ObjectsExt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface LoadMode {
    int MODE_ZERO = 0;
    int MODE_ONE = 1;

    @IntDef({
            MODE_ZERO,
            MODE_ONE
    })
    @Retention(RetentionPolicy.SOURCE)
    @interface ModeDef {
    }

    enum LoadPhase {
        LOADING,
        IDLE
    }

    interface Callback {
        int onResult(boolean in);
    }

    class LoadSnapshot {
        public final LoadPhase phase;
        @Nullable
        public final Boolean primary;
        @Nullable
        public final Boolean secondary;

        private int progress;

        /**
         * Takes secondary before primary and stores each one in the field of the same name.
         */
        private LoadSnapshot(LoadPhase phase, @Nullable Boolean secondary, @Nullable Boolean primary, int progress) {
            this.phase = phase;
            this.primary = primary;
            this.secondary = secondary;
            this.progress = progress;
        }

        /**
         * Passes retry as the constructor's secondary and secondary as its primary, so
         * idleWithProgress(true, false, 5) stores secondary=true and primary=false.
         */
        public static LoadSnapshot idleWithProgress(@Nullable Boolean retry, @Nullable Boolean secondary, int progress) {
            return new LoadSnapshot(LoadPhase.IDLE, retry, secondary, progress);
        }

        public static LoadSnapshot idle(@Nullable Boolean retry, @Nullable Boolean secondary) {
            return new LoadSnapshot(LoadPhase.IDLE, retry, secondary, 0);
        }

        /**
         * The primary argument lands in the secondary field and the secondary argument in primary,
         * because of the constructor's parameter order.
         */
        public static LoadSnapshot loading(boolean primary, @Nullable Boolean secondary) {
            return new LoadSnapshot(LoadPhase.LOADING, primary, secondary, 0);
        }

        public int getProgress() {
            return progress;
        }

        /**
         * Mutates in place and returns this. Progress feeds equals and hashCode, so changing it on
         * a snapshot stored in a hash-based collection changes its hash.
         */
        public LoadSnapshot setProgress(int progress) {
            this.progress = progress;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            LoadSnapshot loadSnapshot = (LoadSnapshot) o;

            if (progress != loadSnapshot.progress) return false;
            if (phase != loadSnapshot.phase) return false;
            if (!ObjectsExt.nullSafeEquals(secondary, loadSnapshot.secondary)) {
                return false;
            }
            return ObjectsExt.nullSafeEquals(primary, loadSnapshot.primary);
        }

        @Override
        public int hashCode() {
            return ObjectsExt.deepHashCodeOf(phase, primary, secondary, progress);
        }
    }
}
